/*
 * A TextView drawn as a red rounded badge that re-parents its target when built: a new FrameLayout
 * takes the target's index and layout params in the parent, holding the target and the badge. show
 * and hide only toggle visibility; the count text is set through TextView methods. A target
 * without a ViewGroup parent is logged and the badge stays unattached.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.VOALogger;

/**
 * A small red count badge at the top-right corner of a target view. The target is moved into
 * a FrameLayout that takes its place (and its layout params) in the parent; the badge starts hidden.
 */
public class BadgeView extends TextView
{
	public BadgeView(Context context, View target)
	{
		super(context);
		// Sizes are dp times density; e.g. at density 2 the badge is at least 36x36 pixels with
		// 10-pixel side padding and an 18-pixel corner radius, half its height, so it stays round.
		float d = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * d), 0, (int) (5 * d), 0);
		setMinWidth((int) (18 * d));
		setMinHeight((int) (18 * d));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFE53935);
		bg.setCornerRadius(9 * d);
		setBackground(bg);
		setVisibility(View.GONE);

		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			VOALogger.error("BadgeView", "BadgeView", "target has no parent");
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// Index and params are read before removal so the container can take the target's exact
		// slot.
		group.removeViewAt(index);
		FrameLayout container = new FrameLayout(context);
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target so it draws on top, pinned to the top-end corner.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}
}
