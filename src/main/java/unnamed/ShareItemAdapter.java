/*
 * Binds the rows of a share screen list, where each row's integer view type (19 to 24) picks both
 * its layout and which fields of an ItemState are copied into it. getItemLayout maps the type to a
 * layout, createViewHolder wraps the inflated view in a ShareHolder that looks up its child views
 * and wires listeners by type, and bindItem fills those views from the item. User input flows back
 * through the inherited listener's onAction call with the adapter, the row position and a payload
 * whose kind depends on the row type.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import evveto.runningapp.runningtracker.R;

/**
 * Adapter for the share screen item list.
 * Manages the header, summary, detail, add-a-note, footer and title rows.
 * Supports text editing for the note field and click callbacks for
 * the header, the detail edit icons and the footer.
 */
public final class ShareItemAdapter extends PreferenceAdapter {

    public ShareItemAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public final int getItemLayout(int type) {
        // Types 19 to 24 get share layouts; any other type falls back to the generic preference
        // item layout.
        switch (type) {
            case 19:
                return R.layout.item_share_header;
            case 24:
                return R.layout.item_share_title;
            case 20:
                return R.layout.item_share_summary;
            case 21:
                return R.layout.item_share_detail;
            case 22:
                return R.layout.item_share_add_note;
            case 23:
                return R.layout.item_share_footer;
            default:
                return R.layout.item_pref_item;
        }
    }

    @Override
    public final PreferenceViewHolder createViewHolder(View view, int type) {
        return new ShareHolder(view, type);
    }

    @Override
    public final void bindItem(PreferenceViewHolder holder, ItemState state) {
        // The cast holds because createViewHolder returns only ShareHolder instances.
        ShareHolder shareHolder = (ShareHolder) holder;
        switch (shareHolder.viewType) {
            case 19:
                shareHolder.titleText.setText(state.title);
                shareHolder.valueText.setText(state.subtitle);
                break;

            case 24:
                // The title row needs exactly four strings, in the order distance, pace, time and
                // calories; with null or any other count its texts are left as they were.
                if (state.choices != null && state.choices.length == 4) {
                    String language = LocaleUtils.getLanguageCode(shareHolder.distanceText.getContext());
                    shareHolder.distanceText.setText(state.choices[0]);
                    shareHolder.paceText.setText(state.choices[1]);
                    shareHolder.dataTimeText.setText(state.choices[2]);
                    // Text size unit 2 is TypedValue.COMPLEX_UNIT_SP. For language code "uk" on a
                    // display at most 320 pixels wide the time text drops to 10sp, otherwise it is
                    // 11sp; both branches set a size, so a recycled row never keeps the smaller
                    // one.
                    if ("uk".equals(language) && shareHolder.distanceText.getResources().getDisplayMetrics().widthPixels <= 320)
                        shareHolder.dataTimeText.setTextSize(2, 10F);
                    else
                        shareHolder.dataTimeText.setTextSize(2, 11F);
                    shareHolder.calorieText.setText(state.choices[3]);
                }
                break;

            case 20:
                // The summary row takes six strings: distance value and label, pace value and
                // label, time, then calories.
                if (state.choices != null && state.choices.length == 6) {
                    shareHolder.distanceText.setText(state.choices[0]);
                    shareHolder.distanceLabel.setText(state.choices[1]);
                    shareHolder.paceText.setText(state.choices[2]);
                    shareHolder.paceLabel.setText(state.choices[3]);
                    shareHolder.dataTimeText.setText(state.choices[4]);
                    shareHolder.calorieText.setText(state.choices[5]);
                }
                break;

            case 21:
                // The detail row reads its six choices the same way as the summary row, then also
                // sets the edit icons and the image.
                if (state.choices != null && state.choices.length == 6) {
                    shareHolder.distanceText.setText(state.choices[0]);
                    shareHolder.distanceLabel.setText(state.choices[1]);
                    shareHolder.paceText.setText(state.choices[2]);
                    shareHolder.paceLabel.setText(state.choices[3]);
                    shareHolder.dataTimeText.setText(state.choices[4]);
                    shareHolder.calorieText.setText(state.choices[5]);
                }

                // The pressed flag toggles both edit icons together; INVISIBLE rather than GONE
                // keeps their space, so the row layout does not shift.
                if (state.pressed) {
                    shareHolder.editCalIcon.setVisibility(View.VISIBLE);
                    shareHolder.editDistanceIcon.setVisibility(View.VISIBLE);
                } else {
                    shareHolder.editCalIcon.setVisibility(View.INVISIBLE);
                    shareHolder.editDistanceIcon.setVisibility(View.INVISIBLE);
                }
                // groupId is used as a drawable resource id, here and for both arrows in the
                // footer row.
                shareHolder.iconView.setImageResource(state.groupId);
                break;

            case 22:
                // Because the note field has this holder as its TextWatcher, setting the text here
                // also runs afterTextChanged and reports the bound text to the listener.
                shareHolder.noteEdit.setText(state.title);
                break;

            case 23:
                shareHolder.titleText.setText(state.title);
                shareHolder.arrow1Icon.setImageResource(state.groupId);
                shareHolder.arrow2Icon.setImageResource(state.groupId);
                break;
        }
    }

