package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class DepthPageTransformer implements ViewPager.PageTransformer {

  private static final float MAX_SCALE = 0.95f;
  private static final float MIN_SCALE = 0.6f;

  @Override public final void transformPage(View view, float position) {

    if (position < -1) { // [-Infinity,-1)
      // This page is way off-screen to the left.
      view.setScaleX(MIN_SCALE);
      view.setScaleY(MIN_SCALE);
    } else if (position <= 1) { // [-1,1]
      // Modify the default slide transition to shrink the page as well
      float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
      view.setScaleX(scaleFactor);
      view.setScaleY(scaleFactor);
    } else { // (1,+Infinity]
      // This page is way off-screen to the right.
      view.setScaleX(MIN_SCALE);
      view.setScaleY(MIN_SCALE);
    }

    // Pulls the shrunk page toward the centre; at position 1 with width 1000 the shift is -175.
    view.setTranslationX(-position * view.getWidth() * (MAX_SCALE - MIN_SCALE) / 2.0f);
  }
}
