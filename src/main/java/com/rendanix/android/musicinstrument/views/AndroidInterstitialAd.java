/*
 * Loads and shows a full-screen interstitial ad on every second construction, unless the
 * remove_ads preference is set. The constructor does all the work: it increments a counter in
 * preferences, and when the counter reaches 2 it resets it and starts loading an ad. The ad's
 * listener shows it as soon as it arrives. The class has no other methods, so callers only
 * construct it.
 */
package com.rendanix.android.musicinstrument.views;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rendanix.android.musicinstrument.R;
import com.rendanix.android.musicinstrument.preferences.AndroidPreferences;

public class AndroidInterstitialAd {

    private Activity context;
    private InterstitialAd interstitial;        
    private AndroidPreferences preferences;
    public AndroidInterstitialAd(Activity activityContext, final AndroidPreferences androidPreferences) {        
        preferences = androidPreferences;            
        context = activityContext;         
        if(!preferences.getBoolean("remove_ads")){
            // Increment launch counter
            int launch_count = preferences.getInt("interstitial_ad_launch_count",0);
            launch_count++;
            preferences.setKey("interstitial_ad_launch_count", launch_count);
            
            // Example: a stored 1 becomes 2, which stores 0 again and starts a load; the next
            // construction stores 1 and loads nothing.
            if(launch_count >= 2){
                preferences.setKey("interstitial_ad_launch_count", 0);            
                // Create the interstitial.
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId(context.getResources().getString(R.string.app_interstitial_ads));
                
                // Create ad listener.
                interstitial.setAdListener(new AdListener() {
                  @Override
                  public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shown from onAdLoaded, so the ad appears only after loading finishes, which
                    // may be some time after the activity opened.
                    interstitial.show();
                  }
                });
                
                // Begin loading your interstitial.
                interstitial.loadAd(new AdRequest.Builder().build());
            }                           
        }        
    }            
}
