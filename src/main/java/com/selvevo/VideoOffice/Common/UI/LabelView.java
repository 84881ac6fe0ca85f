/*
 * Sizes and places a bold single-line label as a rotated band across the top-left corner of a host
 * layout. setTargetView finds the host, measures the label, works out the band's length and
 * offset, and adds the label to the host.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.VOALogger;

/**
 * A corner ribbon (e.g. "DEBUG"): a text label turned 45 degrees across a corner of a target
 * view. The target (or its parent) must be a FrameLayout or RelativeLayout to hold it.
 */
public class LabelView extends TextView
{
	public enum Gravity { LEFT_TOP }

	public LabelView(Context context)
	{
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(10);
		setGravity(android.view.Gravity.CENTER);
		setSingleLine(true);
	}

	/** @param nDistanceDp distance from the corner to the ribbon's inner edge */
	public void setTargetView(View target, int nDistanceDp, Gravity gravity)
	{
		ViewGroup host = null;
		// A FrameLayout or RelativeLayout target holds the label itself. Otherwise the target's
		// parent is used, which places the band relative to the parent's corner.
		if (target instanceof FrameLayout || target instanceof RelativeLayout)
			host = (ViewGroup) target;
		else if (target != null) {
			ViewParent parent = target.getParent();
			if (parent instanceof FrameLayout || parent instanceof RelativeLayout)
				host = (ViewGroup) parent;
		}
		if (host == null) {
			VOALogger.error("LabelView", "setTargetView", "no FrameLayout/RelativeLayout to hold the label");
			return;
		}
		// The band's centre line is x + y = c, at distance c/sqrt(2) from the corner; its length
		// covers the corner triangle the band crosses.
		float d = nDistanceDp * getResources().getDisplayMetrics().density;
		// The label is measured unconstrained here because it is not attached yet, and its text
		// height sets the band thickness.
		measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int h = getMeasuredHeight();
		int w = (int) (2 * (d + h));
		// Rotation is about the view's centre, so the translations below move that centre to (c/2,
		// c/2) on the line x + y = c. With d = 10 px and h = 20: w = 60, c ≈ 28.3, translationX ≈
		// -15.9 and translationY ≈ 4.1.
		float c = (float) (Math.sqrt(2) * (d + h / 2f));
		setRotation(-45);
		setTranslationX(c / 2 - w / 2f);
		setTranslationY(c / 2 - h / 2f);
		host.addView(this, new ViewGroup.LayoutParams(w, h));
	}
}
