/*
 * Runs a worker thread that owns an offscreen OpenGL ES 2 context and executes posted Runnables on
 * it through an Android Looper. run() makes the EGL14 context current and prepares the looper.
 * Under the object lock it then creates the Handler, moves every task queued by post() onto it and
 * sets the ready flag; once Looper.loop() returns it tears the context down. post() takes the same
 * lock, so each task goes either to the early queue or to the Handler, and all run on this thread
 * with the context current. The EGL10 helpers build and release an equivalent context through the
 * older API.
 */
package com.tencent.av.extra.effect.process;

import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLContextThread extends Thread {
  private static final String TAG = "GLContextThread";
  
  /**
   * Created inside run() on this thread, so it is bound to the looper that Looper.prepare() set up
   * there.
   */
  private Handler mHandler;
  
  /**
   * Set only after the early queue has been drained; read and written under the object lock.
   */
  private boolean mIsLooperPrepared = false;
  
  private EGL10 mEGL10 = null;
  
  private EGLDisplay mEGL10Display = null;
  
  private EGLSurface mEGL10Surface = null;
  
  private EGLContext mEGL10Context = null;
  
  private android.opengl.EGLDisplay mEGL14Display = null;
  
  private android.opengl.EGLSurface mEGL14Surface = null;
  
  private android.opengl.EGLContext mEGL14Context = null;
  
  /**
   * Holds tasks posted before the Handler exists, in arrival order; run() empties it once.
   */
  private ConcurrentLinkedQueue<Runnable> mBeforeLoopEventQueue = new ConcurrentLinkedQueue<Runnable>();
  
  public GLContextThread() {
    this.mIsLooperPrepared = false;
  }
  
  /**
   * Builds a context with the EGL10 API. It picks one config with an RGB colour buffer, level 0
   * and pbuffer support, creates a 64x64 pbuffer surface, asks for client version 2 and makes the
   * pair current on the calling thread. The pbuffer lets the context be current without a window.
   */
  private void createEGL10Context() {
    this.mEGL10 = (EGL10)EGLContext.getEGL();
    this.mEGL10Display = this.mEGL10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    this.mEGL10.eglInitialize(this.mEGL10Display, version);
    int[] configSpec = { EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    this.mEGL10.eglChooseConfig(this.mEGL10Display, configSpec, configs, 1, numConfigs);
    // A missing config is only logged; configs[0] is then null and is passed on unchanged.
    if (numConfigs[0] == 0)
      Log.e(TAG, "TROUBLE! No config found."); 
    EGLConfig config = configs[0];
    int[] surfAttr = { EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE };
    this.mEGL10Surface = this.mEGL10.eglCreatePbufferSurface(this.mEGL10Display, config, surfAttr);
    int[] contextAttr = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
    this.mEGL10Context = this.mEGL10.eglCreateContext(this.mEGL10Display, config, EGL10.EGL_NO_CONTEXT, contextAttr);
    this.mEGL10.eglMakeCurrent(this.mEGL10Display, this.mEGL10Surface, this.mEGL10Surface, this.mEGL10Context);
  }
  
  /**
   * Same steps as the EGL10 variant through android.opengl.EGL14, and it also requires an
   * ES2-renderable config. run() calls this before the looper starts, so the context is current
   * for every posted task.
   */
  private void createEGL14Context() {
    this.mEGL14Display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    // Major and minor version are written into the two slots of one array, at offsets 0 and 1.
    EGL14.eglInitialize(this.mEGL14Display, version, 0, version, 1);
    int[] configSpec = { EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER, EGL14.EGL_LEVEL, 0, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
    android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
    int[] numConfigs = new int[1];
    EGL14.eglChooseConfig(this.mEGL14Display, configSpec, 0, configs, 0, 1, numConfigs, 0);
    if (numConfigs[0] == 0)
      Log.e(TAG, "TROUBLE! No config found."); 
    android.opengl.EGLConfig config = configs[0];
    int[] surfAttr = { EGL14.EGL_WIDTH, 64, EGL14.EGL_HEIGHT, 64, EGL14.EGL_NONE };
    this.mEGL14Surface = EGL14.eglCreatePbufferSurface(this.mEGL14Display, config, surfAttr, 0);
    int[] contextAttr = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
    this.mEGL14Context = EGL14.eglCreateContext(this.mEGL14Display, config, EGL14.EGL_NO_CONTEXT, contextAttr, 0);
    EGL14.eglMakeCurrent(this.mEGL14Display, this.mEGL14Surface, this.mEGL14Surface, this.mEGL14Context);
  }
  
  /**
   * Releases only when every handle was created. It unbinds the context first so it can be
   * destroyed, then frees the surface and context and terminates the display.
   */
  private void destroyEGL10Context() {
    if (this.mEGL10 != null && this.mEGL10Display != null && this.mEGL10Surface != null && this.mEGL10Context != null) {
      this.mEGL10.eglMakeCurrent(this.mEGL10Display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      this.mEGL10.eglDestroySurface(this.mEGL10Display, this.mEGL10Surface);
      this.mEGL10.eglDestroyContext(this.mEGL10Display, this.mEGL10Context);
      this.mEGL10.eglTerminate(this.mEGL10Display);
    } 
  }
  
  private void destroyEGL14Context() {
    if (this.mEGL14Display != null && this.mEGL14Surface != null && this.mEGL14Context != null) {
      EGL14.eglMakeCurrent(this.mEGL14Display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
      EGL14.eglDestroySurface(this.mEGL14Display, this.mEGL14Surface);
      EGL14.eglDestroyContext(this.mEGL14Display, this.mEGL14Context);
      EGL14.eglTerminate(this.mEGL14Display);
    } 
  }
  
  public synchronized void post(Runnable runnable) {
    if (this.mIsLooperPrepared && this.mHandler != null) {
      this.mHandler.post(runnable);
    } else if (this.mBeforeLoopEventQueue != null) {
      this.mBeforeLoopEventQueue.offer(runnable);
    } 
  }
  
  /**
   * Before the looper is ready the delay is not kept: the task is queued and later posted with no
   * delay.
   */
  public synchronized void post(Runnable runnable, long delayMillis) {
    if (this.mIsLooperPrepared && this.mHandler != null) {
      this.mHandler.postDelayed(runnable, delayMillis);
    } else if (this.mBeforeLoopEventQueue != null) {
      this.mBeforeLoopEventQueue.offer(runnable);
    } 
  }
  
  /**
   * Looper.myLooper() returns the calling thread's looper, so this stops this thread's loop only
   * when it runs on this thread, for example inside a posted task.
   */
  public void quit() {
    if (Looper.myLooper() != null)
      Looper.myLooper().quit(); 
  }
  
  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    createEGL14Context();
    Looper.prepare();
    // Moves queued tasks to the Handler in FIFO order, before the flag is set, so they run ahead
    // of tasks posted directly afterwards. post() holds the same lock, so no task is queued after
    // the drain.
    synchronized (this) {
      this.mHandler = new Handler();
      while (!this.mBeforeLoopEventQueue.isEmpty()) {
        Runnable runnable = this.mBeforeLoopEventQueue.poll();
        this.mHandler.post(runnable);
      } 
      this.mIsLooperPrepared = true;
    }
    // Blocks here processing tasks until the looper is quit.
    Looper.loop();
    // Runs after the loop ends, still on the thread that owns the context.
    destroyEGL14Context();
  }
}
