/*
 * A check box whose background is a bitmap recolored at runtime: the checked or default image from
 * resources has its exactly black pixels replaced with the chosen color. Every constructor ends in
 * init, and each setChecked call reapplies the current color for the new state before the base
 * class records that state.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.selvevo.videooffice.standard.R;

public class ColorCheckBox extends AppCompatCheckBox {

    private int m_nColor = Color.RED;

    /**
     * Copies all pixels into an ARGB int array (a 24x24 image gives 576 entries) and swaps exact
     * matches only. It writes the result into a new bitmap of the same size and config, and
     * returns null if anything throws.
     */
    private Bitmap changeColor(Bitmap src, int fromColor, int toColor) {
        Bitmap result = null;

        try {
            final int width = src.getWidth();
            final int height = src.getHeight();
            int[] pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] == fromColor) {
                    pixels[i] = toColor;
                }
            }

            result = Bitmap.createBitmap(width, height, src.getConfig());
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            if (result != null) {
                result.recycle();
                result = null;
            }
        }
        return result;
    }

    private void init(Context context) {
        // Applies the current color to match whatever checked state the base constructor left.
        setColor(m_nColor, isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        setColor(m_nColor, checked);
        super.setChecked(checked);
    }

    public void setColor(int color, boolean checked) {
        m_nColor = color;

        // 1) Drawable 읽기
        Drawable baseDrawable = ResourcesCompat.getDrawable(checked ? getResources() :
                        getResources(), checked ? R.drawable.btn_whiteboard_color_pressed :
                R.drawable.btn_whiteboard_color_default,
                null);

        // Color.BLACK is opaque black, so anti-aliased or translucent dark pixels keep their
        // original values.
        if (baseDrawable != null) {
            // 2) Bitmap 색상 변환
            Bitmap mutableBitmap = changeColor(((BitmapDrawable) baseDrawable).getBitmap(),
                            Color.BLACK,
                    m_nColor);

            // 3) Bitmap으로부터 Drawable 만들기
            setBackground(new BitmapDrawable(getResources(), mutableBitmap));
        }
    }

    public ColorCheckBox(Context context) {
        super(context);
        init(context);
    }

    public ColorCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
