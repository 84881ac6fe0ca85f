/*
 * Shows the desktop bitmap through an image matrix that starts at fit-to-view scale. Pinch and
 * drag from the detector change the matrix, and ApplyMatrix then clamps it to the view's edges. A
 * bitmap of a new size, or a change in view size, resets the matrix. The remote cursor is kept in
 * desktop pixels and mapped through the same matrix when drawn. Its coordinates are volatile so
 * another thread can set them, and postInvalidate asks for a redraw.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selvevo.VideoOffice.Common.UI.DefaultScaleDragGestureDetector;

/**
 * Shows the shared desktop through its image matrix: pinch to zoom and drag to pan through
 * DSScaleDragGestureDetector, which in capture mode also turns touches into remote mouse messages.
 * The remote cursor is drawn over the image.
 */
public class DSImageView extends ImageView {
	private static final float MAX_ZOOM = 4.0f;

	private final Matrix m_Matrix = new Matrix();
	private final float[] m_fPoint = new float[2];
	private DSScaleDragGestureDetector m_DSDetector = null;

	/**
	 * Scale at which the whole image fits the view; pinch zoom is kept between this and MAX_ZOOM
	 * times it.
	 */
	private float m_fFitScale = 1.0f;
	private int m_nPointerCount = 0;
	private int m_nImageWidth = 0;
	private int m_nImageHeight = 0;

	private volatile boolean m_bCaptureMode = false;
	private boolean m_bCaptureModeDrag = false;
	private volatile int m_nCursorX = -1;
	private volatile int m_nCursorY = -1;
	private Path m_CursorPath = null;
	private Paint m_CursorFill = null;
	private Paint m_CursorStroke = null;

	public DSImageView(Context context) {
		super(context);
		Init(context);
	}

	public DSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		setScaleType(ScaleType.MATRIX);
		m_DSDetector = new DSScaleDragGestureDetector(context, this);
		m_DSDetector.setOnScaleDragListener(new DefaultScaleDragGestureDetector.OnScaleDragListener() {
			@Override
			public void onDrag(float dx, float dy) {
				// In capture mode one finger drives the remote mouse; two fingers still pan
				if (m_bCaptureMode && m_nPointerCount < 2)
					return;
				m_Matrix.postTranslate(dx, dy);
				ApplyMatrix();
			}

			@Override
			public void onScale(float fFactor, float fFocusX, float fFocusY) {
				float fScale = GetScale();
				// Clamps the resulting total scale, not the step. With fit 0.5, current 1.8 and
				// factor 1.2 the total 2.16 is capped at 2.0, so the applied factor is 2.0 / 1.8 ≈
				// 1.11.
				fFactor = Math.max(m_fFitScale, Math.min(m_fFitScale * MAX_ZOOM, fScale * fFactor)) / fScale;
				m_Matrix.postScale(fFactor, fFactor, fFocusX, fFocusY);
				ApplyMatrix();
			}

			// Taps are turned into mouse clicks by DSScaleDragGestureDetector itself
			@Override
			public void onSingleTab(float x, float y) {
			}

			@Override
			public void onDoubleTab(float x, float y) {
			}
		});

