/*
 * Drives a settings screen from a list of ItemState records. Each record's position field is its
 * view type: onCreateViewHolder maps the built-in types to layouts, and onBindViewHolder copies
 * the record's fields into the row, where several fields serve as drawable ids, colours or flags.
 * Types it does not know are left to a subclass, which supplies the layout through getItemLayout,
 * the holder through createViewHolder and the binding through bindItem. User input comes back
 * through PreferenceViewHolder, which reports the adapter, the row position and a type-dependent
 * data object to one OnPreferenceActionListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import java.util.List;

import evveto.runningapp.runningtracker.R;

/**
 * Preference adapter
 */
public abstract class PreferenceAdapter<VH extends PreferenceAdapter.PreferenceViewHolder> extends RecyclerView.Adapter {

    /**
     * Public and set by the owner after construction. Every callback in the holder checks it for
     * null, so input is dropped until it is set.
     */
    public OnPreferenceActionListener listener = null;

    Context context = null;
    List<ItemState> items = null;

    /**
     * Constructor
     * @param items List<ItemState>
     */
    public PreferenceAdapter(Context context, List<ItemState> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Layout for any view type without a built-in layout. Subclasses override it per type; the
     * default is the plain item layout that type 0 uses.
     */
    public int getItemLayout(int viewType) {
        return R.layout.item_pref_item;
    }

    /**
     * Called for every view type, built-in or not. A subclass must return a holder whose viewType
     * matches the one passed in, because binding switches on that stored value.
     */
    public abstract VH createViewHolder(View itemView, int viewType);
    public abstract void bindItem(VH holder, ItemState state);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ItemState field named position holds the view type, not a row index. For example, an
        // item with position 10 gets the drop-down layout and the choices binding.
        return this.items.get(position).position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PreferenceViewHolder h = (PreferenceViewHolder) holder;
        ItemState state = this.items.get(position);

        // Zero leaves the row at its layout height. Any other value goes through
        // DisplayUtils.dpToPx before it becomes the minimum height.
        if (state.paddingTop != 0) {
            h.itemView.setMinimumHeight(DisplayUtils.dpToPx(state.paddingTop, context));
        }

        // Switches on the type stored in the holder at creation. Most branches set both the shown
        // and the hidden state of each optional view, because rows are recycled and would
        // otherwise keep what an earlier item showed.
        switch (h.viewType) {
            case 0: // plain item

                // checked marks the highlighted row. The transparent branch clears a highlight
                // left on a recycled view.
                if (state.checked) {

                    h.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.setting_item_highlight));

                } else {

                    h.itemView.setBackgroundColor(Color.TRANSPARENT);
                }

                h.titleText.setText(state.title);
                // groupId is used as an icon drawable id here and in the other types; zero hides
                // the icon.
                if (state.groupId != 0) {

                    h.iconView.setVisibility(View.VISIBLE);
                    h.iconView.setImageResource(state.groupId);

                } else {

                    h.iconView.setVisibility(View.GONE);
                }

                // rowSpan and offset likewise hold drawable ids for the marker and action icons,
                // with zero meaning hidden.
                if (state.rowSpan != 0) {

                    h.markerIcon.setImageResource(state.rowSpan);
                    h.markerIcon.setVisibility(View.VISIBLE);

                } else {

                    h.markerIcon.setVisibility(View.GONE);
                }

                if (state.offset != 0) {

                    h.actionIcon.setImageResource(state.offset);
                    h.actionIcon.setVisibility(View.VISIBLE);

                } else {

                    h.actionIcon.setVisibility(View.GONE);
                }

                break;

            case 2: // switch

                h.titleText.setText(state.title);
                // The switch shows state.checkable. It was made non-clickable in the holder, so a
                // tap on the row reaches onClick, which reports the switch's current checked
                // state.
                h.switchButton.setChecked(state.checkable);
                if (state.groupId != 0) {

                    h.iconView.setVisibility(View.VISIBLE);
                    h.iconView.setImageResource(state.groupId);

                } else {

                    h.iconView.setVisibility(View.GONE);
                }

                // The description view may be absent from a layout, hence the null check. A null
                // summary hides it.
                if (h.descriptionText != null) {

                    if (state.summary != null) {

                        h.descriptionText.setText(state.summary);
                        h.descriptionText.setVisibility(View.VISIBLE);

                    } else {

                        h.descriptionText.setVisibility(View.GONE);
                    }
                }

