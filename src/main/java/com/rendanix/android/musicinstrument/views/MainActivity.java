/*
 * Shows the app's home screen: a grid of instruments from the shared InstrumentCollection, a share
 * icon, a more-apps dialog and an options menu with app store links. onCreate does the setup in
 * order. It reads the stored remove_ads flag, binds the views and requests a banner ad only when a
 * network is active. It then fills the grid through the inner GridViewAdapter and hides the banner
 * if ads were removed. The grid's click handler and the adapter read the same instrument list, so
 * a tapped position maps to the same instrument in both.
 */
package com.rendanix.android.musicinstrument.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rendanix.android.musicinstrument.R;
import com.rendanix.android.musicinstrument.models.Instrument;
import com.rendanix.android.musicinstrument.models.InstrumentCollection;
import com.rendanix.android.musicinstrument.preferences.AndroidPreferences;

import java.util.List;

public class MainActivity extends Activity {
	private List<Instrument> listInstruments;
	/**
	 * Holds this activity so the anonymous listeners can start activities and build dialogs with
	 * it.
	 */
	protected Activity context;
	private GridView gridView;
	private TextView title;
	private ImageView shareImageView;
	private ImageView moreAppsImageView;
	/**
	 * Replaced on every tap of the more-apps icon; the cancel button dismisses whichever dialog
	 * the field holds at that moment.
	 */
	private Dialog dialog;
	private AdView adView;
	private Typeface typeFace;
	private AndroidPreferences preferences;
	/**
	 * Read only once, in onCreate, so a change to the stored flag shows only when the activity is
	 * next created.
	 */
	private boolean isRemoveAds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.context = this;
		// Loaded once and shared by the title, every text in the more-apps dialog and every grid
		// cell.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/FromWhereYouAre.ttf");
		// The file name must stay unchanged, or stored flags are read from a new, empty file.
		preferences = new AndroidPreferences(this.getSharedPreferences("MyPrefsFileMusicInstrument", MODE_PRIVATE));
		isRemoveAds = preferences.getBoolean("remove_ads");
		AndroidAppRate.app_launched(this, this.getResources().getString(R.string.app_name), "com.rendanix.android.musicinstrument", "", preferences);

		adView = (AdView) findViewById(R.id.adView);
		gridView = (GridView) findViewById(R.id.gridViewMain);
		title = (TextView) findViewById(R.id.txtMainTitle);
		shareImageView = (ImageView) findViewById(R.id.share_img);
		moreAppsImageView = (ImageView) findViewById(R.id.plus_img);
		title.setTypeface(typeFace);

