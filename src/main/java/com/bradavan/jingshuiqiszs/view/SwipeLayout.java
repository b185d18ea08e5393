package com.bradavan.jingshuiqiszs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row container of the device list. close() brings a row scrolled sideways back to its resting
 * place.
 */
public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close() {
        scrollTo(0, 0);
    }
}
