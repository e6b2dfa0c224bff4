/*
 * Binds one guide step into a pager page. createView inflates an empty container, and it must run
 * before bindView, which inflates the step layout into that container. bindView then fills in the
 * step number and the HTML title. The step image is decoded on a background thread and posted back
 * to the image view's UI queue.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class GuidePageView implements PageBinder {

    private ViewGroup container;
    private ImageView imageView;
    private TextView stepText;
    private TextView tipText;

    public final View createView(Context context) {
        this.container = (ViewGroup) LayoutInflater.from(context)
                .inflate(AppRes.LayoutRes.pg_samsung_guide_viewpager_item_container, null);
        return container;
    }

    public final void bindView(Context context, Object data) {
        GuideStep step = (GuideStep) data;
        View contentView = LayoutInflater.from(context)
                .inflate(AppRes.LayoutRes.pg_item_viewpager_guide, container);
        imageView = contentView.findViewById(AppRes.IdRes.viewpager_item_image);
        stepText = contentView.findViewById(AppRes.IdRes.viewpager_item_step);
        tipText = contentView.findViewById(AppRes.IdRes.viewpager_item_tip);
        stepText.setText(String.valueOf(step.step));
        tipText.setText(Html.fromHtml(step.title));
        // Each bound page starts its own thread, so decoding the full image file stays off the UI
        // thread.
        new BitmapLoader(imageView, step.imagePath).start();
    }

    static final class BitmapLoader extends Thread {

        /**
         * A weak reference lets a discarded page's view be collected while its decode is still
         * pending.
         */
        final WeakReference<ImageView> imageRef;
        final String path;

        BitmapLoader(ImageView imageView, String loadPath) {
            this.imageRef = new WeakReference<>(imageView);
            this.path = loadPath;
        }

        @Override
        public final void run() {
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            final ImageView view = imageRef.get();
            // Nothing happens if decoding returns null or the view was collected. post runs the
            // setter on the thread that owns the view.
            if (bitmap != null && view != null) {
                view.post(new Runnable() {
                    @Override
                    public final void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }
}
