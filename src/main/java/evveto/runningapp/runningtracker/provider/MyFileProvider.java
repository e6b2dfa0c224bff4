/*
 * A FileProvider that, on API 24 and later, sets itself up with a device-protected storage
 * context.
 */
package evveto.runningapp.runningtracker.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

    // On API 24+ switches to device-protected storage unless the context already uses it.
    public static Context toDeviceProtectedContext(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()
                ? context.createDeviceProtectedStorageContext() : context;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Because the context is swapped before super.attachInfo, FileProvider's configured paths
        // are set up against that context instead of the one passed in.
        context = toDeviceProtectedContext(context);
        super.attachInfo(context, info);
    }
}
