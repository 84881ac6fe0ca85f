/*
 * Shows a small popup of colour swatches below a ColorCheckBox and hands the chosen colour back
 * through one listener. OpenDialog builds a GridLayout of ColorPickerSwatch views sized to the
 * screen, measures it to centre it under the anchor, and shows it in an undimmed, non-focusable
 * dialog. A swatch tap, Back or cancel all go through onColorSelected, which closes the popup
 * before calling the listener. CloseDialog may also let the whiteboard toolbar auto-hide again.
 */
package com.selvevo.VideoOffice.UI.ColorPicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.Dialog.DialogBase;
import com.selvevo.VideoOffice.Whiteboard.ColorCheckBox;

/**
 * Popup under the whiteboard colour button with a grid of pen colours (ARGB). Picking one reports
 * it and closes; cancelling reports the colour it was opened with, so the toolbar returns to the
 * current pen.
 */
public class ColorPickerDialog extends DialogBase implements ColorPickerSwatch.OnColorSelectedListener
{
	private static final int[] COLORS = {
		0xFF000000, 0xFF808080, 0xFFC0C0C0, 0xFFFFFFFF, 0xFF804000, 0xFFFF80C0, 0xFF800080, 0xFFFF00FF,
		0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00C000, 0xFF006000, 0xFF00FFFF, 0xFF0000FF, 0xFF000080 };
	/**
	 * Upper bound on the column count; fewer columns are used when the screen is too narrow for
	 * eight swatches.
	 */
	private static final int COLUMNS = 8;

	private ColorCheckBox								m_Anchor = null;
	private ColorPickerSwatch.OnColorSelectedListener	m_Listener = null;
	private int											m_nSelectedColor = Color.BLACK;
	/**
	 * True from show until close. onColorSelected checks it so the listener is called at most once
	 * per opening.
	 */
	private boolean										m_bIsOpen = false;

	public ColorPickerDialog(ColorCheckBox anchor, ColorPickerSwatch.OnColorSelectedListener listener)
	{
		m_Anchor = anchor;
		m_Listener = listener;
	}

	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	public void CloseDialog(boolean bShowToolbarImmediately)
	{
		// Does nothing when no popup is shown, including on a second call.
		if (m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;

			// While the toolbar may auto-hide, the hide is scheduled again 2000 ms later.
			if (!Global.g_bShowToolbarAlways && bShowToolbarImmediately && Global.g_pWhiteboardMain != null)
			{
				// Pending hide messages are removed first so only the newly scheduled one remains.
				Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
				Global.g_pWhiteboardMain.m_hHideToolbar.sendEmptyMessageDelayed(0, 2000);
			}
		}
	}

	/**
	 * nSelectedColor gets the check mark; bHoldToolbar keeps the whiteboard toolbar shown while the
	 * popup is open; nSize 1 gives large (48 dp) swatches, otherwise small (36 dp).
	 */
	@SuppressLint("RtlHardcoded")
	public void OpenDialog(int nSelectedColor, boolean bHoldToolbar, int nSize)
	{
		// A call while the popup is shown is ignored, and the popup keeps its first colour.
		if (m_PopupDialog != null)	return;
		m_nSelectedColor = nSelectedColor;

		// Shows the toolbar now and cancels its pending hide, so the toolbar stays up while the
		// popup is open. Closing with CloseDialog(true) schedules the hide again.
		if (bHoldToolbar && !Global.g_bShowToolbarAlways && Global.g_pWhiteboardMain != null)
		{
			Global.g_pWhiteboardMain.ShowToolbarImmediately();
			Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
		}

		int nSwatch = Utility.dipToPixels(nSize == 1 ? 48 : 36);
		int nMargin = Utility.dipToPixels(3);
		GridLayout grid = new GridLayout(m_Anchor.getContext());
		// Counts the columns that fit across the screen: each swatch takes its width plus two
		// margins, after the grid's padding. With 72 px swatches, 4 px margins and a 600 px screen
		// that gives (600 - 16) / 80 = 7 columns, so the 16 colours take three rows. Wide screens
		// are capped at 8 columns and very narrow ones kept at 1.
		int nFit = (m_Anchor.getResources().getDisplayMetrics().widthPixels - nMargin * 4) / (nSwatch + nMargin * 2);
		grid.setColumnCount(Math.max(1, Math.min(COLUMNS, nFit)));	// 좁은 화면에서는 줄을 늘린다
		grid.setPadding(nMargin * 2, nMargin * 2, nMargin * 2, nMargin * 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(Utility.dipToPixels(6));
		bg.setStroke(1, Color.GRAY);
		grid.setBackground(bg);
		for (int color : COLORS)
		{
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = nSwatch;
			lp.height = nSwatch;
			lp.setMargins(nMargin, nMargin, nMargin, nMargin);
			// Alpha is forced to full on both sides, so a current colour with any alpha, e.g.
			// 0x80FF0000, still checks the opaque 0xFFFF0000 swatch.
			grid.addView(new ColorPickerSwatch(m_Anchor.getContext(), color, (color | 0xFF000000) == (nSelectedColor | 0xFF000000), this), lp);
		}
		m_PopupWindowView = grid;

		// Horizontal offset that centres the popup under the anchor
		int nOffsetX = 0;
		try {
			grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Measured with no limits before showing, to get the grid's natural width for
			// centring.
			grid.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// For example, a 640 px grid under an 80 px anchor gives an offset of 280.
			nOffsetX = (grid.getMeasuredWidth() / 2) - (m_Anchor.getWidth() / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_PopupDialog = new Dialog(m_Anchor.getContext());
		m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_PopupDialog.setContentView(grid);
		m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The popup does not take key focus; the window behind it keeps focus.
		m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		m_PopupDialog.show();
		m_bIsOpen = true;

		int[] nAnchorXY = new int[2];
		m_Anchor.getLocationInWindow(nAnchorXY);
		WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Gravity LEFT|TOP makes x and y absolute from the top-left. x is clamped at 0, so an
		// anchor at x 100 with an offset of 280 puts the popup at the left edge rather than off
		// screen. y places the popup 4 dp below the anchor.
		params.x = Math.max(0, nAnchorXY[0] - nOffsetX);
		params.y = nAnchorXY[1] + m_Anchor.getHeight() + Utility.dipToPixels(4);
		m_PopupDialog.getWindow().setAttributes(params);

		m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onColorSelected(m_nSelectedColor);
			}
		});
		m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
						Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
					// Volume keys are consumed here so they adjust the stream set below instead of
					// reaching the dialog.
					return true;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
					onColorSelected(m_nSelectedColor);
				// Back is not consumed, so the normal cancel follows, and the m_bIsOpen check in
				// onColorSelected stops a second report.
				return false;
			}
		});
		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
	}

	@Override
	public void onColorSelected(int color)
	{
		if (!m_bIsOpen)	return;
		// The popup closes before the listener is called, so the listener already sees IsOpen
		// false and may open the popup again.
		CloseDialog(true);
		if (m_Listener != null)
			m_Listener.onColorSelected(color);
	}
}
