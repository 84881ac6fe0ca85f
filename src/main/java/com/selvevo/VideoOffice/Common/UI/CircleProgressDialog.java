/*
 * Shows a bare, transparent-background spinner dialog over an activity, and lets callers on any
 * thread show or hide it by posting each request to the activity's UI thread.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal, non-cancelable spinner shown over an activity while a request is in progress.
 * Show() and Hide() may be called from any thread.
 */
public class CircleProgressDialog extends Dialog
{
	private final Activity m_Activity;

	public CircleProgressDialog(Activity activity)
	{
		super(activity);
		m_Activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither the back key nor a touch outside closes it, so only Hide() removes it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		ProgressBar spinner = new ProgressBar(activity);
		spinner.setIndeterminate(true);
		setContentView(spinner);
		if (getWindow() != null)
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void Show()
	{
		m_Activity.runOnUiThread(() -> {
			// A finishing activity cannot host a new window, and the isShowing() check makes a
			// repeated Show() a no-op.
			if (!m_Activity.isFinishing() && !isShowing())
				show();
		});
	}

	public void Hide()
	{
		m_Activity.runOnUiThread(() -> {
			if (isShowing())
				dismiss();
		});
	}
}
