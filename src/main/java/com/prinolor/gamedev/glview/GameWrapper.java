/*
 * Adapts the Renderer contract to native code: a static initializer loads the shared libraries
 * when the class is first initialized, before any native method can run, and every lifecycle,
 * touch and frame call except initGL goes straight to a native method. initGL only stores the EGL
 * display and surface in public fields, and the stored Context backs string-resource lookups.
 */
package com.prinolor.gamedev.glview;

import android.content.Context;

import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GameWrapper implements Renderer {
    
	public EGLSurface m_eglSurface;
	public EGLDisplay m_eglDisplay;
	
	static{

		 // Loaded in this order when the class is first initialized.
		 System.loadLibrary("gnustl_shared");
		 System.loadLibrary("freeImage");
		 System.loadLibrary("event");
		 System.loadLibrary("prjOGE");
	}
	public Context ctx;
	public GameWrapper(Context context){
		ctx = context;
	}
	
	/**
	 * Resolves a string resource id through the Context passed to the constructor.
	 */
	public String getString(int resid) {		
		return ctx.getString(resid);
	}
	@Override
	public void initGL(EGLDisplay display,EGLSurface surface) {
		m_eglDisplay = display;
		m_eglSurface = surface;
	}
	
	@Override public native boolean startEngine();
	@Override public native void onTouchUp(int touchid, int x, int y);
	@Override public native void onTouchDown(int touchid, int x, int y);
	@Override public native void onTouchMove(int touchid, int x, int y);
	@Override public native void onTouchScroll(int touchid, int down, int x, int y, float dx, float dy);
    @Override public native boolean pauseEngine();
    @Override public native boolean stopEngine();
    @Override public native boolean destroyEngine();
	@Override public native void init();
	@Override public native void setupGL();
	@Override public native void resize(int w, int h);
	@Override public native void render();

	
}
