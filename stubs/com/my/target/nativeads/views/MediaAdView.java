// Stand-in for the myTarget SDK's MediaAdView: the area a native ad's image or video is shown in.
// The stand-in shows nothing.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaAdView extends FrameLayout {

    public MediaAdView(Context context) {
        super(context);
    }
}
