/*
 * Contract for building a pager page view and then filling it with one item.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface PageBinder<T> {

    View createView(Context context);

    void bindView(Context context, T data);
}
