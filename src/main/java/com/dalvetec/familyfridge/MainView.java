/*
 * A SurfaceView whose own render thread paces frames, locks the surface canvas and calls onDraw,
 * which replays queued touches and then has GraphicsRenderer draw the frame. Touch down goes to
 * the renderer at once on the UI thread, while up and move events are copied into touchEvents and
 * replayed later on the render thread, so the renderer sees them where it draws. resume builds the
 * thread but starts it only once a surface exists, or surfaceCreated starts it later. pause and
 * surfaceDestroyed stop the thread and wait for it.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.LinkedList;
import java.util.List;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private RenderThread renderer;
    private GraphicsRenderer mRenderer;
    /**
     * draw gates the render loop without ending it; drawing is true only while a canvas is locked,
     * drawn and posted.
     */
    public boolean draw = true, drawing;
    private boolean hasSurface;
    int w, h;
    /**
     * Filled by onTouchEvent on the UI thread and drained by onDraw on the render thread, so both
     * sides lock on this list.
     */
    List<MotionEvent> touchEvents = new LinkedList<MotionEvent>();
    private Context context;

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRenderer = new GraphicsRenderer(context, this);
        // install the SurfaceHolder callback
        mHolder = getHolder();
        mHolder.addCallback(this);
        setFocusable(true);
        hasSurface = false;
        updateFromPreferences();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = super.getWidth();
        h = super.getHeight();
        res = getResources();
    }

    public void resume() {
        // A new thread is built each time, because pause drops the old one and a Thread object
        // cannot be started twice.
        if (renderer == null) {
            renderer = new RenderThread();
            if (hasSurface) {
                renderer.start();
            }
        }
        updateFromPreferences();

    }

    public void pause() {
        if (renderer != null) {
            // Blocks until the loop finishes its current frame and exits, so it must run on a
            // thread other than the render thread.
            renderer.requestExitAndWait();
            renderer = null;
        }
    }

    public void prepareAll() {
    }

    public Bundle saveState(Bundle map) {
        synchronized (mHolder) {
        }
        return map;
    }

    public synchronized void restoreState(Bundle map) {
        synchronized (mHolder) {
        }
        // Outside mHolder's monitor, which the render thread takes for each frame it finishes.
        pause();
    }

    public void changeMode(int i) {
    }

    @Override
    public void onDraw(Canvas c) {
        // Queued events replay in arrival order before the frame is drawn, and the queue is
        // cleared so none replays twice.
        synchronized (touchEvents) {
            for (MotionEvent e : touchEvents) {
                parseTouchEvent(e);
            }
            touchEvents.clear();
        }
        // Frames draw under mHolder's monitor, the same lock saveState takes.
        synchronized (mHolder) {
            mRenderer.onDrawFrame(c);
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        synchronized (touchEvents) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Down bypasses the queue, so it can reach the renderer before earlier moves
                    // still waiting in touchEvents.
                    mRenderer.onDown((int) x, (int) y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // A copy, since the framework recycles the event after this call returns.
                    touchEvents.add(MotionEvent.obtain(event));
                    break;
            }

            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }

    public void parseTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mRenderer.onUp();
                break;
            case MotionEvent.ACTION_MOVE:
                mRenderer.onMove((int) x, (int) y);
                break;
        }
    }

    class RenderThread extends Thread {

        /**
         * Used below as a minimum number of milliseconds between frames: 25 ms, about 40 frames a
         * second.
         */
        private final float FPS = 25f;
        private final float SLEEP_RANGE = 20f;
        private int frameDelta;
        private long last = 0, time = 0;
        private volatile boolean done = false;

        public RenderThread() {
        }

        @Override
        public void run() {
            while (!done) {
                if (draw) {
                    time = System.currentTimeMillis();
                    // The first frame, or a clock that went backwards, restarts timing from now,
                    // so frameDelta never goes negative.
                    if (last == 0 || last > time) last = time;
                    frameDelta = (int) (time - last);
                    // For example, with last=1000 and time=1003 the loop sleeps in 5 ms steps
                    // until at least 1020, then spins until 1025 or later.
                    while (frameDelta < SLEEP_RANGE) {
                        try {
                            RenderThread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time = System.currentTimeMillis();
                        frameDelta = (int) (time - last);
                    }
                    while (frameDelta < FPS) {
                        time = System.currentTimeMillis();
                        frameDelta = (int) (time - last);
                    }
                    // The next frame's gap is measured from this frame's start.
                    last = time;

                    drawing = true;
                    Canvas c = mHolder.lockCanvas();
                    onDraw(c);
                    mHolder.unlockCanvasAndPost(c);
                    drawing = false;
                }
            }
        }

        public void requestExitAndWait() {
            // don't call this from RenderThread thread or it is a guaranteed
            // deadlock!
            done = true;
            // done is volatile, so the loop sees it on its next pass and the join returns after
            // that frame.
            try {
                join();
            } catch (InterruptedException ex) {
            }
        }

        public void onWindowResize(int w, int h) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderer != null) {
            renderer.onWindowResize(width, height);
        }
        if (mRenderer != null) {
            mRenderer.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (renderer != null) {
            if (!renderer.isAlive()) {
                renderer.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread is stopped here, before the surface it draws on goes away.
        hasSurface = false;
        pause();
    }

    public void updateFromPreferences() {
        Context context = getContext();
        // prefs is loaded again on every resume, so changes made in the settings screen are picked
        // up.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void reset() {

    }
    private SharedPreferences prefs;
    
    /**
     * This initializer runs during construction, and onMeasure sets the field again.
     */
    private Resources res = getResources();
        
    public void destroyAll() {
        System.runFinalization();
        System.gc();
    }
}
