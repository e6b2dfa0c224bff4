/*
 * Shows a challenge as one RecyclerView row per week, each with a header and a grid of day cells
 * built in code. The constructor folds the workout list into per-week bit masks of saved days,
 * counts saved workouts and finds the first unsaved workout after the last saved one. Binding
 * splits the total day count across weeks and passes these values to the static helpers.
 * bindWeekHeader sets the icon, progress line and done/total text, and fillDayGrid rebuilds the
 * day cells through addDayCell, addConnector and addChallengeBadge, sending cell clicks to this
 * adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evveto.runningapp.runningtracker.R;

public class WeekStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Context context;
    protected final int weekCount;
    // Week index -> bit mask of the finished days of that week
    private Map<Integer, Integer> dayMasks;
    protected int completedCount = 0;
    /**
     * Equals the number of workouts passed in, split across weeks in onBindViewHolder.
     */
    protected int totalDays;
    private final int firstWeekNumber;
    private final WeekClickListener listener;
    /**
     * Index in the workout list of the first unsaved workout after the last saved one, or
     * Integer.MAX_VALUE when none follows; fillDayGrid marks the cell with this day number as the
     * next day.
     */
    private int firstIncompleteIndex = Integer.MAX_VALUE;
    /**
     * [0] is red_ff5e62 for active text and lines, [1] is gray for inactive ones, and [2] is a
     * copy of [0] used for the badge's week number.
     */
    int[] colors = new int[3];
    /**
     * Order matters: [0] finished-day image, [1] next-day background, [2] other-day background,
     * [3] finished connector, [4] unfinished connector.
     */
    int[] icons = {
            R.drawable.ic_day_finished_red_ripple, R.drawable.oval_blue_stroke_ripple,
            R.drawable.oval_gray_stroke_ripple, R.drawable.ic_next_complete, R.drawable.ic_next_uncomplete
    };

    public WeekStatusAdapter(Context context, List<WorkoutRecord> workouts) {
        this.context = context;
        dayMasks = new HashMap<>();
        this.colors[0] = ContextCompat.getColor(this.context, R.color.red_ff5e62);
        this.colors[1] = ContextCompat.getColor(this.context, R.color.wp_gray_4);
        this.colors[2] = this.colors[0];
        for (int i = 0; i < workouts.size(); i++) {
            WorkoutRecord workout = workouts.get(i);
            // Weeks are keyed from 0 (workout week 1 maps to key 0) to match adapter positions.
            int prevWeek = workout.week - 1;
            Integer val = dayMasks.get(prevWeek);
            if (val == null) {
                val = 0;
            }
            // A saved workout sets bit dayOfWeek - 1 of its week's mask (day 3 sets bit 2, value
            // 4) and clears the pending index; the first unsaved workout after it then records its
            // own index.
            if (workout.saved) {
                completedCount++;
                firstIncompleteIndex = Integer.MAX_VALUE;
                val |= (1 << (workout.dayOfWeek - 1));
            } else {
                if (firstIncompleteIndex > i) {
                    firstIncompleteIndex = i;
                }
            }
            dayMasks.put(prevWeek, val);
        }
        // One row per distinct week key; a week with no workouts gets no key and so no row.
        weekCount = dayMasks.size();
        // Always 1, and passed to fillDayGrid as the row count, so each week's days sit in a
        // single row.
        firstWeekNumber = 1;
        totalDays = workouts.size();
        this.listener = null;
    }

    public static void fillDayGrid(LinearLayout gridView, int weekNumber, int dayMask, int dayCount, int rowSize, int startDayNumber, int lastDayNumber, int[] colors, int[] icons, View.OnClickListener clickListener) {
        Context context = gridView.getContext();
        // A full week here means the mask equals exactly 7, with bits 0 to 2 set and no others.
        boolean isFullWeek = dayMask == 7;
        // Clears cells from an earlier bind; without this a recycled row's grid would collect
        // duplicates.
        gridView.removeAllViews();
        int numberIndex = 0;
        for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
            // Each row gets dayCount / rowSize cells and the first row also takes the remainder;
            // rowSize 2 with 5 days gives rows of 3 and 2.
            int rows = dayCount / rowSize;
            if (rowIndex == 0) {
                int remainingDays = dayCount % rowSize;
                if (remainingDays != 0) {
                    rows += remainingDays;
                }
            }
            LinearLayout rowBox = new LinearLayout(context);
            rowBox.setOrientation(LinearLayout.HORIZONTAL);
            // The last row, which carries the badge, is fixed at 52 dp high; other rows wrap their
            // content.
            if (rowIndex == rowSize - 1) {
                rowBox.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(52.0f, context)));
            } else {
                rowBox.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            }
            rowBox.setGravity(16);
            for (int index = 0; index < rows; index++) {
                // colIndex counts cells across all rows, and dayNumber offsets it by the index of
                // the week's first day in the whole list.
                int colIndex = numberIndex + index;
                int dayNumber = startDayNumber + colIndex;
                int status;
                // Status is 2 (finished) when the mask bit for this in-row index is set, 1 when
                // the day is the pending one, and 0 otherwise.
                if ((dayMask & (1 << index)) != 0) {
                    status = 2;
                } else if (dayNumber == lastDayNumber) {
                    status = 1;
                } else {
                    status = 0;
                }
                addDayCell(rowBox, colIndex, dayNumber, status, colors, icons, clickListener);
                // Connectors go between cells and take the finished look when the cell before them
                // is finished.
                if (index < rows - 1) {
                    boolean active = status == 2;
                    addConnector(rowBox, icons, active);
                }
                // After the final cell of the final row, one more connector leads to the week's
                // challenge badge.
                if (rowIndex == rowSize - 1 && index == rows - 1) {
                    boolean active = status == 2;
                    addConnector(rowBox, icons, active);
                    addChallengeBadge(rowBox, weekNumber, isFullWeek, colors);
                }
            }
            numberIndex += rows;
            gridView.addView(rowBox);
        }
    }

    private static void addDayCell(LinearLayout gridView, int colIndex, int dayNumber, int status, int[] colors, int[] icons, View.OnClickListener clickListener) {
        Context context = gridView.getContext();
        int dayBackSize = context.getResources().getDimensionPixelSize(R.dimen.day_background_size);
        int cellSize = context.getResources().getDimensionPixelSize(R.dimen.day_container_size);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize, cellSize);
        LinearLayout cell = new LinearLayout(context);
        cell.setLayoutParams(cellParams);
        cell.setGravity(17);
        if (status == 2) {
            ImageView dayView = new ImageView(context);
            // onClick switches on these two ids (finished image and unfinished text), and the tag
            // carries the day number.
            dayView.setId(R.id.day_finished_image);
            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(dayBackSize, dayBackSize);
            dayView.setLayoutParams(dayParams);
            dayView.setImageResource(icons[0]);
            dayView.setTag(dayNumber);
            dayView.setOnClickListener(clickListener);
            cell.addView(dayView);
        } else {
            TextView dayText = new TextView(context);
            dayText.setId(R.id.day_unfinished_text);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(dayBackSize, dayBackSize);
            dayText.setLayoutParams(textParams);
            // Unfinished cells show colIndex + 1, the 1-based position within the week, while the
            // tag keeps the global day number.
            dayText.setText(String.valueOf(colIndex + 1));
            dayText.setTag(Integer.valueOf(dayNumber));
            dayText.setTypeface(Typeface.SANS_SERIF);
            dayText.setGravity(17);
            dayText.setTextSize(2, 18.0f);
            int colorIndex;
            int drawableId;
            // Status 1 (next day) uses colors[0] with icons[1]; status 0 uses colors[1] with
            // icons[2].
            if (status == 1) {
                colorIndex = 0;
                drawableId = 1;
            } else {
                colorIndex = 1;
                drawableId = 2;
            }
            dayText.setTextColor(colors[colorIndex]);
            dayText.setBackgroundResource(icons[drawableId]);
            dayText.setOnClickListener(clickListener);
            cell.addView(dayText);
        }
        gridView.addView(cell);
    }

    private static void addChallengeBadge(LinearLayout gridView, int weekNumber, boolean isFullWeek, int[] colors) {
        Context context = gridView.getContext();
        RelativeLayout badgeSlop = new RelativeLayout(context);
        LinearLayout.LayoutParams slopParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(46.0f, context), DisplayUtils.dpToPx(52.0f, context));
        slopParams.gravity = 17;
        badgeSlop.setLayoutParams(slopParams);
        ImageView badgeImageView = new ImageView(context);
        badgeImageView.setImageResource(isFullWeek ? R.drawable.ic_challenge_complete : R.drawable.ic_challenge_uncomplete);
        // The image is added before its layout params are edited because the parent assigns them
        // on addView; width and height -1 make it fill the 46 by 52 dp badge.
        badgeSlop.addView(badgeImageView);
        badgeImageView.getLayoutParams().width = -1;
        badgeImageView.getLayoutParams().height = -1;
        TextView numberText = new TextView(context);
        numberText.setTextSize(1, 12.0f);
        // Without a full week the number is transparent and INVISIBLE, so the badge layout stays
        // the same.
        if (isFullWeek) {
            numberText.setTextColor(colors[2]);
        } else {
            numberText.setTextColor(0);
            numberText.setVisibility(4);
        }
        numberText.getPaint().setFakeBoldText(true);
        numberText.setText(String.valueOf(weekNumber));
        // The view is added first so RelativeLayout gives it RelativeLayout.LayoutParams; the
        // casts then centre it horizontally and set an 11 dp top margin.
        badgeSlop.addView(numberText);
        ((RelativeLayout.LayoutParams) numberText.getLayoutParams()).addRule(14);
        ((RelativeLayout.LayoutParams) numberText.getLayoutParams()).setMargins(0, DisplayUtils.dpToPx(11.0f, context), 0, 0);
        gridView.addView(badgeSlop);
    }

    private static void addConnector(LinearLayout gridView, int[] icons, boolean isFinished) {
        Context context = gridView.getContext();
        LinearLayout connectorSlop = new LinearLayout(context);
        // Zero width with weight 1 makes the connectors in a row share equally the space left
        // after the fixed-size cells.
        LinearLayout.LayoutParams connectParams = new LinearLayout.LayoutParams(0, -2);
        connectParams.weight = 1.0f;
        connectParams.gravity = 16;
        connectorSlop.setLayoutParams(connectParams);
        connectorSlop.setGravity(17);
        ImageView connectorView = new ImageView(context);
        connectorView.setImageResource(isFinished ? icons[3] : icons[4]);
        connectorSlop.addView(connectorView);
        gridView.addView(connectorSlop);
    }

    public static void bindWeekHeader(WeekViewHolder holder, String title, int dayMask, int lastDayMask, int dayCount, boolean hasMore, int[] colors) {
        // A week is active when it has any finished day or when the previous week's mask is
        // exactly 7.
        boolean isFullWeek = dayMask == 7;
        boolean isActive = dayMask != 0 || lastDayMask == 7;
        // Icon and progress line are styled only if both exist in the layout.
        if (!(holder.icon == null || holder.progressLine == null)) {
            if (isFullWeek) {
                holder.icon.setImageResource(R.drawable.ic_challenge_complete_day);
                holder.progressLine.setBackgroundColor(colors[0]);
            } else if (isActive) {
                holder.icon.setImageResource(R.drawable.ic_flash_blue);
                holder.progressLine.setBackgroundColor(colors[0]);
            } else {
                holder.icon.setImageResource(R.drawable.ic_flash_gray);
                holder.progressLine.setBackgroundColor(colors[1]);
            }
            if (!hasMore) {
                holder.progressLine.setVisibility(4);
            } else {
                holder.progressLine.setVisibility(0);
            }
        }
        holder.titleText.setText(title);
        if (isActive) {
            holder.titleText.setTextColor(colors[0]);
            holder.progressText.setVisibility(0);
            // The done count from bitCount is colored and bolded; flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE, so the appended "/" and dayCount stay unstyled.
            SpannableStringBuilder progress = new SpannableStringBuilder(String.valueOf(WorkOutUtils.bitCount(dayMask)));
            progress.setSpan(new ForegroundColorSpan(colors[0]), 0, progress.length(), 33);
            progress.setSpan(new StyleSpan(1), 0, progress.length(), 33);
            progress.append("/");
            progress.append(String.valueOf(dayCount));
            holder.progressText.setText(progress);
            return;
        }
        // Inactive weeks get gray titles and no progress text at all (GONE).
        holder.titleText.setTextColor(colors[1]);
        holder.progressText.setVisibility(8);
    }

    @Override
    public int getItemCount() {
        return weekCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WeekViewHolder weekHolder = (WeekViewHolder) holder;
        Integer dayMask = dayMasks.get(position);
        if (dayMask == null) {
            dayMask = 0;
        }
        // With no mask at the previous key, position 0 defaults to 7 so the first week renders
        // active, while later weeks default to 0.
        Integer prevDayMask = dayMasks.get(position - 1);
        if (prevDayMask == null) {
            prevDayMask = position == 0 ? 7 : 0;
        }
        // Days split evenly and the last week takes the remainder: 10 days over 3 weeks gives 3, 3
        // and 4 days, starting at 0, 3 and 6.
        int dayCount = totalDays / weekCount;
        int colIndex = position * dayCount;
        if (position == weekCount - 1 && totalDays % weekCount != 0) {
            dayCount += totalDays % weekCount;
            colIndex = totalDays - dayCount;
        }
        bindWeekHeader(weekHolder, context.getString(R.string.week_index, new Object[]{String.valueOf(position + 1)}), dayMask, prevDayMask, dayCount, position != weekCount - 1, colors);
        // firstWeekNumber is passed as the row count and firstIncompleteIndex as the day to mark;
        // this adapter receives every day-cell click.
        fillDayGrid(weekHolder.daysLayout, position + 1, dayMask, dayCount, firstWeekNumber, colIndex, firstIncompleteIndex, colors, icons, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week_status, parent, false);
        return new WeekViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            switch (v.getId()) {
                case R.id.day_finished_image:
                case R.id.day_unfinished_text:
                    ((Integer) v.getTag()).intValue();
                    return;
                default:
                    return;
            }
        }
    }

    public interface WeekClickListener {
    }

    public static final class WeekViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final LinearLayout daysLayout;
        public final View progressLine;
        public final TextView progressText;
        public final TextView titleText;

        public WeekViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.week_icon);
            this.titleText = (TextView) itemView.findViewById(R.id.current_week_text);
            this.progressText = (TextView) itemView.findViewById(R.id.week_progress_text);
            this.progressLine = itemView.findViewById(R.id.week_progress_line);
            this.daysLayout = (LinearLayout) itemView.findViewById(R.id.days_layout);
            WorkOutUtils.applyTypeface(this.progressText, false);
        }
    }
}