                break;

            case 5: // category title

                h.titleText.setText(state.title);
                break;

            case 6: // drop-down

                h.titleText.setText(state.title);
                h.valueText.setText(state.subtitle);
                if (state.groupId != 0) {

                    h.iconView.setVisibility(View.VISIBLE);
                    h.iconView.setImageResource(state.groupId);

                } else {

                    h.iconView.setVisibility(View.GONE);
                }

                if (h.descriptionText != null) {

                    if (state.summary != null) {

                        h.descriptionText.setText(state.summary);
                        h.descriptionText.setVisibility(View.VISIBLE);

                    } else {

                        h.descriptionText.setVisibility(View.GONE);
                    }
                }

                break;

            case 7: // dividers
            case 15:
                break;

            case 8: // padding

                // paddingRight holds a colour int here. Zero leaves the background as it was
                // rather than painting it transparent.
                if (state.paddingRight != 0) {

                    h.itemView.setBackgroundColor(state.paddingRight);
                }

                break;

            case 10: // drop-down with choices

                h.titleText.setText(state.title);

                // A non-empty subtitle takes precedence. Otherwise the text is the selected
                // choice, and a null array or an index outside 0 to length-1 gives an empty
                // string. For choices {"Off","On"} and selectedIndex 1, the value reads On.
                if (state.subtitle != null && !state.subtitle.equals("")) {

                    h.valueText.setText(state.subtitle);

                } else {

                    String text = "";
                    if (state.choices != null && state.selectedIndex < state.choices.length && state.selectedIndex >= 0) {
                        text = state.choices[state.selectedIndex];
                    }

                    h.valueText.setText(text);
                }

                if (state.groupId != 0) {

                    h.iconView.setVisibility(View.VISIBLE);
                    h.iconView.setImageResource(state.groupId);

                } else {

                    h.iconView.setVisibility(View.GONE);
                }

                // Size the value column to fit the widest choice
                TextView valueText = h.valueText;
                // Type 10 items need a non-null choices array, as the loop below reads it
                // directly.
                String [] choices = state.choices;

                TextPaint paint = valueText.getPaint();
                float width = 0;
                for (String choice : choices) {

                    float newWidth = paint.measureText(choice);
                    if (newWidth > width) {
                        width = newWidth;
                    }
                }

                int newWidth = DisplayUtils.dpToPx(80.0F, valueText.getContext());
                ViewGroup.LayoutParams lp;
                // The width becomes the larger of two values: the widest choice, truncated to
                // whole pixels, and the 80 dp floor. If the floor comes to 160 px, a widest choice
                // of 120 px gives 160, and one of 200.5 px gives 200.
                if (width > newWidth) {

                    lp = valueText.getLayoutParams();
                    newWidth = (int) width;

                } else {

                    lp = valueText.getLayoutParams();
                }

                lp.width = newWidth;

                if (h.descriptionText != null) {

                    if (state.summary != null) {

                        h.descriptionText.setText(state.summary);
                        h.descriptionText.setVisibility(View.VISIBLE);

                    } else {

                        h.descriptionText.setVisibility(View.GONE);
                    }
                }

                break;

            case 11: // instruction

                h.titleText.setText(state.title);
                h.valueText.setText(state.subtitle);

                if (state.groupId != 0) {

                    h.iconView.setImageResource(state.groupId);
                    h.iconView.setVisibility(View.VISIBLE);
                    h.holderView.setVisibility(View.VISIBLE);

                } else {

                    h.iconView.setVisibility(View.GONE);
                    h.holderView.setVisibility(View.GONE);
                }

                // rating holds a text size here, passed to setTextSize in scaled pixels; zero
                // keeps the current size.
                float textSize = state.rating;
                if (textSize != 0) {
                    h.titleText.setTextSize(textSize);
                }

                CharSequence hint = state.hint;
                if (hint == null) {

                    h.actionText.setVisibility(View.GONE);

                } else {

                    h.actionText.setText(hint);
                    h.actionText.setVisibility(View.VISIBLE);
                }

                // enabled acts as the expanded flag. level and count hold the fold icon drawables
                // for the open and closed states, and the content area shows only when open.
                if (state.enabled) {

                    h.foldIcon.setImageResource(state.level);
                    h.contentLayout.setVisibility(View.VISIBLE);

                } else {

                    h.foldIcon.setImageResource(state.count);
                    h.contentLayout.setVisibility(View.GONE);
                }

