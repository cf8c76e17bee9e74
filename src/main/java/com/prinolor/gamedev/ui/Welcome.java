/*
 * Splash screen that sets up a fullscreen, landscape window that keeps the screen on, then checks
 * external storage. With read-write storage, a worker thread copies the font resource into private
 * files and unpacks the game archive to external storage, then opens PrjOGEActivity and finishes;
 * otherwise a dialog lets the user close the activity.
 */
package com.prinolor.gamedev.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.prinolor.gamedev.util.Utility;

public class Welcome extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.welcome);
		
		
		// checkExternalMedia returns 1 only for read-write media, so read-only (0) and unavailable
		// (-1) both lead to the exit dialog.
		if(Utility.checkExternalMedia() > 0){
			Start();
			
		}
		else{
			showInfoDialog(0);
		}
	}
	
	/**
	 * Only id 0 builds a dialog; any other id shows nothing, and the result is always false.
	 */
	public boolean showInfoDialog(int id) {
		switch (id) {
		case 0: {

			AlertDialog DialogInfo = new AlertDialog.Builder(Welcome.this)
					.setIcon(R.drawable.info)
					.setTitle(getString(R.string.dlg_exit_title))
					.setMessage(getString(R.string.exit_dialog_sdcard))
					.setPositiveButton(android.R.string.ok,
	
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK ends the activity, so without writable storage the app stops
							// here.
							finish();
						}
					}).create();

			DialogInfo.show();
			break;
		}

		}

		return false;
	}
	
	public void Start() {
		new Thread() {
			public void run() {
				try {
					// Storage is checked again inside the thread, and a failing copy is only
					// printed, so the next activity starts either way.
					Utility.getRawResource(Welcome.this, "Font", R.raw.font);				
					if(Utility.checkExternalMedia() > 0){
						
						Utility.getResource(Welcome.this);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent mainIntent = new Intent();
				mainIntent.setClass(Welcome.this, PrjOGEActivity.class); 
				Welcome.this.startActivity(mainIntent);
				Welcome.this.finish();
			}
		}.start();
	}
	
}
