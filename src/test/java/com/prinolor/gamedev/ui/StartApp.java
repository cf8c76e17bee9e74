/*
 * Runs the whole app once as a single test: it launches the launcher activity, then launches by
 * hand the activity that one starts, and prints what the install left behind. It then shows a
 * surface, taps once, presses Back and confirms, and destroys the surface.
 */
package com.prinolor.gamedev.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prinolor.gamedev.glview.GLSurfaceView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, run by the README's start command and left out of the tests: it plays the host's
 * part (SD card, launcher, window system, a finger) and prints Robolectric's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Sending Robolectric's log to stdout prints each log line, engine calls included, as it
		// happens.
		ShadowLog.stream = System.out;
		// Without writable storage the launcher activity shows the exit dialog instead of starting
		// the game.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameHost.launch(GameHost.launcherIntent());
		// Robolectric does not start activities by itself, so the intent is polled for and
		// launched here.
		Activity game = GameHost.launch(GameHost.awaitStartedActivity()).get();
		// File.length() gives 0 for a missing file, so 0 bytes means the font was not copied.
		System.out.println("files/Font: " + new File(game.getFilesDir(), "Font").length() + " bytes");
		// list() gives null for a missing folder, which Arrays.toString prints as null.
		System.out.println("assassin-js/: " + Arrays.toString(new File(Environment.getExternalStorageDirectory(), "assassin-js").list()));
		System.out.println("Started " + game.getClass().getName());

		GLSurfaceView view = GameHost.showSurface(game, 800, 480);
		GameHost.touch(view, MotionEvent.ACTION_DOWN, 400, 240);
		GameHost.touch(view, MotionEvent.ACTION_UP, 400, 240);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the dialog's click, which stops the view and finishes
		// the activity.
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.awaitEngine("stopEngine");
		view.surfaceDestroyed(view.getHolder());
		System.out.println("Game screen finishing: " + game.isFinishing());
	}
}
