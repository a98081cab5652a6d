/*
 * Hosts the GL surface and routes input and lifecycle events to HundredRenderer, which must be
 * assigned to m_cRenderer before any event arrives. Back presses are queued onto the GL thread,
 * while touches are forwarded directly.
 */
package com.obvovel.Games101;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HundredView extends GLSurfaceView {
    public int m_iScreenWidth;
    public HundredRenderer m_cRenderer;

    public HundredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_cRenderer.processTouch(event.getAction(), event.getX(),
                event.getY());
        Log.d("ADSystem", event.getAction() + ":" + event.getX() + " x " + event.getY());

        return true;
    }

    public void onBackButton() {
        // Queuing sets the flag on the render thread, where the next frame reads and clears it.
        queueEvent(new Runnable() {
            public void run() {
                m_cRenderer.processBackButton();
            }
        });
    }

    void onPause_() {
        // The engine and sound are paused before the GL thread is paused.
        m_cRenderer.processPause();
        HundredRenderer.m_cSoundManager.onPause();
        super.onPause();
    }

    void onResume_() {
        super.onResume();
    }
}
