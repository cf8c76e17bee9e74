/*
 * Stand-in for the device's EGL: the framework's EGL10 needs the device's native GL, which the
 * host lacks. Only the members that GLSurfaceView uses; plain handles, and every call succeeds.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = new Object();
    EGLContext EGL_NO_CONTEXT = new EGLContext();
    EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {};
    EGLSurface EGL_NO_SURFACE = new EGLSurface() {};

    EGLDisplay eglGetDisplay(Object nativeDisplay);
    boolean eglInitialize(EGLDisplay display, int[] version);
    boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count);
    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes);
    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes);
    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
    boolean eglDestroyContext(EGLDisplay display, EGLContext context);
    boolean eglTerminate(EGLDisplay display);
}
