/*
 * Draws one circular colour button with a grey rim. When the swatch is the current colour, it also
 * draws a check mark in a colour that contrasts with the fill. A click passes the swatch colour to
 * the listener, which is ColorPickerDialog in the picker.
 */
package com.selvevo.VideoOffice.UI.ColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * One round colour swatch of the picker; the current colour carries a check mark. A tap reports
 * the swatch's colour to the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener
{
	public interface OnColorSelectedListener
	{
		public void onColorSelected(int color);
	}

	private int						m_nColor;
	private boolean					m_bChecked;
	private OnColorSelectedListener	m_Listener;
	private final Paint				m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path				m_CheckPath = new Path();

	public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener)
	{
		super(context);
		m_nColor = color;
		m_bChecked = checked;
		m_Listener = listener;
		setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Two pixels in from the edge, so the 2 px rim stays inside the view.
		float r = Math.min(cx, cy) - 2;

		// Style is set on every draw because the shared Paint is left in STROKE by the previous
		// draw.
		m_Paint.setStyle(Paint.Style.FILL);
		m_Paint.setColor(m_nColor);
		canvas.drawCircle(cx, cy, r, m_Paint);

		// A thin grey rim keeps white visible on the white popup.
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(2);
		m_Paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, r, m_Paint);

		if (m_bChecked)
		{
			// Weighted brightness from 0 to 255 picks the check colour. Yellow gives (255*299 +
			// 255*587) / 1000 = 225, which is over 160, so the check is black; pure blue gives 29,
			// so the check is white.
			int nLuma = (Color.red(m_nColor) * 299 + Color.green(m_nColor) * 587 + Color.blue(m_nColor) * 114) / 1000;
			m_Paint.setColor(nLuma > 160 ? Color.BLACK : Color.WHITE);
			m_Paint.setStrokeWidth(r / 5);
			m_Paint.setStrokeCap(Paint.Cap.ROUND);
			m_CheckPath.reset();
			// The check points are fractions of r, so the mark scales with both the 36 dp and the
			// 48 dp swatches.
			m_CheckPath.moveTo(cx - r * 0.45f, cy);
			m_CheckPath.lineTo(cx - r * 0.1f, cy + r * 0.35f);
			m_CheckPath.lineTo(cx + r * 0.45f, cy - r * 0.3f);
			canvas.drawPath(m_CheckPath, m_Paint);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (m_Listener != null)
			m_Listener.onColorSelected(m_nColor);
	}
}
