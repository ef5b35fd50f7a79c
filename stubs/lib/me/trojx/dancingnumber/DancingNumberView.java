// Stand-in for the DancingNumberView library (no registry here serves it): a plain TextView that
// shows the number it is given, without the animation.
package me.trojx.dancingnumber;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DancingNumberView extends TextView {

    public DancingNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
