/*
 * Shows one instrument per page in a horizontally paged view, with its name in a custom font and
 * its sound played through one MediaPlayer. onCreate wires up the views, ads and launch counters
 * and ends in initPagedView. initPagedView picks the starting page from the name passed in the
 * launching Intent, scrolls there and plays that instrument's sound. Page changes reported by the
 * paged view go through the listener, which stops the sound, sets the arrows for the first or last
 * page, stores the page in position, then loads and starts the new sound. The player is created
 * once, reset and prepared again for each sound, paused and resumed with the activity, and
 * released in onDestroy.
 */
package com.rendanix.android.musicinstrument.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rendanix.android.musicinstrument.R;
import com.rendanix.android.musicinstrument.animations.PagedAdapter;
import com.rendanix.android.musicinstrument.animations.PagedView;
import com.rendanix.android.musicinstrument.models.Instrument;
import com.rendanix.android.musicinstrument.models.InstrumentCollection;
import com.rendanix.android.musicinstrument.preferences.AndroidPreferences;

import java.io.IOException;
import java.util.List;

public class InstrumentActivity extends Activity {
	/**
	 * Intent extra key for the name of the instrument to open first; initPosition compares it with
	 * the Instrument names.
	 */
	public static final String EXTRA_INSTRUMENT_NAME = "instrument_name";
	protected Activity context;
	protected TextView instrumentNameTextView;
	protected ImageView imgBack;
	protected ImageView arrowLeft;
	protected ImageView arrowRight;
	protected ImageView replay;
	protected String instrumentName;
	protected PagedView pagedView;
	private InstrumentCollection allInstruments;
	private List<Instrument> instruments;
	/**
	 * Descriptor of the raw sound being loaded, closed right after it is handed to the player.
	 */
	private AssetFileDescriptor mFileSound;
	private MediaPlayer mMediaPlayer;
	/**
	 * Index of the current page in instruments, changed by the arrow buttons and by onPageChanged.
	 */
	private int position;
	/**
	 * Number of pages, equal to instruments.size() once initPagedView runs. The adapter and the
	 * last-page check read it.
	 */
	private int pageCount;	
	private Typeface typeFace;
	private AndroidPreferences preferences;
	protected AdView adView;
	private boolean isRemoveAds;
	/**
	 * Failed sound loads over the activity's life; the fifth one ends the activity.
	 */
	private int errorCount;
	/**
	 * Set by onPause only when it paused a sound that was playing, so onResume restarts playback
	 * only in that case.
	 */
	private boolean isSoundPaused;
	
