/*
 * Stand-in for the ad banner of the ads SDK, which the host does not have: a plain view that
 * inflates from the layout with its attributes, shows nothing and fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
