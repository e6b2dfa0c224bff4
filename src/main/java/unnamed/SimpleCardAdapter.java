/*
 * Supplies PreferenceAdapter with SimpleCardViewHolder instances built from each item view and its
 * item type; bindItem adds no binding of its own, so each holder stays as it was created.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

public final class SimpleCardAdapter extends PreferenceAdapter {
    public SimpleCardAdapter(Context context, List itemStateList) {
        super(context, itemStateList);
    }

    @Override
    public final PreferenceViewHolder createViewHolder(View itemView, int itemType) {
        return new SimpleCardViewHolder(itemView, itemType);
    }

    @Override
    public final void bindItem(PreferenceViewHolder cardViewHolder, ItemState cardView) {
    }

    final class SimpleCardViewHolder extends PreferenceViewHolder {
        public SimpleCardViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
        }
    }
}
