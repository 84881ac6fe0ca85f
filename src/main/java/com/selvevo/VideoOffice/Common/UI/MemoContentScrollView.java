/*
 * A ScrollView that forwards its own layout and scroll events to an optional Handler as messages,
 * so the receiver can react without subclassing. A layout message is sent only when the bounds
 * actually changed, while a scroll message is sent on every scroll change. Until setHandler is
 * called with a non-null Handler, nothing is sent.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MemoContentScrollView extends ScrollView {
    /**
     * MemoEditText sends messages with these same codes, so one Handler can serve both views.
     */
    public static final int MESSAGE_CONTENT_CHANGE_SCROLL = 0;
    public static final int MESSAGE_CONTENT_ON_LAYOUT = 1;

    private Handler handler;

    public MemoContentScrollView(Context context) {
        super(context);
    }

    public MemoContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemoContentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(changed) {
            if (handler != null)
                handler.sendMessage(Message.obtain(handler, MESSAGE_CONTENT_ON_LAYOUT));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (handler != null)
            handler.sendMessage(Message.obtain(handler, MESSAGE_CONTENT_CHANGE_SCROLL, t, oldt));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