                break;

            case 12: // version

                h.titleText.setText(state.title);
                break;

            case 14: // drive sync

                h.titleText.setText(state.title);
                int rowSpan = state.rowSpan;
                if (state.groupId != 0) {

                    h.iconView.setVisibility(View.VISIBLE);
                    h.iconView.setImageResource(state.groupId);

                } else {

                    h.iconView.setVisibility(View.GONE);
                }

                if (rowSpan != 0) {

                    h.markerIcon.setImageResource(rowSpan);
                    h.markerIcon.setVisibility(View.VISIBLE);

                } else {

                    h.markerIcon.setVisibility(View.GONE);
                }

                CharSequence summary = state.summary;
                // Unlike the other types, an empty summary is treated like null and hides the
                // description.
                if (!TextUtils.isEmpty(summary)) {

                    h.descriptionText.setText(summary);
                    h.descriptionText.setVisibility(View.VISIBLE);

                } else {

                    h.descriptionText.setVisibility(View.GONE);
                }

                Animation animation = state.animation;
                // An animation on the state is attached to the action icon. Otherwise
                // clearAnimation stops one left on a recycled row.
                if (animation != null) {

                    h.actionIcon.setAnimation(animation);
                    h.actionIcon.invalidate();

                } else {

                    h.actionIcon.clearAnimation();
                }

                break;

            case 16: // training type

                // The listener is detached while the saved choice is applied, so check does not
                // fire onCheckedChanged and report it as a user action; it is reattached
                // afterwards. textColor holds the radio button id here.
                h.radioGroup.setOnCheckedChangeListener(null);
                h.radioGroup.check(state.textColor);
                h.radioGroup.setOnCheckedChangeListener(h);

                h.descriptionText.setText(state.summary);
                break;

            case 17: // volume

                // paddingLeft holds the volume. Setting it reports nothing, since the holder only
                // calls the listener when a drag stops.
                h.volumeBar.setProgress(state.paddingLeft);
                break;

            case 18: // music

                h.imageView.setImageDrawable(state.icon);
                break;

            default:

