/*
 * Wraps a SurfaceView so callers can lock and post its canvas through the holder captured at
 * construction. The view registers itself as the holder's callback, but all three callbacks are
 * empty, so surface lifecycle events trigger nothing here.
 */
package com.selvevo.VideoOffice.Network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class SurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder 			m_pHolder = null;
    public Surface 					m_ViewSurface = null;

    public SurfaceViewEx(Context context) {
        super(context);
        m_pHolder = getHolder();
        m_pHolder.addCallback(this);
    }

    public Canvas lockCanvas(Rect pRect) {
        Canvas canv = null;
        try {
            // Any exception from locking is swallowed and comes back as a null canvas, so callers
            // must check for null before drawing or posting.
            canv = m_pHolder.lockCanvas(pRect);
        } catch (Exception e) {
        }
        return canv;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void unlockCanvasAndPost(Canvas canvas) {
        if (m_pHolder != null)
            m_pHolder.unlockCanvasAndPost(canvas);
    }
}
