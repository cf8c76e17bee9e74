/*
 * Hosts a window surface whose OpenGL drawing runs on its own daemon thread, which drives a
 * Renderer through setup, a per-frame loop and teardown. surfaceCreated starts the thread and
 * blocks until it runs. The thread sets up EGL and the renderer, hands off to surfaceChanged
 * through glInitializeSemaphore, then waits on surfaceReadySemaphore for the first size before
 * starting the engine and looping. Touch input, resize and stop requests from the UI thread are
 * wrapped as Runnables, queued, and run on the GL thread between frames. surfaceDestroyed ends the
 * loop and waits for the thread to release EGL before destroying the engine.
 */
package com.prinolor.gamedev.glview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Gates only the Log.d calls; Log.e errors are written regardless.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "GLSurfaceView";
    
    private static final String TAG_RENDER_RUNNABLE = "GLSurfaceView.RenderRunnable";

    private Renderer renderer;

    private RenderRunnable renderRunnable;

    /**
     * A size of 0 by 0 means no size has arrived yet for the current surface; surfaceChanged uses
     * that to tell the first size from a resize, and ResizeEvent reads these fields on the GL
     * thread.
     */
    private int  surfaceWidth = 0;

    private int surfaceHeight = 0;
    
	/**
	 * Released by the GL thread as soon as it runs; surfaceCreated waits on it.
	 */
	private Semaphore renderThreadStartSemaphore;

	/**
	 * Released by the GL thread once EGL is torn down, or when EGL setup fails; surfaceDestroyed
	 * waits on it before calling destroyEngine.
	 */
	private Semaphore renderThreadDestroySemaphore;

	/**
	 * Released by surfaceChanged on the first size; the GL thread waits on it before the first
	 * resize and startEngine.
	 */
	private Semaphore surfaceReadySemaphore;

	/**
	 * Released by the GL thread after renderer setup, or on EGL failure; surfaceChanged waits on
	 * it so the first size is not handed over before GL exists.
	 */
	private Semaphore glInitializeSemaphore;
	
	/**
	 * x1,y1 anchor the first pointer and x2,y2 the second; moves within 8 pixels of an anchor are
	 * not forwarded. For example, after a down at (100,100), a move to (105,103) is dropped and a
	 * move to (109,100) is queued.
	 */
	private int x1,y1,x2,y2;
	/**
	 * Counts extra pointers: 0 for single touch, incremented on each pointer down and decremented
	 * on each pointer up.
	 */
	private int m_mode=0;

    /**
     * RGBA_8888 matches the 8-bit red, green and blue channels that initEGL requests.
     */
    public GLSurfaceView(Context context) {
        super(context);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Read by the GL thread during setup and by surfaceDestroyed, so it must be set before the
     * surface is created.
     */
    public void setRenderer(Renderer r) {
        this.renderer = r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Masking strips the pointer-index bits, so multi-touch actions match the plain constants.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) 
        {   
            case MotionEvent.ACTION_DOWN:  
                x1 =(int)event.getX();  
                y1 = (int)event.getY();  
                m_mode = 0;
                // A first finger always reports id 0 and puts the gesture back into single-touch
                // mode.
                renderRunnable.queueEvent(new TouchDownEvent(0, x1, y1));
                break;   
            case MotionEvent.ACTION_MOVE: 
        	{
        		int x=(int)event.getX();  
        		int y= (int)event.getY();
        		// In single-touch mode the move reports the real id of pointer index 0; with a
        		// second finger down, each pointer is checked against its own anchor and reported
        		// as id 0 or 1.
        		if(m_mode==0)
        		{
        			if(Math.abs(x-x1) > 8 || Math.abs(y-y1) > 8) {
						renderRunnable.queueEvent(new TouchMoveEvent(event.getPointerId(0), x, y));
        			}
        		}
        		else if(m_mode>0)
        		{
        			if(Math.abs(x-x1) > 8 || Math.abs(y-y1) > 8) {
						renderRunnable.queueEvent(new TouchMoveEvent( 0,  x, y));
        			}
        			// Pointer index 1 is the second finger and is compared against x2,y2.
        			x=(int)event.getX(1);  
        		 	y=(int)event.getY(1);
        			if(Math.abs(x-x2) > 8 || Math.abs(y-y2) > 8) {
        				renderRunnable.queueEvent(new TouchMoveEvent( 1,  x, y));  
        			}
        		}
        		break;  
        	} 
            case MotionEvent.ACTION_UP:  
                x1 =(int)event.getX();  
                y1 =(int)event.getY();  
                // The anchor moves to the lift position, and the event reports that pointer's real
                // id.
                renderRunnable.queueEvent(new TouchUpEvent(event.getPointerId(0), x1, y1)); 
                break;
        
            case MotionEvent.ACTION_POINTER_DOWN: //第二个触点按下  
                // The second finger is taken as index 1; incrementing m_mode routes later moves to
                // the two-pointer branch.
                x2 =(int)event.getX(1);  
                y2 =(int)event.getY(1);  
                m_mode++;
                renderRunnable.queueEvent(new TouchDownEvent(1, x2, y2)); 
                break;   
                //有手指离开屏幕，但屏幕还有触点(手指)
            case MotionEvent.ACTION_POINTER_UP:  
            {
            	// Either finger may leave. If the first does, the second becomes index 0 and
            	// keeps its own anchor.
            	int index = event.getActionIndex();
            	if (index == 0) {
            		x1 = x2;
            		y1 = y2;
            	}
            	// Both x2,y2 and the up event then hold the lifted pointer's position.
            	x2 = (int)event.getX(index);   
            	y2 = (int)event.getY(index);   
                // Returns to 0 when the only extra finger lifts, so moves go back to the
                // single-touch branch.
                m_mode --;   
                renderRunnable.queueEvent(new TouchUpEvent(event.getPointerId(index), x2, y2)); 
            	break;
            }
            default:
            	break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (DEBUG) Log.d(TAG, "pre surfaceCreated()...");
        // Create new render runnable thread
        renderRunnable = new RenderRunnable();
		// Fresh semaphores for each surface, so permits left from an earlier surface cannot
		// release these waits.
		renderThreadStartSemaphore = new Semaphore(0);
		renderThreadDestroySemaphore = new Semaphore(0);
		surfaceReadySemaphore = new Semaphore(0);
		glInitializeSemaphore = new Semaphore(0);
		// The new surface's first size, even one equal to the last, is its first usable callback.
		surfaceWidth = 0;
		surfaceHeight = 0;
        // Start GL Thread
		Thread glThread = new Thread(renderRunnable, "GL_Thread");
		// As a daemon, the GL thread does not keep the process alive.
		glThread.setDaemon(true);
        glThread.start();

        // Wait for the thread to start
        renderThreadStartSemaphore.acquireUninterruptibly();
        // renderThread is now set, so a later destroy() is able to interrupt the thread's waits.
        if (DEBUG) Log.d(TAG, "post surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (DEBUG) Log.d(TAG, "pre surfaceDestroyed()...");
        // After dispose() the system's own call finds the thread gone and the engine destroyed.
        if (renderRunnable != null && renderRunnable.destroyed) {
            return;
        }
        if (renderRunnable != null) {
            // Clears the loop flag and interrupts the thread; the thread then releases EGL and
            // signals renderThreadDestroySemaphore.
            renderRunnable.destroy();
        }

        // Wait for thread to destroy GL resources
        renderThreadDestroySemaphore.acquireUninterruptibly();
        
        if (DEBUG) Log.d(TAG, "post surfaceDestroyed()");
        // Runs on the UI thread, only after the GL thread has finished destroyEGL and stopEngine.
        renderer.destroyEngine();
        if (DEBUG) Log.d(TAG, "renderer surfaceDestroyed()");
    }

	/**
	 * True only while the GL loop is running, from just before its first frame until destroy() or
	 * a StopEvent.
	 */
	public boolean checkReady() {
		if(renderRunnable == null)
			return false;
		else
			return renderRunnable.isReady();
	}

	/**
	 * Runs the full teardown at once with a null holder; the system's later surfaceDestroyed call
	 * then returns early because destroyed is set.
	 */
	public void dispose() {
		if(renderRunnable != null)
        { 
			surfaceDestroyed(null);
        }
	}

	/**
	 * Ends the loop from the GL thread between frames, which also releases EGL and calls
	 * stopEngine; destroyEngine still waits for surfaceDestroyed. Dropped unless the loop is
	 * running.
	 */
	public void stop() {
		if( renderRunnable != null) {
			renderRunnable.queueEvent(new StopEvent());
		}
	}
	

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Zero or negative sizes are ignored and leave the stored size unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        
        if(width != surfaceWidth || height != surfaceHeight) {
        	// Example: the first call at 1080x1920 takes this branch, a later 1920x1080 queues a
        	// ResizeEvent, and a repeated 1920x1080 does nothing.
        	if(surfaceWidth == 0 && surfaceHeight == 0) {
        		surfaceWidth = width;
                surfaceHeight = height;
                // Blocks the UI thread until renderer setup finishes; on EGL failure the GL thread
                // releases this permit too, so the wait still ends.
                glInitializeSemaphore.acquireUninterruptibly();
                if ( DEBUG )
                    Log.d(TAG, "Surface ready: w = " + width + ", h = " + height);

                surfaceReadySemaphore.release();
      		}
        	else
        	{
        		// The fields are written before queueing, so the ResizeEvent reads the new size
        		// when it runs.
        		surfaceWidth = width;
                surfaceHeight = height;
                if ( DEBUG )
                    Log.d(TAG, "Surface resize: w = " + width + ", h = " + height);
                // Resize is handled on the GL thread
                renderRunnable.queueEvent(new ResizeEvent());
        	}
		}
    }
    
    /**
     * Both pause and resume act only while the loop runs; calls before startEngine returns or
     * after destroy() do nothing.
     */
    public void onPause() {
       if(renderRunnable != null) renderRunnable.pause();
    }
    
    public void onResume() {
        if(renderRunnable != null) renderRunnable.resume();
    }
    
    /**
     * GL Thread.
     */
    private class RenderRunnable implements Runnable {
        /**
         * These EGL handles are created in initEGL and released in destroyEGL, both on the GL
         * thread.
         */
        private EGL10 egl;

        private EGLDisplay eglDisplay;

        private EGLContext eglContext;

        private EGLSurface eglSurface;

        /**
         * Also gates queueEvent, pause and resume, so none of them act outside the loop.
         */
        private volatile boolean rendering = false;

        /** Set by destroy() and never cleared, so the GL thread cannot undo it. */
        private volatile boolean destroyed = false;

        /**
         * Serves as the pause flag and also as the monitor for the loop's wait and resume's
         * notify.
         */
        private AtomicBoolean paused = new AtomicBoolean(false);

        /**
         * Guarded by its own monitor: the UI thread appends and the GL thread drains in FIFO order
         * before each frame.
         */
        private ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();

        /**
         * Set when the thread starts so destroy() can interrupt it.
         */
        private Thread renderThread;

        public boolean isReady() {
        	return rendering;
        }
        
        public void stopThread()
        {
        	// Called from a queued event, so the current pass still renders one frame before the
        	// loop exits.
        	this.rendering = false;
        }
        
        @Override
        public void run() {
            renderThread = Thread.currentThread();
			// Released before EGL setup, so surfaceCreated returns while initialization continues
			// on this thread.
			renderThreadStartSemaphore.release();

            if (initEGL()) {
                if (DEBUG) Log.d(TAG_RENDER_RUNNABLE, "EGL initialized");

                if (renderer != null) renderer.init();
                // The display and surface are passed only after the context is current on this
                // thread.
                renderer.initGL(eglDisplay,eglSurface);
                renderer.setupGL();

    			//释放glInitializeSemaphore 信号量；surfaceChanged() 中可以继续运行
    			glInitializeSemaphore.release();
                
                try {
        			//让此渲染线程等待直到surfaceReadySemaphore信号可用
					//surfaceReadySemaphore 信号量在 surfaceChanged()响应中发出
                    surfaceReadySemaphore.acquire();
                    if (DEBUG) Log.d(TAG_RENDER_RUNNABLE, "Surface ready. Resizing GL scene then entering main loop...");
                    // Uses the size that surfaceChanged stored before releasing the semaphore.
                    if (renderer != null) renderer.resize(surfaceWidth, surfaceHeight);
                } catch (InterruptedException e) {
                    // Only destroy() interrupts this wait; EGL is released and the destroy
                    // semaphore signaled so surfaceDestroyed can continue, and the engine, never
                    // started, is not stopped.
                    if (DEBUG) Log.d(TAG_RENDER_RUNNABLE, "GL Thread interrupted on waiting for surface ready");
                    destroyEGL();
					renderThreadDestroySemaphore.release();
                    return;
                }

                if (renderer != null) {
                	if (DEBUG) Log.d(TAG_RENDER_RUNNABLE, " GL scene then entering Engine...");
                	renderer.startEngine();
        			}
                
         
                // Events queued before this point were dropped by queueEvent. A destroy() while
                // startEngine ran has cleared the flag already, so it is cleared again here.
                rendering = true;
                if (destroyed) rendering = false;
                // Each pass waits while paused, runs all queued events, then renders one frame.
                while (rendering) {
                    // While paused, the loop waits until resume() notifies or destroy() interrupts.
                    synchronized (paused) {
                        while (paused.get() && rendering) {
                            try {
                                paused.wait();
                            } catch (InterruptedException ie) {
                                // destroy() has cleared rendering, which ends the wait.
                            }
                        }
                    }
                    // Events run while the queue lock is held, so a queueEvent call from the UI
                    // thread blocks until draining finishes.
                    synchronized(eventQueue) {
	                	while (eventQueue.size() > 0) {
	                		eventQueue.remove(0).run();
                		}
                  }

                    if (renderer != null) renderer.render();
                }
              
                // destroyEGL calls pauseEngine while the context is still bound; stopEngine runs
                // after EGL is released.
                destroyEGL();
                if (renderer != null) renderer.stopEngine();

				renderThreadDestroySemaphore.release();
                if (DEBUG) Log.d(TAG_RENDER_RUNNABLE, "GL Thread exiting...");
            } else {
                Log.e(TAG_RENDER_RUNNABLE, "initEGL() failed. GL Thread exiting...");

				// Releasing both waits keeps surfaceChanged and surfaceDestroyed from blocking;
				// rendering never becomes true, so every later event is dropped.
				glInitializeSemaphore.release();
				renderThreadDestroySemaphore.release();
            }
        }

        public void queueEvent(Runnable event) {
            // Events are dropped, not kept, while the loop is not running.
            if (rendering) {
                synchronized(eventQueue) {
                    eventQueue.add(event);
                }
            }
        }

        public void resume() {
            if (rendering) {
                synchronized (paused) {
                    if (paused.get()) {
                        paused.set(false);
                        // Wakes the loop waiting on paused.
                        paused.notifyAll();
                    }
                }
            }
        }
        
        public void pause() {
            if (rendering) {
                synchronized (paused) {
                    if (!paused.get()) {
						// Only sets the flag; the loop parks at the top of its next pass, so a
						// frame in progress still finishes.
						paused.set(true);
                    }
                }
            }
        }

        public void destroy() {               	
            // The flag is cleared before interrupting, so an interrupted wait rechecks rendering
            // and exits; both fields are volatile so the GL thread sees the writes.
            destroyed = true;
            rendering = false;
			// Interrupt render thread from waiting
			if (renderThread != null) {
				renderThread.interrupt();
			}
        }

        /**
         * Gets and initializes the default display, picks one config with 8-bit color and a 16-bit
         * depth buffer for window surfaces, creates a context and a surface on this view's holder,
         * and binds them to this thread; any failure releases what was made and returns false.
         */
        private boolean initEGL() {
            egl = (EGL10) EGLContext.getEGL();
            
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (EGL10.EGL_NO_DISPLAY == eglDisplay) {
                Log.e(TAG_RENDER_RUNNABLE, "eglGetDisplay() failed");
                destroyEGL();
                return false;
            }

            int[] version = new int[2];
            if (egl.eglInitialize(eglDisplay, version)) {
                if (DEBUG) Log.d(TAG_RENDER_RUNNABLE, "EGL version = " + version[0] + "." + version[1]);
            } else {
                Log.e(TAG_RENDER_RUNNABLE, "eglInitialize() failed");
                destroyEGL();
                return false;
            }

            int[] attributes = {
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };
            
         
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only one matching config is requested; a count of 0 means none matched.
            if (egl.eglChooseConfig(eglDisplay, attributes, configs, 1, count) && count[0] > 0) {
                EGLConfig eglConfig = configs[0];

                // No shared context and no attribute list, so EGL's default client version
                // applies.
                eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
                if (EGL10.EGL_NO_CONTEXT == eglContext) {
                    Log.e(TAG_RENDER_RUNNABLE, "eglCreateContext() failed");
                    destroyEGL();
                    return false;
                }
          
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, getHolder(), null);
                if (EGL10.EGL_NO_SURFACE == eglSurface) {
                    Log.e(TAG_RENDER_RUNNABLE, "eglCreateWindowSurface() failed");
                    destroyEGL();
                    return false;
                }

                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    Log.e(TAG_RENDER_RUNNABLE, "eglMakeCurrent() failed");
                    destroyEGL();
                    return false;
                }
            } else {
                Log.e(TAG_RENDER_RUNNABLE, "eglChooseConfig() failed");
                destroyEGL();
                return false;
            }

            return true;
        }

        private void destroyEGL() {
            // Handles partial setup: each handle is released only if it was created, and the
            // context is unbound before the surface and context are destroyed and the display
            // terminated.
            if (egl != null) {
            	if (renderer != null) renderer.pauseEngine();
                if (eglDisplay != null && EGL10.EGL_NO_DISPLAY != eglDisplay) {
                    egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                 
                    if (eglSurface != null && EGL10.EGL_NO_SURFACE != eglSurface) {
                        egl.eglDestroySurface(eglDisplay, eglSurface);
                        eglSurface = null;
                    }
                    if (eglContext != null && EGL10.EGL_NO_CONTEXT != eglContext) {
                        egl.eglDestroyContext(eglDisplay, eglContext);
                        eglContext = null;
                    }
                    egl.eglTerminate(eglDisplay);
                    eglDisplay = null;
                }
                // A null egl makes any later call a no-op.
                egl = null;
            }
        }
    }

    /**
     * Runs on the GL thread, so the loop flag is cleared between events rather than mid-frame.
     */
    private class StopEvent implements Runnable {
        @Override
        public void run() {
            if (renderRunnable != null) {
                renderRunnable.stopThread();
            }
        }
    }    
    
    private class ResizeEvent implements Runnable {
        @Override
        public void run() {
            // Reads the shared size fields when it runs, so several queued resizes all apply the
            // latest size.
            if (renderer != null) renderer.resize(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Touch events capture coordinates on the UI thread and deliver them to the renderer on the GL
     * thread.
     */
    private class TouchDownEvent implements Runnable {
        private int touchid;
        private int x;
        private int y;
        
        public TouchDownEvent(int touchid, int x, int y) {
        	this.touchid=touchid;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            renderer.onTouchDown(touchid, x, y);
        }
    }
    
    private class TouchUpEvent implements Runnable {
    	private int touchid;
        private int x;
        private int y;
        
        public TouchUpEvent(int touchid, int x, int y) {
        	this.touchid=touchid;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            renderer.onTouchUp( touchid, x,  y);
        }
    }
    
    private class TouchMoveEvent implements Runnable {
    	private int touchid;
        private int x;
        private int y;
        
        public TouchMoveEvent(int touchid, int x, int y) {
        	this.touchid=touchid;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            renderer.onTouchMove( touchid, x,  y);
        }
    }
}
