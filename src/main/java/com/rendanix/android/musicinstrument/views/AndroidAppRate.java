/*
 * Decides on each launch whether to show a rate-this-app dialog, and shows it. app_launched keeps
 * a launch count and a first-launch time in the given preferences, and skips all of this once the
 * do-not-show flag is set. From the second counted launch on, it shows the dialog and resets the
 * count. showRateDialog builds the dialog from a layout, and its checkbox writes the flag back
 * through the preferences object that app_launched stored in a static field, so app_launched has
 * to run before that checkbox is used.
 */
package com.rendanix.android.musicinstrument.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rendanix.android.musicinstrument.R;
import com.rendanix.android.musicinstrument.preferences.AndroidPreferences;

public class AndroidAppRate {
    /**
     * Set by each app_launched call and read later by the dialog's checkbox listener.
     */
    private static AndroidPreferences preferences;
    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * Launch count at which the dialog is shown.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 2;
      

    public static void app_launched(Activity context, String appName
        ,String appPackage, String appVersion, AndroidPreferences androidPreferences) {        
        preferences = androidPreferences;        
        if(preferences.getBoolean("rate_dontshowagain")){
            return;
        }        
        // Increment launch counter
        int launch_count = preferences.getInt("rate_launchcount");
        // A stored value of zero or less makes this launch count as the first. For example, a
        // stored 0 becomes 1, and a stored 1 becomes 2.
        if(launch_count<=0){
            launch_count = 1;
        }else {
            launch_count++;   
        }
        preferences.setKey("rate_launchcount", launch_count);         
        
        // Get date of first launch
        Long date_firstLaunch = preferences.getLong("rate_datefirstlaunch");
        // Written only when no value above zero is stored, so later launches keep the first time.
        if(date_firstLaunch <=0){
            date_firstLaunch = System.currentTimeMillis();
            preferences.setKey("rate_datefirstlaunch", date_firstLaunch);
          }
        // Wait at least n days before opening
        if(launch_count >= LAUNCHES_UNTIL_PROMPT){
          // Example: the first launch has count 1 and shows nothing; the second has count 2. With
          // DAYS_UNTIL_PROMPT at 0 the added term is 0, so the time check passes and the dialog
          // shows.
          if(System.currentTimeMillis() >= date_firstLaunch + 
            (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 100)){
            showRateDialog(context, appName, appPackage);
            // The next launch then stores 1 and the one after shows the dialog again, so it
            // appears every second launch until the flag is set.
            preferences.setKey("rate_launchcount", 0);
          }
       }        
      }
      
      /**
       * Rating opens the store page for appPackage, when an app store can, and closes the dialog. The checkbox writes its
       * state straight to preferences on every change.
       */
      public static void showRateDialog(final Activity context, String appName, final String appPackage) {
        final Dialog dialog = new Dialog(context);        
        dialog.setTitle(appName);   
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the dialog takes it as content through setContentView.
        View view  = inflater.inflate(R.layout.rate_dialog, null );
        
        TextView txtRate = (TextView) view.findViewById(R.id.txtRate);
        txtRate.setText("If you enjoy "+appName+", please take a moment to rate it. It is very important for us... "+
                "\n\n Please take also the time to look at our other apps, they are fun :D");
        
        Button btnRate = (Button) view.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {            
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("market://details?id=" + appPackage)));
            } catch (ActivityNotFoundException err) {
                // No app store on the device to open the link: the dialog just closes.
            }

            dialog.dismiss();
          }
        });    
        
        CheckBox ckbDoNotShowAgain = (CheckBox) view.findViewById(R.id.ckbDoNotShowAgain);
        ckbDoNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                        
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {                        
                        // Unchecking writes false, so the flag follows the checkbox's last state
                        // rather than being set only once.
                        preferences.setKey("rate_dontshowagain",isChecked);                        
                    }
         });
        
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {              
            dialog.dismiss();
          }
        });             
        dialog.setContentView(view);        
        dialog.show();        
      }
}
