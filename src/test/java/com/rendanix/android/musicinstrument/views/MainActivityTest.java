/*
 * Robolectric tests of MainActivity: the instrument grid, the share and more-apps buttons, the
 * rate prompt and the banner. launch builds a set-up activity, store sets a boolean in the app's
 * preferences file, and startedUri reads the data Uri of the next started activity.
 * InstrumentActivityTest reuses these helpers and MARKET. Launch counts start afresh in each test.
 */
package com.rendanix.android.musicinstrument.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rendanix.android.musicinstrument.R;
import com.rendanix.android.musicinstrument.models.InstrumentCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String MARKET = "market://details?id=";

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void store(String key) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileMusicInstrument", Context.MODE_PRIVATE)
				.edit().putBoolean(key, true).commit();
	}

	static String startedUri(Activity activity) {
		// Each call consumes one started intent, so calls must follow clicks one for one.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void launchShowsTitleFontAndAllInstrumentsInOrder() {
		MainActivity activity = launch();
		Typeface font = ((TextView) activity.findViewById(R.id.txtMainTitle)).getTypeface();
		assertNotNull(font);
		// The title gets a custom font, and every grid cell must reuse that same instance.
		assertNotEquals(Typeface.DEFAULT, font);
		ListAdapter adapter = ((GridView) activity.findViewById(R.id.gridViewMain)).getAdapter();
		assertEquals(19, adapter.getCount());
		for (int i = 0; i < 19; i++) {
			View cell = adapter.getView(i, null, null);
			assertEquals(InstrumentCollection.getInstance(activity).get(i).getName(),
					((TextView) cell.findViewById(R.id.txtItem)).getText().toString());
			assertSame(font, ((TextView) cell.findViewById(R.id.txtItem)).getTypeface());
			assertEquals(InstrumentCollection.getInstance(activity).get(i).getPicture(),
					shadowOf(((ImageView) cell.findViewById(R.id.imgItem)).getDrawable()).getCreatedFromResId());
		}
		// Checking the first and last cells by fixed resource ties the collection's order itself
		// to accordeon and xylophone, not just to whatever InstrumentCollection holds.
		View first = adapter.getView(0, null, null), last = adapter.getView(18, null, null);
		assertEquals(activity.getString(R.string.accordeon), ((TextView) first.findViewById(R.id.txtItem)).getText().toString());
		assertEquals(R.drawable.accordeon, shadowOf(((ImageView) first.findViewById(R.id.imgItem)).getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.xylophone), ((TextView) last.findViewById(R.id.txtItem)).getText().toString());
		assertEquals(R.drawable.xylophone, shadowOf(((ImageView) last.findViewById(R.id.imgItem)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareOpensChooserForPlainText() {
		MainActivity activity = launch();
		activity.findViewById(R.id.share_img).performClick();
		// Share starts a chooser wrapping an ACTION_SEND text intent that carries the subject and
		// message strings.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsDialogOpensStorePagesAndCancels() {
		MainActivity activity = launch();
		// The more-apps dialog's buttons each start a store page, and cancel dismisses it.
		activity.findViewById(R.id.plus_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.more_apps_math).performClick();
		assertEquals(MARKET + "com.rendanix.android.mathforkids", startedUri(activity));
		dialog.findViewById(R.id.more_apps_puzzle).performClick();
		assertEquals(MARKET + "com.rendanix.android.animalpuzzlefree", startedUri(activity));
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void ratePromptComesEverySecondLaunchUntilDeclined() {
		// The first launch shows no prompt and the second does. Ticking do-not-show-again and
		// cancelling suppresses it, so after two more launches the same dialog is still the
		// latest.
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		launch();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.ckbDoNotShowAgain).performClick();
		prompt.findViewById(R.id.btnCancel).performClick();
		assertFalse(prompt.isShowing());
		launch();
		launch();
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateButtonOpensStorePage() {
		launch();
		MainActivity activity = launch();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btnRate).performClick();
		assertEquals(MARKET + "com.rendanix.android.musicinstrument", startedUri(activity));
		assertFalse(prompt.isShowing());

		// checkActivities(true) makes startActivity throw when nothing resolves the market Uri. On
		// the fourth launch the rate button must still dismiss the prompt.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch();
		launch();
		prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btnRate).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void bannerLoadsWithNetworkAndHidesWhenAdsRemoved() {
		TextView banner = launch().findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// AdView.loadAd sets the text Ad, so this shows a load was requested.
		assertEquals("Ad", banner.getText().toString());
		store("remove_ads");
		assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());
	}
}
