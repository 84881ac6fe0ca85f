/*
 * Thin drawable helpers: getDrawable loads a resource drawable with no theme through
 * ResourcesCompat, and setBackgroundDrawable forwards to View.setBackground.
 */
package com.selvevo.VideoOffice.Common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

/**
 * Version-independent wrappers for drawable calls.
 */
public class Compat
{
	public static Drawable getDrawable(Resources res, int resId)
	{
		return ResourcesCompat.getDrawable(res, resId, null);
	}

	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		view.setBackground(drawable);
	}
}
