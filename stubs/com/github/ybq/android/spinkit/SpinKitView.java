/*
 * Stand-in for the SpinKit loading indicator library, which no registry serves: a ProgressBar
 * whose indeterminate drawable, any style of g.f, draws in the colour given to setColor.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.g.f;

public class SpinKitView extends ProgressBar {

    private int color = 0xFFFFFFFF;

    public SpinKitView(Context context, AttributeSet attrs) {
        // Style and colour attributes are ignored, unlike the real view.
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        this.color = color;
        setIndeterminateDrawable(getIndeterminateDrawable());
    }

    @Override
    public void setIndeterminateDrawable(Drawable drawable) {
        if (drawable instanceof f) {
            ((f) drawable).setColor(color);
        }
        super.setIndeterminateDrawable(drawable);
    }
}
