/*
 * Shows the game's GL view full screen in landscape with the screen kept on, and gives it a
 * GameWrapper as renderer. Activity pause and resume are passed on to the view. The Back key opens
 * an exit dialog whose OK button stops the view and finishes the activity.
 */
package com.prinolor.gamedev.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.prinolor.gamedev.glview.GLSurfaceView;
import com.prinolor.gamedev.glview.GameWrapper;

public class PrjOGEActivity extends Activity {
	private GLSurfaceView gameScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws, so all
		// window setup comes before the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main);

		gameScreen = findViewById(R.id.gameScreen);
		// The renderer is set before any surface exists; the view starts the engine only once the
		// window system creates and sizes the surface.
		gameScreen.setRenderer(new GameWrapper(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameScreen.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameScreen.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The GL loop stops only once the player confirms.
			AlertDialog DialogExit = new AlertDialog.Builder(PrjOGEActivity.this)
					.setIcon(R.drawable.info)
					.setTitle(getString(R.string.dlg_exit_title))
					.setMessage(getString(R.string.exit_dialog_text))
					.setPositiveButton(android.R.string.ok,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gameScreen.stop();
							finish();
						}
					}).create();

			DialogExit.show();
			// Returning true consumes Back, so the activity does not close by itself; only OK ends
			// it, and dismissing the dialog leaves the game running.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