    /**
     * Looks up every child view the share layouts may hold and attaches click or text listeners by
     * view type; it is its own TextWatcher and click handler, and its callbacks turn events into
     * listener.onAction payloads.
     */
    final class ShareHolder extends PreferenceViewHolder implements TextWatcher {

        TextView dataTimeText;
        TextView paceText;
        TextView paceLabel;
        ImageView editDistanceIcon;
        ImageView editCalIcon;
        ImageView arrow1Icon;
        ImageView arrow2Icon;
        EditText noteEdit;

        public ShareHolder(View itemView, int type) {
            super(itemView, type);

            // Not every share layout contains all of these ids; absent views come back null, and
            // the switch below touches only views that belong to the given type.
            dataTimeText = (TextView) itemView.findViewById(R.id.data_time);
            paceText = (TextView) itemView.findViewById(R.id.data_pace);
            paceLabel = (TextView) itemView.findViewById(R.id.tv_label_pace);
            editDistanceIcon = (ImageView) itemView.findViewById(R.id.iv_edit_distance);
            editCalIcon = (ImageView) itemView.findViewById(R.id.iv_edit_cal);
            arrow1Icon = (ImageView) itemView.findViewById(R.id.iv_arrow_1);
            arrow2Icon = (ImageView) itemView.findViewById(R.id.iv_arrow_2);
            noteEdit = (EditText) itemView.findViewById(R.id.et_add_a_note);

            // 根据视图类型设置不同的监听器或字体
            switch (type) {
                // In the header only the value text reacts to clicks.
                case 19:
                    valueText.setOnClickListener(this);
                    break;

                // Summary falls through to detail so both get the same typeface on their number
                // fields; only the detail row makes its edit icons clickable.
                case 20:

                case 21:
                    WorkOutUtils.applyTypeface(distanceText, false);
                    WorkOutUtils.applyTypeface(paceText, false);
                    WorkOutUtils.applyTypeface(dataTimeText, false);
                    WorkOutUtils.applyTypeface(calorieText, false);
                    // 详情行的编辑图标可点击
                    if (type == 21) {
                        editDistanceIcon.setOnClickListener(this);
                        editCalIcon.setOnClickListener(this);
                    }
                    break;

                case 22:
                    // The watcher is attached once, when the holder is created, so rebinding does
                    // not stack listeners.
                    noteEdit.addTextChangedListener(this);
                    break;

                case 23:
                    // The footer row is clickable as a whole.
                    itemView.setOnClickListener(this);
                    break;

                default:
                    break;
            }
        }


        @Override
        public final void afterTextChanged(Editable editable) {
            // The type check limits reports to the note row; the payload is the full current text
            // as a String, sent on every edit.
            if (ShareItemAdapter.this.listener != null && getItemViewType() == 22)
                ShareItemAdapter.this.listener.onAction(ShareItemAdapter.this, getAdapterPosition(), editable.toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        }

        @Override
        public final void onClick(View view) {
            // The base class click handling runs before the adapter listener is told.
            super.onClick(view);
            if (ShareItemAdapter.this.listener != null)
                switch (getItemViewType()) {
                    // Header and footer clicks both send a null payload; only the position and row
                    // differ.
                    case 19:
                        ShareItemAdapter.this.listener.onAction(ShareItemAdapter.this, getAdapterPosition(), null);
                        break;

                    case 21:
                        // The payload is Boolean true for the distance edit icon and false for the
                        // calorie edit icon, the only other view wired to clicks in a detail row.
                        ShareItemAdapter.this.listener.onAction(ShareItemAdapter.this, getAdapterPosition(), view == editDistanceIcon);
                        break;

                    case 23:
                        ShareItemAdapter.this.listener.onAction(ShareItemAdapter.this, getAdapterPosition(), null);
                        break;

                    default:
                        break;
                }
        }

        @Override
        public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        }
    }
}
