/*
 * Keeps decoded bitmaps in one static map shared by both loaders, keyed by resource id for
 * resources and by file name for assets. A cached bitmap is reused unless it has been recycled, in
 * which case it is decoded again and the entry replaced. When a resource does not decode as a
 * bitmap, its Drawable is drawn into a new ARGB_8888 bitmap instead. preloadBitmaps fills the
 * cache for asset paths on a background thread. The map is read and written only inside the two
 * synchronized loaders, so every access happens under the class lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class BitmapCache {

    public synchronized static Bitmap loadBitmapResource(Context context, int res) {
        Bitmap bmp = bitmapCache.get(res);
        // A recycled bitmap can no longer be drawn, so it counts as a miss just like an absent
        // entry.
        if(bmp == null || bmp.isRecycled()) {
            bmp = BitmapFactory.decodeResource(context.getResources(), res);
            if(bmp == null) {
                // Not a bitmap resource (e.g. a vector drawable): render it into a bitmap
                Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, res);
                if(drawable != null) {
                    // The bounds must be set before draw(), or the drawable paints into empty
                    // bounds. Using the intrinsic size makes the drawable fill the bitmap exactly.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cv = new Canvas(bmp);
                    drawable.draw(cv);
                }
            }
            // A null result is stored too, but the next call still retries because a null entry
            // reads as a miss.
            bitmapCache.put(res, bmp);
        }
        return bmp;
    }

    public synchronized static Bitmap loadBitmapAsset(Context context, String fileName) {
        Bitmap bmp = bitmapCache.get(fileName);
        if(bmp == null || bmp.isRecycled()) {
            InputStream is;
            try {
                // With a null context nothing is decoded, and null is stored under the name.
                if (context != null) {
                    is = context.getAssets().open(fileName);
                    bmp = BitmapFactory.decodeStream(new SafeInputStream(is));
                }
                bitmapCache.put(fileName, bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static void preloadBitmaps(Context context, final ArrayList<String> paths) {
        // Only a weak reference to the application context is held, so the thread does not keep it
        // alive. Each path re-reads the reference and is skipped once the context is gone.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(String path : paths) {
                    Context c = contextRef.get();
                    if(c != null) {
                        // Each call takes the class lock separately, so UI-thread loads can run
                        // between two preloaded paths.
                        loadBitmapAsset(c, path);
                    }
                }
            }
        }).start();
    }


    private static HashMap<Object, Bitmap> bitmapCache = new HashMap<Object, Bitmap>();

}
