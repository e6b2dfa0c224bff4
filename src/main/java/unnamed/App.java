/*
 * Application subclass that passes itself to AppSetup.install right after its base context is
 * attached.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppSetup.install(this);
    }
}
