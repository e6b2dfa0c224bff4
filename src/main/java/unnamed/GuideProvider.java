/*
 * Per-device source of guide data: support check plus auto-start, protect and overlay guides.
 */
package unnamed;

import android.content.Context;

public interface GuideProvider {
    boolean isSupported(Context context);

    /**
     * 自启动引导
     *
     * @return 自启动引导
     */
    GuideInfo getAutoGuide(Context context);

    GuideInfo getProtectGuide(Context context);

    /**
     * 浮窗引导
     */
    GuideInfo getOverlayGuide(Context context);
}
