/*
 * Lazily creates typefaces and keeps them on one shared instance: one from an app asset and three
 * from system font files. Each getter loads its typeface once. If loading throws, the getter
 * stores a default typeface instead, so a failed load is not retried.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceCache {

    /**
     * Synchronizing on the class guarantees a single instance, even when the first calls are
     * concurrent.
     */
    public static synchronized TypefaceCache getInstance() {
        if (instance == null)
            instance = new TypefaceCache();

        return instance;
    }

    /**
     * The context is used only on the first successful call; later calls never touch it.
     */
    public final Typeface getBebasNeueTypeface(Context context) {
        if (bebasNeue == null) {
            try {
                bebasNeue = Typeface.createFromAsset(context.getAssets(),
                        "fonts/BebasNeueCyrillic.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback is cached, so the asset is not read again after a failure.
                bebasNeue = Typeface.DEFAULT;
            }
        }

        return bebasNeue;
    }

    public final Typeface getRobotoMedium() {
        if (robotoMedium == null) {
            try {
                // Any exception while loading the file leaves Typeface.DEFAULT stored in place of
                // the font.
                robotoMedium = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                robotoMedium = Typeface.DEFAULT;
            }
        }

        return robotoMedium;
    }

    public final Typeface getRobotoRegular() {
        if (robotoRegular == null) {
            try {
                robotoRegular = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                robotoRegular = Typeface.DEFAULT;
            }
        }

        return robotoRegular;

    }

    public final Typeface getRobotoBold() {
        if (robotoBold == null) {
            try {
                robotoBold = Typeface.createFromFile("/system/fonts/Roboto-Bold.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                // Falling back to DEFAULT_BOLD rather than DEFAULT keeps text bold when the file
                // cannot be loaded.
                robotoBold = Typeface.DEFAULT_BOLD;
            }
        }

        return robotoBold;
    }

    private Typeface robotoMedium;

    private Typeface robotoRegular;

    private Typeface robotoBold;

    private Typeface bebasNeue;

    private static TypefaceCache instance;
}
