/*
 * Stand-in for the device's EGL context: the framework's one is bound to the device's native GL,
 * which the host lacks. getEGL() hands out an EGL10 whose calls all succeed with plain handles.
 */
package javax.microedition.khronos.egl;

public class EGLContext {
    private static final EGL EGL_INSTANCE = new EGL10() {
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return new EGLDisplay() {};
        }

        public boolean eglInitialize(EGLDisplay display, int[] version) {
            version[0] = 1;
            version[1] = 4;
            return true;
        }

        public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
            configs[0] = new EGLConfig() {};
            count[0] = 1;
            return true;
        }

        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
            return new EGLContext();
        }

        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
            return new EGLSurface() {};
        }

        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            return true;
        }

        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return true;
        }

        public boolean eglTerminate(EGLDisplay display) {
            return true;
        }
    };

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }
}
