package com.prinolor.gamedev.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;

import com.prinolor.gamedev.glview.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part around the app: the launcher, the window system's surface and a finger. */
class GameHost {

	static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
	}

	static Intent awaitStartedActivity() throws Exception {
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Polls until the call gives a non-null, non-false result; fails after five seconds. */
	static <T> T await(Callable<T> check) throws Exception {
		for (int i = 0; i < 500; i++) {
			T result = check.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(10);
		}
		fail("timed out");
		return null;
	}

	/** Plays the window system: the surface is created, then gets its first size. */
	static GLSurfaceView showSurface(Activity game, int width, int height) throws Exception {
		GLSurfaceView view = game.findViewById(R.id.gameScreen);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
		await(view::checkReady);
		return view;
	}

	/** One finger per x, y pair; the first pair is pointer 0. */
	static void touch(View view, int action, int... xy) {
		touchFrom(0, view, action, xy);
	}

	/** As touch, the pointer ids counted from firstId. */
	static void touchFrom(int firstId, View view, int action, int... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** What the engine stand-in was called with, in order, frames left out. */
	static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("prjOGE")) {
			if (!item.msg.equals("render")) {
				calls.add(item.msg);
			}
		}
		return calls;
	}

	static void awaitEngine(String call) throws Exception {
		await(() -> engineCalls().contains(call));
	}
}
