/*
 * A constructor-only SlidingDrawer subclass that can be inflated from a layout. All drawer
 * behaviour is inherited.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The user-info sidebar drawer: a SlidingDrawer whose handle and content children are named by
 * android:handle / android:content in the layout. OnDrawerOpenListener, OnDrawerCloseListener,
 * close() and animateClose() come from SlidingDrawer.
 */
@SuppressWarnings("deprecation")
public class SlidingDrawerEx extends SlidingDrawer
{
	public SlidingDrawerEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
