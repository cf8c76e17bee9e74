/*
 * Callbacks the GL surface view drives from its GL thread: init, initGL, setupGL, resize and
 * startEngine, then render each frame with touch calls between frames, pauseEngine and stopEngine
 * at teardown, and destroyEngine afterwards from the UI thread.
 */
package com.prinolor.gamedev.glview;

import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public interface Renderer {
    public void initGL(EGLDisplay display,EGLSurface surface);
    public boolean startEngine();
	public void onTouchUp(int touchid, int x, int y);
	public void onTouchDown(int touchid, int x, int y);
	public void onTouchMove(int touchid, int x, int y);
	public void onTouchScroll(int touchid, int down, int x, int y, float dx, float dy);
    public boolean pauseEngine();
	public boolean stopEngine();
	public boolean destroyEngine();
	public void init();
	public void setupGL();
	public void resize(int w, int h);
	public void render();
}
