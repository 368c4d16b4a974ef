/*
 * A TextView that loads its typeface from a bundled font asset in the inflation constructor, so
 * instances from layouts draw with it.
 */
package com.dorvanex.rapidsave.quick_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BillabongTextView extends TextView {

    public BillabongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Billabong.ttf"));
    }
}