		// With no active network no request is made and the banner stays empty.
		if (isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		// Makes the hardware volume keys adjust the media stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		listInstruments = InstrumentCollection.getInstance(context).getInstruments();
		initGridView(listInstruments);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, InstrumentActivity.class);
				// The position indexes listInstruments, the same list the adapter draws, so the
				// tapped cell's name is sent; the extra key must stay in step with what
				// InstrumentActivity looks up.
				intent.putExtra("instrument_name", listInstruments.get(position).getName());
				context.startActivity(intent);
			}
		});
		shareImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		moreAppsImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh full-screen dialog is built on each tap, so its views are set up and
				// wired again every time.
				dialog = new Dialog(context, R.style.full_screen_dialog);
				dialog.setContentView(R.layout.more_apps_dialog);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				((TextView) dialog.findViewById(R.id.more_apps_title)).setTypeface(typeFace);
				((TextView) dialog.findViewById(R.id.more_apps_animal)).setTypeface(typeFace);
				((TextView) dialog.findViewById(R.id.more_apps_math)).setTypeface(typeFace);
				((TextView) dialog.findViewById(R.id.more_apps_croco)).setTypeface(typeFace);
				((TextView) dialog.findViewById(R.id.more_apps_puzzle)).setTypeface(typeFace);
				((Button) dialog.findViewById(R.id.cancel_btn)).setTypeface(typeFace);
				((Button) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				((TextView) dialog.findViewById(R.id.more_apps_puzzle)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// If the launch fails, the exception is swallowed, so the tap has no
							// visible effect and the dialog stays open.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rendanix.android.animalpuzzlefree")));
						} catch (ActivityNotFoundException err) {
							// No app store on the device to open the link.
						}

					}
				});
				((TextView) dialog.findViewById(R.id.more_apps_animal)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rendanix.android.animalssounds")));
						} catch (ActivityNotFoundException err) {
							// No app store on the device to open the link.
						}
					}
				});
				((TextView) dialog.findViewById(R.id.more_apps_math)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rendanix.android.mathforkids")));
						} catch (ActivityNotFoundException err) {
							// No app store on the device to open the link.
						}

					}
				});
				((TextView) dialog.findViewById(R.id.more_apps_croco)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rendanix.android.crocodileroulette")));
						} catch (ActivityNotFoundException err) {
							// No app store on the device to open the link.
						}
					}
				});
				dialog.show();
			}
		});
		// Example: flag true calls showAds(false), which sets the banner to GONE; flag false makes
		// no call, so the banner keeps its layout visibility.
		if (isRemoveAds)
			showAds(!isRemoveAds);
	}

	public void initGridView(List<Instrument> listes) {
		// Sets a new adapter over the given list on each call, replacing any earlier one.
		gridView.setAdapter(new GridViewAdapter(this, listes));
	}

	public void share() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
		// The chooser lets the user pick the target app each time instead of a remembered default.
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app)));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One intent serves both items; only its data URI differs per case, and the catch covers
		// both launches.
		Intent i = new Intent(Intent.ACTION_VIEW);
		try {
			switch (item.getItemId()) {
			case R.id.rate_this_app:
				i.setData(Uri.parse("market://details?id=com.rendanix.android.musicinstrument"));
				startActivity(i);
				break;
			case R.id.other_app_pbs:
				i.setData(Uri.parse("market://search?q=pub:\"Sample Studio\""));
				startActivity(i);
				break;
			}
		} catch (ActivityNotFoundException err) {
			// No app store on the device to open the link.
		}
		// Returns true for every item, including ids neither case handles, so the selection is
		// always reported as consumed.
		return true;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True whenever the system reports any active network, without checking that it is
		// actually connected.
		return activeNetworkInfo != null;
	}

	public void showAds(boolean isAdsActive) {
		// False uses GONE rather than INVISIBLE, so the banner also gives up its space in the
		// layout.
		if (isAdsActive)
			adView.setVisibility(View.VISIBLE);
		else
			adView.setVisibility(View.GONE);
	}

	/**
	 * View holder for a grid cell: caches its two child views so a recycled cell skips the
	 * findViewById lookups.
	 */
	public class MyTag {
		TextView name;
		ImageView image;
	}

	class GridViewAdapter extends ArrayAdapter<Instrument> {
		Activity mContext;
		List<Instrument> mContent;

		GridViewAdapter(Activity context, List<Instrument> objects) {
			super(context, R.layout.item_view, objects);
			mContext = context;
			mContent = objects;
		}

		/**
		 * A new cell gets a holder stored as its tag; a recycled cell reads the holder back. The
		 * text, font and image are set in both cases, so a reused cell never shows the old
		 * instrument.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MyTag tag = null;
			if (convertView == null) {
				tag = new MyTag();
				// Inflated with no parent; the grid attaches the returned view itself.
				convertView = View.inflate(mContext, R.layout.item_view, null);
				tag.name = (TextView) convertView.findViewById(R.id.txtItem);
				tag.image = (ImageView) convertView.findViewById(R.id.imgItem);
				convertView.setTag(tag);
			} else {
				tag = (MyTag) convertView.getTag();
			}
			tag.name.setText(mContent.get(position).getName());
			tag.name.setTypeface(typeFace);
			// getPicture supplies a drawable resource id, which is resolved to an image through
			// the activity's resources.
			tag.image.setImageDrawable(mContext.getResources().getDrawable(mContent.get(position).getPicture()));
			return convertView;
		}
	}
}
