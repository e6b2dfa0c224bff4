// Stand-in for the myTarget SDK's NativeViewsFactory: makes the view a native ad's media is shown in.
package com.my.target.nativeads.factories;

import android.content.Context;

import com.my.target.nativeads.views.MediaAdView;

public final class NativeViewsFactory {

    private NativeViewsFactory() {
    }

    public static MediaAdView getMediaAdView(Context context) {
        return new MediaAdView(context);
    }
}