	private PagedView.OnPagedViewChangeListener mOnPagedViewChangedListener= new PagedView.OnPagedViewChangeListener() {

		public void onStopTracking(PagedView pagedView) {
			
		}
		public void onStartTracking(PagedView pagedView) {
			
			
		}
		public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
			stopSound();
			
			// Example with 19 instruments: page 0 hides the left arrow, page 18 hides the right
			// one, and page 5 shows both.
			if(newPage == 0){
				hide(arrowLeft);
				show(arrowRight);
			}else if(newPage == (pageCount - 1)){
				show(arrowLeft);
				hide(arrowRight);
			}else{
				show(arrowLeft);
				show(arrowRight);
			}
			position = newPage;
			// Any failure to fetch or play the page's instrument ends the activity.
			try {
				Instrument currentInstrument = instruments.get(newPage);
				
				instrumentNameTextView.setText(currentInstrument.getName());
				updateSound(currentInstrument.getSound());
				startSound();
			} catch (IndexOutOfBoundsException err){
				InstrumentActivity.this.finish();
			}catch (Exception err){
				InstrumentActivity.this.finish();
			}
		}
	};
	
	 @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If inflating the layout throws, this asks for garbage collection and finalization
            // and tries once more. A second failure is not caught here.
            try{
        	setContentView(R.layout.instrument);
            } catch(Exception err){
        	System.gc();
                System.runFinalization();
                System.gc();
        	setContentView(R.layout.instrument);
            }
            context = this;
            // The same preferences object goes to the interstitial helper, so its counter and the
            // remove_ads flag share one file.
            preferences = new AndroidPreferences(getSharedPreferences("MyPrefsFileMusicInstrument", MODE_PRIVATE)  );
            // Built only for what its constructor does; the object is not kept.
            new AndroidInterstitialAd(context,preferences);
            isRemoveAds = preferences.getBoolean("remove_ads");            
            instrumentName = getIntent().getStringExtra(EXTRA_INSTRUMENT_NAME);
            
            adView = (AdView) findViewById(R.id.adView);
            pagedView = (PagedView) findViewById(R.id.pagedView);
            instrumentNameTextView = (TextView) findViewById(R.id.animalName);
            imgBack = (ImageView) findViewById(R.id.imgAnimalBack);
            
            arrowLeft = (ImageView) findViewById(R.id.left);
            arrowRight = (ImageView) findViewById(R.id.right);
            replay = (ImageView) findViewById(R.id.replay);
            
            // The banner is requested only when some network is active. Its visibility is set
            // separately by showAds.
            if(isNetworkAvailable()){
                final AdRequest request = new AdRequest.Builder().build();
                   adView.loadAd(request);
             }
                        
            errorCount = 0;
            // The first call fills the shared collection with names resolved through this
            // activity. instruments is a copy in the same order.
            allInstruments = InstrumentCollection.getInstance(context);
            instruments = allInstruments.getInstruments(); 
            typeFace = Typeface.createFromAsset(getAssets(), "fonts/FromWhereYouAre.ttf");
            instrumentNameTextView.setTypeface(typeFace);
            
            // The volume keys now change the music stream, which the player uses.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            imgBack.setOnClickListener(new View.OnClickListener() {

		        public void onClick(View v) {
		        	stopSound();
			        context.finish();
		        }
            });	
            
            arrowLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Moves one page back and scrolls there. The button is hidden on page 0, so it
				// can't be pressed there.
				position--;
				pagedView.smoothScrollToPage(position);
				if(position == 0){
                	arrowLeft.setVisibility(View.INVISIBLE);
                }
				
			}
            });
            
            arrowRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				position++;
				pagedView.smoothScrollToPage(position);
				
				if(position == (instruments.size()-1)){
                	arrowRight.setVisibility(View.INVISIBLE);
                }
				
			}
            });
            
            replay.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Does nothing while a sound is playing, so taps don't restart it.
					if(!mMediaPlayer.isPlaying()){
						startSound();	
					}
					
				}
            });
           
            
         // Check if removed ads from preferences after 2 launches.
            if(!isRemoveAds){      
                // Increment launch counter
                int launch_count = preferences.getInt("remove_ads_launchcount");
                // A stored count of zero or less starts again at 1. Reaching 2 stores 0 below, so
                // the count runs 1, 2, then back to 0.
                if(launch_count<=0){
                    launch_count = 1;
                }else {
                    launch_count++;   
                }
                preferences.setKey("remove_ads_launchcount", launch_count);         
                
                // Get date of first launch
                Long date_firstLaunch = preferences.getLong("remove_ads_datefirstlaunch");
                if(date_firstLaunch <=0){
                    date_firstLaunch = System.currentTimeMillis();
                    preferences.setKey("remove_ads_datefirstlaunch", date_firstLaunch);
                  }
                    
                if(launch_count >= 2){
                  if(System.currentTimeMillis() >= date_firstLaunch + 
                    (0 * 24 * 60 * 60 * 100)){
                    preferences.setKey("remove_ads_launchcount", 0);
                  }
               }        
             }
            
            // When remove_ads is set, the banner is hidden with GONE, which also frees its space
            // in the layout.
            showAds(!isRemoveAds);
            initPagedView();
            
	}
	 
	     @Override
             public boolean onKeyDown(int keyCode, KeyEvent event) {
                 // Stops the sound before finishing; the event still goes on to the default
                 // handling.
                 if (keyCode == KeyEvent.KEYCODE_BACK) { 
                     stopSound();
                        context.finish();
                 }
         
                 return super.onKeyDown(keyCode, event);
	     }

	@Override
	protected void onPause() {
		super.onPause();
		// The sound pauses with the screen and goes on in onResume.
		isSoundPaused = mMediaPlayer != null && mMediaPlayer.isPlaying();
		if(isSoundPaused){
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isSoundPaused){
			isSoundPaused = false;
			startSound();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player. Setting it to null keeps startSound and stopSound, which check for
		// null, from touching a released player.
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	     
	    /**
	     * Linear search by exact name. With no match, or no extra, it returns 0, the first
	     * instrument.
	     */
	    public int initPosition(){ 
		for(int i = 0; i < instruments.size(); i++){
			if(instruments.get(i).getName().equals(instrumentName)){
				return i;
			}
		}
		return 0;
	}
    
    /**
     * The listener is set before the adapter and the first scroll. The player is created before
     * updateSound, which does nothing without one.
     */
    public void initPagedView(){
    	position = initPosition();
    	pageCount = instruments.size();
    	pagedView.setOnPageChangeListener(mOnPagedViewChangedListener);
    	pagedView.setAdapter(new PhotoSwipeAdapter());
    	pagedView.scrollToPage(position);
    	
    	if(position == 0){
        	arrowLeft.setVisibility(View.INVISIBLE);
        }
		
		if(position == (instruments.size()-1)){
        	arrowRight.setVisibility(View.INVISIBLE);
        }
		// Shows the name from the Intent, not the entry at position; the two differ when no name
		// matched.
		instrumentNameTextView.setText(instrumentName);
    	try {
    		 initMediaPlayer();
    		 updateSound(instruments.get(position).getSound());
    		 startSound();
    	} catch (Exception err){
                InstrumentActivity.this.finish();
            }
    }
    
    /**
     * Creates the player only on the first call; later calls keep the same one.
     */
    private void initMediaPlayer(){
    	if(mMediaPlayer == null){
    		mMediaPlayer = new MediaPlayer();
    		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		// Full gain: the music stream's own volume, set with the volume keys, scales it.
    		mMediaPlayer.setVolume(1.0f, 1.0f);
    	}
    }
    
    /**
     * Resets the player, opens the raw resource as a file descriptor, passes its offset and length
     * to the player and prepares it synchronously, so startSound can play right after this
     * returns.
     */
    private void updateSound(int sound){
    	   try {
    		if (mMediaPlayer != null) {
    		   mMediaPlayer.reset();
    		   
    		   mFileSound = getResources().openRawResourceFd(sound);
    		   
    		   try {
    		       mMediaPlayer.setDataSource(mFileSound.getFileDescriptor(),mFileSound.getStartOffset(),mFileSound.getLength());
    		       mFileSound.close();
    		       mMediaPlayer.prepare();
    		    }  catch (IOException e) {
    		       // Each failure counts toward errorCount for the activity's life, closes the
    		       // descriptor, releases the player, builds a new one and retries the same
    		       // resource. The fifth failure finishes the activity and stops the retries.
    		       errorCount++;
    		       mFileSound.close();
    		       if(errorCount >= 5){
    		           finish();
    		           return;
    		       }
    		       mMediaPlayer.release();
    		       mMediaPlayer = null;
    		       initMediaPlayer();
    		       updateSound(sound);
    		       showError(e, true);
    		    }catch (IllegalStateException err){
    		       errorCount++;
    		       mFileSound.close();
    		       if(errorCount >= 5){
    		           finish();
    		           return;
    		       }
    		       mMediaPlayer.release();
    		       mMediaPlayer = null;
    		       initMediaPlayer();
    		       updateSound(sound);
    		       showError(err, true);
    		    }
    		}
                  } catch (Exception err){
                      finish();
                  }
    }
    
    private void startSound(){
    	// Skipped before initMediaPlayer runs and after onDestroy, while the player is null.
    	if(mMediaPlayer != null){
    		mMediaPlayer.start();
    	}
    }
    
    private void stopSound(){
    	// Stops only a sound that is playing, and leaves a paused or finished one as it is.
    	if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
    		mMediaPlayer.stop();
    	}
    }
        
    private void hide(View view){
		view.setVisibility(View.INVISIBLE);
		view.invalidate();
	}
	
	/**
	 * Only a hidden view gets the fade-in, so an arrow already on screen does not flash on each
	 * page change.
	 */
	private void show(View view){
	    if(view.getVisibility() == View.INVISIBLE){
			view.setAnimation(InstrumentActivity.fadeIn(null));
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public void showError(Exception ex, boolean tooltip){		
    }
	
	/**
	 * Fades alpha from 0 to 1 over 300 ms at a constant speed. The listener may be null, as show
	 * passes it.
	 */
	public static Animation fadeIn(Animation.AnimationListener startAnimationListener){
	    Animation animation = new AlphaAnimation(0, 1);
	    animation.setDuration(300);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setAnimationListener(startAnimationListener);
	    return animation;
	}

	/**
	 * Supplies one ImageView per page, filled with that page's instrument picture. getItem returns
	 * null and getItemId returns 0 for every position.
	 */
	private class PhotoSwipeAdapter extends PagedAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view when one is given. The layout root is cast straight to
			// ImageView, so it must be one.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.paged_view_item, parent, false);
			}
			final ImageView v = (ImageView) convertView;

			if(v != null){
				// Tapping the picture plays the sound again when none is playing, like the replay
				// button.
				v.setOnClickListener(new View.OnClickListener() {

					public void onClick(View clickedView) {
						if(!mMediaPlayer.isPlaying()){
							startSound();
						}					
					}
	            });
				
			}
			try {
                            // A position outside the list ends the activity.
                            v.setImageDrawable(context.getResources().getDrawable((instruments.get(position)).getPicture()));
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            v.setLayoutParams(params);
                            v.setScaleType(ImageView.ScaleType.CENTER_CROP); 	
                        }catch (IndexOutOfBoundsException err){
                            InstrumentActivity.this.finish();
                        }catch (Exception err){
                            InstrumentActivity.this.finish();
                        }
			
			return convertView;
		}

	}
	
	 @Override
        public boolean onCreateOptionsMenu(Menu menu) {                
            getMenuInflater().inflate(R.menu.home, menu);
            return true;
        }
     
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Both items open an app store link, and without an app to handle it the click is
            // ignored. It returns true for every item.
            Intent intent = new Intent( Intent.ACTION_VIEW );
            int id = item.getItemId();
            try {
                switch (id){                
                    
                    case R.id.rate_this_app:
                        // Rate my app
                        intent.setData( Uri.parse("market://details?id=com.rendanix.android.musicinstrument") );
                        startActivity(intent);
                        break;
                        
                    case R.id.other_app_pbs:
                        // Open the publisher's other apps
                        intent.setData( Uri.parse("market://search?q=pub:\"Sample Studio\"") );
                        startActivity(intent);
                        break;
                    default: break;
                }
            } catch (ActivityNotFoundException err){
                // No app store on the device to open the link.
            }
            return true;
         }
        
        private boolean isNetworkAvailable() {            
            // True when the system reports any active network, even if that network is not yet
            // connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;                     
        }

    /**
     * Shows or hides the ad banner.
     */
        public void showAds(boolean enable){
            if(enable){      
              adView.setVisibility(View.VISIBLE);
            }else {
              adView.setVisibility(View.GONE);
            }  
         }
}
