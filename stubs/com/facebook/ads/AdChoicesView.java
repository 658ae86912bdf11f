// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): the AdChoices badge, shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty AdChoices badge. */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}
