/*
 * An EditText that draws colored ruled lines under its text, like a memo pad, and reports its text
 * height to listeners. It posts layout and scroll messages to a Handler using
 * MemoContentScrollView's message codes, and calls OnHeightListener after each text edit.
 * setImageHeight makes room for an image by growing the view and adding the matching number of
 * extra ruled lines.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.EditText;

public class MemoEditText extends EditText {

    private int m_color = 0;
    private int m_contentHeight = 0;
    private int m_count = 0;
    private int m_lineAddCnt = 0;
    private Handler m_handler;
    private OnHeightListener m_OnHeightListener = null;
    private Paint m_Paint;
    private Rect m_Rect;
    private int m_totalLineCnt = 0;

    /**
     * m_color indexes this array, so it must stay within 0 to 9 for onDraw's color lookup to work.
     */
    private String[] LINE_COLOR_ARRAY =
            {"#e1d9be",
                    "#dcddb0",
                    "#bddbb8",
                    "#aeddd0",
                    "#bcdce0",
                    "#b8cbdc",
                    "#d0c8e2",
                    "#ead0de",
                    "#e4e4e4",
                    "#cdcdcd"
            };

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    public static int getDpToPx(Resources res, float dp) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    public MemoEditText(Context context) {
        super(context);
        initView();
    }

    public MemoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MemoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        m_Rect = new Rect();
        m_Paint = new Paint();
        m_Paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int baseLine = 0;

        // Extra lines from setImageHeight are counted, so the ruling also continues over the image
        // area.
        m_totalLineCnt = this.getLineCount() + m_lineAddCnt;
        m_count = Math.max(20, m_totalLineCnt);

        Rect r = m_Rect;
        Paint paint = m_Paint;
        paint.setColor(Color.parseColor(LINE_COLOR_ARRAY[m_color]));
        // getLineBounds returns the first line's baseline, and each rule sits 3dp + 5dp below a
        // baseline. For example, with baseline 40, density 2 and line height 50, rules fall at y =
        // 56, 106, 156 and so on.
        baseLine = getLineBounds(0, r);
        baseLine += getDpToPx(getResources(), 3);

        // Ruled memo lines under each text line, at least 20 of them
        for (int i = 0; i < m_count; i++) {
            float y = baseLine + (i * getLineHeight()) + getDpToPx(getResources(), 5);
            canvas.drawLine(0, y, getRight(), y, paint);
        }

        // This counts only text lines and not the image lines.
        m_contentHeight = this.getLineCount() * this.getLineHeight();

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && m_handler != null) {
            if (getVisibility() == VISIBLE) {
                int mHeight = this.getLineCount() * this.getLineHeight();
                // The height is boxed into the message's obj field, unlike the scroll view's
                // layout message, which carries no payload.
                m_handler.sendMessage(Message.obtain(m_handler, MemoContentScrollView.MESSAGE_CONTENT_ON_LAYOUT, mHeight));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (m_handler != null)
            m_handler.sendMessage(Message.obtain(m_handler, MemoContentScrollView.MESSAGE_CONTENT_CHANGE_SCROLL, t, oldt));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (m_OnHeightListener != null) {
            // Height is computed only when a listener exists to receive it.
            m_contentHeight = this.getLineCount() * this.getLineHeight();
            m_OnHeightListener.onHeight(m_contentHeight);
        }
    }

    public void setColor(int color) {
        // There is no invalidate here, so the new color shows on the next redraw.
        m_color = color;
    }

    public void setHandler(Handler handler) {
        m_handler = handler;
    }

    public void setImageHeight(int height) {
        // Integer division drops any partial line: height 130 with line height 50 adds 2 lines.
        // The view's height becomes the image height plus the height of the text lines.
        m_lineAddCnt = height / this.getLineHeight();
        this.setHeight(height + (this.getLineCount() * this.getLineHeight()));
    }

    public void setOnHeightListener(OnHeightListener onHeightListener) {
        this.m_OnHeightListener = onHeightListener;
    }

    /**
     * Receives the text line count times the line height after every text change.
     */
    public interface OnHeightListener {
        void onHeight(int height);
    }
}
