/*
 * Robolectric tests of InstrumentActivity, driven through its Intent, views, menu and lifecycle.
 * open builds a fully set-up activity for an instrument name, and player reads its MediaPlayer by
 * reflection. assertPage and assertPlays check the pager's scroll, the shown name and the playing
 * sound. host runs before each test so every sound has a known length and a distinct data source.
 * settle lets the pager's frame-posted scrolling finish.
 */
package com.rendanix.android.musicinstrument.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.android.musicinstrument.R;
import com.rendanix.android.musicinstrument.animations.PagedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstrumentActivityTest {

	@Before
	public void host() {
		// Every data source reports a 5000 ms length and prepares without delay, so the six-second
		// idles in the replay test outlast a sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Names a sound by its place in the resource file, so each raw resource is told apart.
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
	}

	static InstrumentActivity open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstrumentActivity.class)
				.putExtra(InstrumentActivity.EXTRA_INSTRUMENT_NAME, name);
		// setup runs create, start and resume, so the first sound is already playing when this
		// returns.
		return Robolectric.buildActivity(InstrumentActivity.class, intent).setup().get();
	}

	static MediaPlayer player(InstrumentActivity activity) {
		// Reads the private mMediaPlayer field by name; every test here depends on that field
		// name.
		return ReflectionHelpers.getField(activity, "mMediaPlayer");
	}

	static void assertPage(InstrumentActivity activity, int page, int name, int sound) throws Exception {
		assertEquals(activity.getString(name), ((TextView) activity.findViewById(R.id.animalName)).getText().toString());
		assertPlays(activity, page, sound);
	}

	static void assertPlays(InstrumentActivity activity, int page, int sound) throws Exception {
		PagedView pager = activity.findViewById(R.id.pagedView);
		// A page counts as shown when the scroll is exactly page widths.
		assertEquals(page * pager.getWidth(), pager.getScrollX());
		assertTrue(player(activity).isPlaying());
		AssetFileDescriptor file = activity.getResources().openRawResourceFd(sound);
		// Builds the data source for the expected raw resource the same way the player's is built,
		// so equality means that sound was loaded.
		assertEquals(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
				shadowOf(player(activity)).getDataSource());
		file.close();
	}

	static void settle() {
		// Advances the main looper clock by a second so posted animation steps run until the
		// pager's scroll ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tappedInstrumentOpensOnItsPageAndPlays() throws Exception {
		MainActivity main = MainActivityTest.launch();
		((GridView) main.findViewById(R.id.gridViewMain)).performItemClick(null, 11, 11);
		// Clicking grid position 11 must start an intent naming the piano, and that activity must
		// open on page 11.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.piano), intent.getStringExtra("instrument_name"));
		InstrumentActivity activity = Robolectric.buildActivity(InstrumentActivity.class, intent).setup().get();
		assertPage(activity, 11, R.string.piano, R.raw.piano);
		assertEquals(1f, shadowOf(player(activity)).getLeftVolume(), 0f);
		ImageView picture = (ImageView) ((PagedView) activity.findViewById(R.id.pagedView)).getChildAt(11);
		assertEquals(R.drawable.piano, shadowOf(picture.getDrawable()).getCreatedFromResId());

		// An unknown name falls back to page 0 and the accordeon sound, with the left arrow
		// hidden.
		InstrumentActivity unknown = open("Kazoo");
		assertPlays(unknown, 0, R.raw.accordeon);
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.left).getVisibility());

		// Once the accordeon source throws IOException on loading, open(null), which also lands on
		// page 0, leaves the activity finishing.
		AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.accordeon);
		ShadowMediaPlayer.addException(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(),
				file.getLength()), new IOException());
		assertTrue(open(null).isFinishing());
	}

	@Test
	public void arrowsAndSwipesMoveOnePageAndHideAtTheEnds() throws Exception {
		InstrumentActivity activity = open(RuntimeEnvironment.getApplication().getString(R.string.violon));
		// From violon on page 17, the right arrow reaches page 18, the last, and hides itself.
		activity.findViewById(R.id.right).performClick();
		settle();
		assertPage(activity, 18, R.string.xylophone, R.raw.xylophone);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.right).getVisibility());

		PagedView pager = activity.findViewById(R.id.pagedView);
		long time = SystemClock.uptimeMillis();
		// Down at 50, moves to 80 and 150, and up at 250. The drag starts at 80 and scrolls back
		// only 70 pixels, so it is the rightward fling on release that takes the pager from page
		// 18 to 17.
		float[] xs = {50, 80, 150, 250};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, action, xs[i], 200, 0));
		}
		settle();
		assertPage(activity, 17, R.string.violon, R.raw.violon);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.right).getVisibility());

		activity = open(RuntimeEnvironment.getApplication().getString(R.string.banjo));
		activity.findViewById(R.id.left).performClick();
		settle();
		assertPage(activity, 0, R.string.accordeon, R.raw.accordeon);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.left).getVisibility());
	}

	@Test
	public void replayAndPictureTapPlayAgainOnceTheSoundEnded() {
		InstrumentActivity activity = open(RuntimeEnvironment.getApplication().getString(R.string.tuba));
		// Six seconds outlast the 5000 ms length, so the sound has ended before replay is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(player(activity).isPlaying());
		activity.findViewById(R.id.replay).performClick();
		assertTrue(player(activity).isPlaying());
		// After another playback ends, tapping the picture page plays the sound again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		((PagedView) activity.findViewById(R.id.pagedView)).getChildAt(15).performClick();
		assertTrue(player(activity).isPlaying());
	}

	@Test
	public void backImageAndBackKeyStopTheSoundAndClose() {
		InstrumentActivity activity = open(null);
		activity.findViewById(R.id.imgAnimalBack).performClick();
		assertFalse(player(activity).isPlaying());
		assertTrue(activity.isFinishing());

		activity = open(null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player(activity).isPlaying());
		assertTrue(activity.isFinishing());

		// Without an extra the activity still sets up a player. Pause stops it, resume restarts
		// it, and destroy releases it into END.
		ActivityController<InstrumentActivity> controller = Robolectric.buildActivity(InstrumentActivity.class).setup();
		MediaPlayer sound = player(controller.get());
		controller.pause();
		assertFalse(sound.isPlaying());
		controller.resume();
		assertTrue(sound.isPlaying());
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}

	@Test
	public void optionsMenuOpensStoreInBothActivities() {
		Activity[] activities = {MainActivityTest.launch(), open(null)};
		for (Activity activity : activities) {
			shadowOf(activity).clickMenuItem(R.id.rate_this_app);
			assertEquals(MainActivityTest.MARKET + "com.rendanix.android.musicinstrument", MainActivityTest.startedUri(activity));
			shadowOf(activity).clickMenuItem(R.id.other_app_pbs);
			assertEquals("market://search?q=pub:\"Sample Studio\"", MainActivityTest.startedUri(activity));
		}
	}

	@Test
	public void interstitialShowsOnEverySecondOpening() {
		// The first opening only counts; the second shows the interstitial dialog.
		open(null);
		assertNull(ShadowDialog.getLatestDialog());
		open(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void removedAdsSkipTheInterstitial() {
		// Sets remove_ads in the same preferences file the app reads.
		MainActivityTest.store("remove_ads");
		assertEquals(View.GONE, open(null).findViewById(R.id.adView).getVisibility());
		open(null);
		assertNull(ShadowDialog.getLatestDialog());
		// With ads removed the launch counter is never written, so it still reads as 0.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileMusicInstrument",
				Context.MODE_PRIVATE).getInt("interstitial_ad_launch_count", 0));
	}
}
