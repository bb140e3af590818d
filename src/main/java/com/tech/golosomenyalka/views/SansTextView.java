/*
 * TextView that uses a sans font loaded from the app's assets. The typeface is created once and
 * cached in a static field shared by every instance. Each constructor applies it except in layout
 * editor previews, and any loading exception is swallowed, so the view falls back to the default
 * font.
 */
package com.tech.golosomenyalka.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SansTextView extends TextView {

    /**
     * Null until a load succeeds; each new instance retries while it stays null.
     */
    private static Typeface typeface = null;

    static private void initTypeface(Context context, SansTextView text) {
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sans.ttf");
            text.setTypeface(typeface);
        } catch (Exception e) {
        }
    }

    public SansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initTypeface(context, this);
        }
    }

    public SansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initTypeface(context, this);
        }
    }

    public SansTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initTypeface(context, this);
        }
    }
}