                // Any type not handled above goes to the subclass. The cast is unchecked and
                // relies on createViewHolder returning VH.
                this.bindItem((VH) h, state);
                break;
        }

        return;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Holds the layout resource to inflate. Types 6 and 10 share one layout, and type 0 and
        // any unlisted type take theirs from getItemLayout.
        int groupId = 0;

        switch (viewType) {
            case 2:
                groupId = R.layout.item_pref_switch;
                break;

            case 5:
                groupId = R.layout.item_pref_category_title;
                break;

            case 6:
            case 10:
                groupId = R.layout.item_pref_drop_down;
                break;

            case 7:
                groupId = R.layout.item_pref_divider;
                break;

            case 8:
                groupId = R.layout.item_pref_padding;
                break;

            case 11:
                groupId = R.layout.item_pref_instruction;
                break;

            case 12:
                groupId = R.layout.item_version;
                break;

            case 14:
                groupId = R.layout.item_pref_drive_sync;
                break;

            case 15:
                groupId = R.layout.item_pref_divider2;
                break;

            case 16:
                groupId = R.layout.common_training_top;
                break;

            case 17:
                groupId = R.layout.item_setting_volume;
                break;

            case 18:
                groupId = R.layout.item_setting_music;
                break;

            default:
                groupId = this.getItemLayout(viewType);
                break;
        }

        // Inflated with attach set to false, since RecyclerView adds the row view itself.
        View view = LayoutInflater.from(this.context).inflate(groupId, parent, false);
        VH holder = this.createViewHolder(view, viewType);
        return holder;
    }

    /**
     * Preference view holder
     */
    public class PreferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

        /**
         * The view type given at creation. onBindViewHolder switches on this value, while onClick
         * switches on getItemViewType().
         */
        final int viewType;
        final TextView titleText;
        final SwitchCompat switchButton;
        final ImageView markerIcon;
        final TextView descriptionText;
        final TextView valueText;
        final View holderView;
        final ImageView iconView;
        final ImageView foldIcon;
        final LinearLayout contentLayout;
        final TextView actionText;
        final ImageView actionIcon;
        final TextView distanceText;
        final TextView calorieText;
        final TextView distanceLabel;
        final RadioGroup radioGroup;
        final SeekBar volumeBar;
        final ImageView imageView;

        /**
         * Constructor
         * @param itemView View
         */
        public PreferenceViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;

            // Every id is looked up on every layout. findViewById returns null for views the
            // inflated layout lacks, so each field is usable only for the types whose layout has
            // that view.
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.valueText = (TextView) itemView.findViewById(R.id.tv_value);
            this.holderView = itemView.findViewById(R.id.v_holder);
            this.actionText = (TextView) itemView.findViewById(R.id.tv_action);
            this.contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            this.actionIcon = (ImageView) itemView.findViewById(R.id.iv_action);
            this.markerIcon = (ImageView) itemView.findViewById(R.id.iv_marker);
            this.switchButton = (SwitchCompat) itemView.findViewById(R.id.sc_button);
            if (this.switchButton != null) {
                // With the switch not clickable, a tap on it is handled by the row and reaches
                // onClick. The switch itself only displays state.checkable.
                this.switchButton.setClickable(false);
            }
            this.descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.foldIcon = (ImageView) itemView.findViewById(R.id.iv_fold);
            this.distanceText = (TextView) itemView.findViewById(R.id.data_distance);
            this.calorieText = (TextView) itemView.findViewById(R.id.data_calorie);
            this.distanceLabel = (TextView) itemView.findViewById(R.id.tv_label_distance);
            this.radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_training_type);
            this.volumeBar = (SeekBar) itemView.findViewById(R.id.sb_volume);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_img);

            // Listeners are attached once per holder, by type. Types 7, 8 and 15 and any subclass
            // type get none here.
            switch (this.viewType) {
                case 0:
                case 2:
                case 5:
                case 6:
                case 10:
                case 12:
                case 18:
                    itemView.setOnClickListener(this);
                    break;

                case 11:
                    // The instruction layout must contain ll_content, which is dereferenced here.
                    // Both the row and the content area report taps.
                    this.contentLayout.setOnClickListener(this);
                    itemView.setOnClickListener(this);
                    break;

                case 14:
                    itemView.setOnClickListener(this);
                    this.contentLayout.setOnClickListener(this);
                    // Drive sync rows listen on the row, the content area and the action icon.
                    // They then continue into the next case and register on radioGroup as well.
                    this.actionIcon.setOnClickListener(this);
                    // falls through

                case 16:
                    this.radioGroup.setOnCheckedChangeListener(this);
                    break;

                case 17:
                    this.volumeBar.setOnSeekBarChangeListener(this);
                    break;
            }

            return;
        }

        @Override
        public void onClick(View v) {

            // Without a listener, taps are dropped.
            if (listener == null) {
                return;
            }

            // The data object depends on the type. Plain, category, drop-down and version rows
            // send null. Type 2 sends the switch's checked state as a Boolean. Type 14 sends the
            // tapped view, or null for the row. Type 18 sends the image view, type 10 the value
            // text, and type 11 the content layout, or null for the row. Other types report
            // nothing on tap.
            switch (this.getItemViewType()) {
                case 0:
                case 5:
                case 6:
                case 12:
                    listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                    break;
                case 2:
                    listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), this.switchButton.isChecked());
                    break;
                case 14:
                    if (v == this.itemView) {
                        listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                    } else {
                        listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), v);
                    }
                    break;
                case 18:
                    listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), this.imageView);
                    break;
                case 10:
                    listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), this.valueText);
                    break;
                case 11:
                    if (v == this.itemView) {
                        listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                    } else {
                        listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), this.contentLayout);
                    }
                    break;
            }

            return;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (listener != null) {
                // Reports the selected index boxed as an Integer; onNothingSelected reports null
                // instead.
                listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), position);
            }

            return;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            if (listener != null) {
                listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
            }

            return;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (listener != null) {
                // Progress is reported once, when the drag ends. onProgressChanged stays empty, so
                // moving the bar or setting it in bind sends nothing.
                listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), seekBar.getProgress());
            }

            return;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (listener != null) {
                // Reports the checked radio button id; RadioGroup passes -1 when the selection is
                // cleared.
                listener.onAction(PreferenceAdapter.this, this.getAdapterPosition(), checkedId);
            }

            return;
        }
    }

    /**
     * On preference action listener
     */
    public interface OnPreferenceActionListener {
        /**
         * position is the adapter position at the time of the event. data has no fixed type and
         * must be read according to the row's view type, as set out in onClick.
         */
        void onAction(PreferenceAdapter adapter, int position, Object data);
    }
}