		// The cursor shape is built in dp with its tip at (0, 0), so the tip lands on the mapped
		// cursor point and its size does not change with zoom.
		float fDensity = context.getResources().getDisplayMetrics().density;
		m_CursorPath = new Path();
		m_CursorPath.moveTo(0, 0);
		m_CursorPath.lineTo(0, 17 * fDensity);
		m_CursorPath.lineTo(4 * fDensity, 13 * fDensity);
		m_CursorPath.lineTo(7 * fDensity, 20 * fDensity);
		m_CursorPath.lineTo(10 * fDensity, 19 * fDensity);
		m_CursorPath.lineTo(7 * fDensity, 12 * fDensity);
		m_CursorPath.lineTo(12 * fDensity, 12 * fDensity);
		m_CursorPath.close();
		m_CursorFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_CursorFill.setColor(Color.WHITE);
		m_CursorStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_CursorStroke.setStyle(Paint.Style.STROKE);
		m_CursorStroke.setStrokeWidth(fDensity);
		m_CursorStroke.setColor(Color.BLACK);
	}

	/** Shows the desktop bitmap; the view is fitted again when its size changed. */
	public void SetImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
		int nWidth = bitmap != null ? bitmap.getWidth() : 0;
		int nHeight = bitmap != null ? bitmap.getHeight() : 0;
		// Same-size frames keep the user's zoom and pan, and only a size change refits the view.
		if (nWidth != m_nImageWidth || nHeight != m_nImageHeight) {
			m_nImageWidth = nWidth;
			m_nImageHeight = nHeight;
			ResetMatrix();
		}
	}

	public Bitmap GetImageBitmap() {
		Drawable drawable = getDrawable();
		return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Remote cursor in desktop pixels; may be called from any thread. */
	public void SetCursor(int nX, int nY) {
		m_nCursorX = nX;
		m_nCursorY = nY;
		postInvalidate();
	}

	public void setCaptureMode(boolean bCaptureMode) {
		m_bCaptureMode = bCaptureMode;
		if (!bCaptureMode)
			setCaptureModeDrag(false);
		postInvalidate();
	}

	public boolean isCaptureMode() {
		return m_bCaptureMode;
	}

	/** A long press in capture mode holds the remote mouse button down until the finger lifts. */
	public void setCaptureModeDrag(boolean bDrag) {
		if (bDrag && !m_bCaptureModeDrag)
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		m_bCaptureModeDrag = bDrag;
		m_CursorFill.setColor(bDrag ? Color.RED : Color.WHITE);
		invalidate();
	}

	private float GetScale() {
		float[] values = new float[9];
		m_Matrix.getValues(values);
		// The matrix only ever gets uniform scales and translations, so the X scale entry is the
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private void ResetMatrix() {
		m_Matrix.reset();
		// Before layout the view size is zero, so the matrix stays identity and onSizeChanged fits
		// it later.
		if (m_nImageWidth > 0 && m_nImageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
			m_fFitScale = Math.min((float) getWidth() / m_nImageWidth, (float) getHeight() / m_nImageHeight);
			m_Matrix.postScale(m_fFitScale, m_fFitScale);
		}
		ApplyMatrix();
	}

	// Keeps the image inside the view: centred when smaller, edges clamped when larger
	private void ApplyMatrix() {
		RectF rect = new RectF(0, 0, m_nImageWidth, m_nImageHeight);
		m_Matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// A narrower image is centred. A wider one cannot show a gap: for a view 1000 wide, an
		// 800-wide image at left 50 moves by +50, and a 2000-wide image at left 100 moves by -100.
		if (rect.width() <= getWidth())
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < getWidth())
			dx = getWidth() - rect.right;
		if (rect.height() <= getHeight())
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < getHeight())
			dy = getHeight() - rect.bottom;
		m_Matrix.postTranslate(dx, dy);
		setImageMatrix(m_Matrix);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ResetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored before the detector runs so onDrag can tell one finger from two in the same
		// event.
		m_nPointerCount = event.getPointerCount();
		m_DSDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The socket thread recycles the desktop bitmap when the desktop size changes
		Bitmap bitmap = GetImageBitmap();
		// Drawing a recycled bitmap throws, so nothing is drawn until a live one is set.
		if (bitmap == null || bitmap.isRecycled())
			return;
		super.onDraw(canvas);

		// A negative coordinate hides the cursor.
		if (m_nCursorX < 0 || m_nCursorY < 0)
			return;
		m_fPoint[0] = m_nCursorX;
		m_fPoint[1] = m_nCursorY;
		// Maps the desktop pixel through the current zoom and pan to a view position.
		m_Matrix.mapPoints(m_fPoint);
		canvas.save();
		canvas.translate(m_fPoint[0], m_fPoint[1]);
		canvas.drawPath(m_CursorPath, m_CursorFill);
		canvas.drawPath(m_CursorPath, m_CursorStroke);
		canvas.restore();
	}
}
