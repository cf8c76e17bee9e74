/*
 * Launches the activity that the package manager's launch intent names and checks it is Welcome.
 * With writable storage it checks that activity's window setup and splash image, the files it
 * installs, and that it starts PrjOGEActivity and finishes. With read-only storage it checks that
 * the exit dialog closes the app and that no activity is started.
 */
package com.prinolor.gamedev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void launchShowsSplashInstallsAndStartsTheGame() throws Exception {
		// Writable storage is the path that installs and goes on to the game.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity welcome = GameHost.launch(GameHost.launcherIntent()).get();

		assertTrue(welcome instanceof Welcome);
		assertTrue(welcome.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// Masking with both flags checks that each is set, whatever other flags the window holds.
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(flags, welcome.getWindow().getAttributes().flags & flags);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, welcome.getRequestedOrientation());
		// The splash is expected as the first child of the content frame, an ImageView made from
		// R.drawable.flash.
		ImageView splash = (ImageView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.flash, shadowOf(splash.getDrawable()).getCreatedFromResId());

		// awaitStartedActivity polls for up to five seconds, and the test then waits for the
		// splash activity to finish.
		assertEquals(PrjOGEActivity.class.getName(), GameHost.awaitStartedActivity().getComponent().getClassName());
		GameHost.await(welcome::isFinishing);
		// The font in the files dir, and the scripts and levels in assassin-js on external
		// storage, are what the install must leave.
		assertTrue(new File(welcome.getFilesDir(), "Font").length() > 0);
		File game = new File(Environment.getExternalStorageDirectory(), "assassin-js");
		assertTrue(new File(game, "main.js").isFile());
		assertTrue(new File(game, "levels/level1.txt").isFile());
	}

	@Test
	public void withoutWritableStorageTheDialogClosesTheApp() throws Exception {
		// Read-only maps to 0 in checkExternalMedia, the case that shows the dialog instead of
		// installing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		Activity welcome = GameHost.launch(GameHost.launcherIntent()).get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.drawable.info, shadowOf(dialog).getIconId());
		assertEquals(welcome.getString(R.string.dlg_exit_title), shadowOf(dialog).getTitle());
		assertEquals(welcome.getString(R.string.exit_dialog_sdcard), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
		// The sleep gives any late start time to happen, so the null that follows shows no
		// activity was started.
		Thread.sleep(200);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
