/*
 * ImageView that derives its height from the width it is given and the drawable's aspect ratio,
 * and measures itself again when a new drawable arrives after it already has a size.
 */
package com.cytalix.app.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Implementación de imageView para e popup
 */
public class PopupResizeableImageView extends ImageView {


    public PopupResizeableImageView(Context context) {
        super(context);
    }

    public PopupResizeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupResizeableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupResizeableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * getWidth is zero before the first layout pass, so the immediate re-measure happens only once
     * the view has been sized; before that, the normal onMeasure pass applies the ratio.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        int width = getWidth(); // may be zero
        int height = getWidth();
        if (width > 0 && height > 0) {
            int h_measureSpec = View.MeasureSpec.makeMeasureSpec((int) Math.round(height), View.MeasureSpec.EXACTLY);
            int w_measureSpec = View.MeasureSpec.makeMeasureSpec((int) Math.round(width), View.MeasureSpec.EXACTLY);
            measure(w_measureSpec, h_measureSpec);
        }

    }

    /**
     * Height is width times intrinsic height over intrinsic width, rounded, and passed as an exact
     * spec. For example, width 300 with a 200 by 100 drawable gives height 150. With no drawable
     * the default measurement is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wid = View.MeasureSpec.getSize(widthMeasureSpec);
        Drawable dr = getDrawable();
        if (dr == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // keep the drawable's aspect ratio for the given width
            double height = ((double) wid * (double) dr.getIntrinsicHeight()) / ((double) dr.getIntrinsicWidth());
            int h_measureSpec = View.MeasureSpec.makeMeasureSpec((int) Math.round(height), View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, h_measureSpec);
        }
    }
}
