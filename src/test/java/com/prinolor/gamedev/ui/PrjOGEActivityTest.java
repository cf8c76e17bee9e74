/*
 * Drives PrjOGEActivity in Robolectric through GameHost, acting as the window system's surface
 * callbacks and as fingers on the view. It checks the engine calls, read back from the log without
 * frames, in order. Each test shows a surface, acts, waits for an expected call with awaitEngine,
 * then compares the calls filtered by calls(). Every test that shows a surface ends it with
 * dispose() or surfaceDestroyed.
 */
package com.prinolor.gamedev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prinolor.gamedev.glview.GLSurfaceView;
import com.prinolor.gamedev.glview.GameWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrjOGEActivityTest {
	/**
	 * JUnit makes a new instance for each test, so each test builds and sets up its own activity
	 * here.
	 */
	private final ActivityController<PrjOGEActivity> controller = Robolectric.buildActivity(PrjOGEActivity.class).setup();
	private final Activity game = controller.get();

	@Test
	public void surfaceStartsTheEngineAndLaterSizesResizeIt() throws Exception {
		GLSurfaceView view = GameHost.showSurface(game, 800, 480);
		// The first sized surface gives init, GL setup and the first resize, and only then
		// startEngine.
		assertEquals(Arrays.asList("init", "setupGL", "resize 800 480", "startEngine"), GameHost.engineCalls());

		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1024, 600);
		// This zero-width size must not reach the engine: the asserted resize list holds only
		// 800x480, 1024x600 and 1280x720.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 0, 600);
		// The pause gives the GL thread time to act on the zero-width size, so its absence from
		// the list is meaningful.
		Thread.sleep(100);
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
		GameHost.awaitEngine("resize 1280 720");
		assertEquals(Arrays.asList("resize 800 480", "resize 1024 600", "resize 1280 720"), calls("resize"));
		view.dispose();

		// The system's own destroy after dispose() returns, and a surface made again at the same size starts again.
		Thread systemDestroy = new Thread(() -> view.surfaceDestroyed(view.getHolder()));
		// A daemon thread with a timed join lets a blocking surfaceDestroyed fail the isAlive
		// check instead of hanging the test.
		systemDestroy.setDaemon(true);
		systemDestroy.start();
		systemDestroy.join(5000);
		assertFalse(systemDestroy.isAlive());
		GameHost.showSurface(game, 1280, 720);
		// The substring "Engine" picks out the lifecycle calls: the teardown gave pause, stop and
		// destroy, and the new surface a second start.
		assertEquals(Arrays.asList("startEngine", "pauseEngine", "stopEngine", "destroyEngine", "startEngine"), calls("Engine"));
		view.dispose();
	}

	@Test
	public void movesInsideTheBoxAreDroppedAndASecondFingerIsIdOne() throws Exception {
		GLSurfaceView view = GameHost.showSurface(game, 800, 480);
		GameHost.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// The move to 105,104 is expected to fall inside the box around 100,100 and be dropped;
		// the move to 109,100 is delivered.
		GameHost.touch(view, MotionEvent.ACTION_MOVE, 105, 104);
		GameHost.touch(view, MotionEvent.ACTION_MOVE, 109, 100);
		// Index 1 in the action's pointer-index bits makes this the second finger going down,
		// which must reach the engine as id 1.
		GameHost.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 109, 100, 300, 200);
		GameHost.touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 109, 100, 300, 200);
		GameHost.touch(view, MotionEvent.ACTION_UP, 109, 100);
		GameHost.awaitEngine("onTouchUp 0 109 100");
		assertEquals(Arrays.asList("onTouchDown 0 100 100", "onTouchMove 0 109 100", "onTouchDown 1 300 200",
				"onTouchUp 1 300 200", "onTouchUp 0 109 100"), calls("onTouch"));

		// The first finger leaves first: it is the one released, and the second keeps its id and anchor.
		GameHost.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		GameHost.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 500, 400);
		// With no index bits the lifted pointer is index 0, the first finger.
		GameHost.touch(view, MotionEvent.ACTION_POINTER_UP, 10, 10, 500, 400);
		// With firstId 1 the remaining finger is sent alone at index 0 but keeps id 1, as after
		// the first finger has left.
		GameHost.touchFrom(1, view, MotionEvent.ACTION_MOVE, 505, 404);
		GameHost.touchFrom(1, view, MotionEvent.ACTION_UP, 505, 404);
		// A gesture cancelled with two fingers down leaves the next one-finger gesture whole.
		GameHost.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		GameHost.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 500, 400);
		// Cancel sends no up for either finger, and the next down must still begin a whole
		// gesture.
		GameHost.touch(view, MotionEvent.ACTION_CANCEL, 10, 10, 500, 400);
		GameHost.touch(view, MotionEvent.ACTION_DOWN, 20, 20);
		GameHost.touch(view, MotionEvent.ACTION_MOVE, 40, 20);
		GameHost.awaitEngine("onTouchMove 0 40 20");
		// subList(5, 13) skips the first gesture's five calls; the move to 505,404 stays in finger
		// 1's box and is dropped, yet its up reports 505,404.
		assertEquals(Arrays.asList("onTouchDown 0 10 10", "onTouchDown 1 500 400", "onTouchUp 0 10 10", "onTouchUp 1 505 404",
				"onTouchDown 0 10 10", "onTouchDown 1 500 400", "onTouchDown 0 20 20", "onTouchMove 0 40 20"),
				calls("onTouch").subList(5, 13));
		view.dispose();
	}

	@Test
	public void pauseHoldsTheLoopUntilResumeAndDestroyStillEndsIt() throws Exception {
		GLSurfaceView view = GameHost.showSurface(game, 800, 480);
		// The sleep lets the loop reach its held state before the touch is sent.
		controller.pause();
		Thread.sleep(100);
		GameHost.touch(view, MotionEvent.ACTION_DOWN, 50, 60);
		Thread.sleep(200);
		// The touch is held, not lost: 200 ms later it has not reached the engine, and after
		// resume it does.
		assertFalse(GameHost.engineCalls().contains("onTouchDown 0 50 60"));
		controller.resume();
		GameHost.awaitEngine("onTouchDown 0 50 60");

		controller.pause();
		Thread.sleep(100);
		// Destroying the surface while paused must still run stop and destroy.
		view.surfaceDestroyed(view.getHolder());
		assertEquals(Arrays.asList("startEngine", "pauseEngine", "stopEngine", "destroyEngine"), calls("Engine"));
	}

	@Test
	public void backThenOkStopsTheLoopAndTheDestroyedSurfaceDestroysTheEngine() throws Exception {
		GLSurfaceView view = GameHost.showSurface(game, 800, 480);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.dlg_exit_title), shadowOf(dialog).getTitle());
		assertEquals(game.getString(R.string.exit_dialog_text), shadowOf(dialog).getMessage());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers the click through a main-looper message, so idling the looper runs
		// onClick.
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.awaitEngine("stopEngine");
		// Once stopped the view reports not ready, yet destroyEngine comes only with the surface's
		// destroy.
		assertFalse(view.checkReady());
		assertTrue(game.isFinishing());
		view.surfaceDestroyed(view.getHolder());
		assertEquals(Arrays.asList("startEngine", "pauseEngine", "stopEngine", "destroyEngine"), calls("Engine"));
	}

	@Test
	public void engineGetsTheAppsStrings() {
		// GameWrapper resolves string ids through the given context, so the app's "Exit" title
		// comes back.
		assertEquals("Exit", new GameWrapper(game).getString(R.string.dlg_exit_title));
	}

	/**
	 * Keeps engine calls whose text contains the given part, in their original order.
	 */
	private static List<String> calls(String part) {
		List<String> calls = new ArrayList<String>();
		for (String call : GameHost.engineCalls()) {
			if (call.contains(part)) {
				calls.add(call);
			}
		}
		return calls;
	}
}
