/*
 * Shows the post-workout result screen: it marks which days of the chosen week are saved, plays a
 * cheer sound with confetti, and then closes. onCreate reads the week, day and subscribe flag from
 * the Intent that start() builds. It turns the saved workouts of that week into a bit mask and
 * passes the mask to WeekStatusAdapter. A WeakHandler carries two delayed messages: 2 loads the
 * sound and confetti shortly after each resume, and 1 closes the screen half a second after a
 * difficulty is picked. The finished flag makes sure the closing steps in dismiss() run only once.
 */
package evveto.runningapp.runningtracker.activity

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import android.widget.TextView
import nl.dionsegijn.konfetti.KonfettiView
import evveto.runningapp.runningtracker.R
import unnamed.BaseActivity
import android.support.v4.content.ContextCompat
import android.support.constraint.ConstraintSet
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import unnamed.WeakHandler
import unnamed.PostWorkoutAdManager
import unnamed.SampledEventLogger
import unnamed.StepUtils
import unnamed.TrackRecorder
import unnamed.TrialState
import unnamed.ViewUtils
import unnamed.WeekStatusAdapter
import unnamed.WorkOutUtils
import unnamed.WorkoutRecord

class ResultActivity : BaseActivity(), View.OnClickListener, WeakHandler.MessageCallback {
    lateinit var rootLayout: ConstraintLayout
    lateinit var handler: WeakHandler<ResultActivity>

    lateinit var confettiView: KonfettiView
    /**
     * Set on the first dismiss() call, so a close click followed by the pending message 1 does not
     * close twice or show the prompts twice.
     */
    var finished = false
    private var weekStatusView: View? = null
    private var week = 0
    private var completedMask = 0
    private var currentDayIndex = 0
    private var days: List<WorkoutRecord>? = null
    private var finishExerciseText: TextView? = null
    private var closeButton: View? = null
    private var closeButton2: View? = null
    private var easyButton: View? = null
    private var perfectButton: View? = null
    private var brutalButton: View? = null
    var soundPool: SoundPool? = null
    /**
     * Becomes true after the first message 2 is handled, so the sound and confetti play only once
     * per instance even if the screen resumes again.
     */
    var soundLoaded = false
    private var showSubscribe = false
    /**
     * Built in onCreate as level-week-day and passed as the second value of each difficulty event.
     */
    private var statsKey: String? = ""

    override fun getPageName(): String {
        return "完成心情界面"
    }

    /**
     * Stores 1, 2 or 3 as the rated difficulty, then schedules message 1, which calls dismiss()
     * after 500 ms so the tap can show before the screen closes.
     */
    private fun selectDifficulty(index: Int) {
        TrackRecorder.getInstance().pointCount = index
        handler!!.sendEmptyMessageDelayed(1, 500)
    }

    /**
     * The back key, both close buttons and message 1 all lead here; the finished check turns every
     * call after the first into a no-op.
     */
    private fun dismiss() {
        if (!finished) {
            finished = true
            // The premium prompt is only considered when the caller passed toShowSubscribe as
            // true.
            if (showSubscribe) {
                TrialState.getInstance(this)
                TrialState.showPremiumPromptIfDue(this)
            }
            // 广告未能展示时再补一次请求
            val robbin = PostWorkoutAdManager.getInstance(this)
            if (PostWorkoutAdManager.isEnabled() && !robbin!!.showIfReady(this)) {
                robbin!!.loadAd(this)
            }
            // finish() comes last so the prompt and ad calls still run while the activity is
            // alive.
            finish()
        }
    }

    override fun onBackPressed() {
        dismiss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_easy -> {
                SampledEventLogger.logEventSample1(v.context, "点击", getPageName(), "容易", null)
                selectDifficulty(1)
                SampledEventLogger.logEventDefault(v.context, "运动难度", statsKey, "容易")
            }
            R.id.iv_perfect -> {
                selectDifficulty(2)
                SampledEventLogger.logEventSample1(v.context, "点击", getPageName(), "适中", null)
                SampledEventLogger.logEventDefault(v.context, "运动难度", statsKey, "适中")
            }
            R.id.iv_brutal -> {
                selectDifficulty(3)
                SampledEventLogger.logEventSample1(v.context, "点击", getPageName(), "困难", null)
                SampledEventLogger.logEventDefault(v.context, "运动难度", statsKey, "困难")
            }
            // Both close buttons share one branch; only one of them is visible, depending on
            // screen size.
            R.id.iv_finish_close, R.id.iv_finish_close2 -> {
                dismiss()
                SampledEventLogger.logEventSample1(v.context, "点击", getPageName(), "关闭", null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = WeakHandler(this)
        setContentView(R.layout.activity_result)
        rootLayout = findViewById<ConstraintLayout>(R.id.root)!!
        confettiView = findViewById<KonfettiView>(R.id.kv_robbin)!!
        weekStatusView = findViewById(R.id.l_week_status)
        finishExerciseText = findViewById(R.id.tv_finish_exercise)
        closeButton = findViewById(R.id.iv_finish_close)
        closeButton2 = findViewById(R.id.iv_finish_close2)
        easyButton = findViewById(R.id.iv_easy)
        perfectButton = findViewById(R.id.iv_perfect)
        brutalButton = findViewById(R.id.iv_brutal)
        // This list must be loaded before the week scan below, because the scan dereferences it
        // with !!.
        days = WorkOutUtils.getWorkouts(this)
        var day = -1
        val intent = intent
        // A missing extra falls back to -1, and so does a null Intent; with week -1, no workout is
        // likely to match, which leaves the mask at 0.
        if (intent != null) {
            week = intent.getIntExtra("key_week", -1)
            day = intent.getIntExtra("key_day", -1)
            showSubscribe = intent.getBooleanExtra("key_show_subscribe", false)
        } else {
            week = -1
        }
        // 本周已完成的日期按位记录，并找出本周第一天的下标
        var noCompleted = -1
        var len = days!!.size
        var i = 0
        run {
            var dayOfWeeks = 0
            while (i < len) {
                val workout = days!!.get(i)
                if (week == workout.week) {
                    // Day numbers start at 1, so day 1 sets bit 0; for example, saved days 1 and 3
                    // give a mask of 0b101 = 5.
                    val dayOfWeek = workout.dayOfWeek - 1
                    if (workout.saved) {
                        dayOfWeeks = dayOfWeeks or (1 shl dayOfWeek)
                    }
                    // Records the list index of the first workout in this week, whether or not it
                    // is saved; it stays -1 if no workout matches.
                    if (noCompleted == -1) {
                        noCompleted = i
                    }
                }
                ++i
            }
            completedMask = dayOfWeeks
        }
        currentDayIndex = noCompleted
        // For example, level 1, week 2 and day 3 give "1-2-3".
        statsKey =
            WorkOutUtils.getWorkoutLevel(this).toString() + "-" + week + "-" + (day.toString())
        // On small screens, the second close button replaces the first, and the title is
        // re-anchored directly under it with no top margin.
        if (ViewUtils.isSmallScreen(this)) {
            closeButton!!.visibility = View.GONE
            closeButton2!!.visibility = View.VISIBLE
            val constraintLayout = rootLayout
            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(R.id.tv_finish_exercise, ConstraintSet.TOP, R.id.iv_finish_close2, ConstraintSet.BOTTOM)
            set.setMargin(R.id.tv_finish_exercise, ConstraintSet.TOP, 0)
            set.applyTo(constraintLayout)
        }
        val finishExerciseText = this.finishExerciseText
        val words = getString(R.string.finish_exercise)
        ViewUtils.fitText(finishExerciseText, words, 4, 280)
        WorkOutUtils.applyTypeface(this.finishExerciseText, true)
        val weekText = getString(R.string.week_index, (week.toString()))
        val states = intArrayOf(
            R.drawable.ic_day_finished_white_ripple,
            R.drawable.oval_white_trans_ripple,
            R.drawable.oval_white_trans_ripple,
            R.drawable.ic_next_complete_result,
            R.drawable.ic_next_uncomplete_result,
        )
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.white),
            ContextCompat.getColor(this, R.color.white_70),
            ContextCompat.getColor(this, R.color.red_ff5e62),
        )
        // A null listener is passed, so the day grid gets no click handler on this screen.
        val summary: View.OnClickListener? = null

        val holder = WeekStatusAdapter.WeekViewHolder(weekStatusView!!)
        WeekStatusAdapter.bindWeekHeader(
            holder,
            weekText,
            completedMask,
            -1,
            3,
            false,
            colors
        )

        WeekStatusAdapter.fillDayGrid(
            holder.daysLayout,
            week,
            completedMask,
            3,
            1,
            currentDayIndex,
            -1,
            colors,
            states,
            summary
        )
        // Every clickable view routes to onClick, which dispatches on the view id.
        closeButton!!.setOnClickListener(this)
        closeButton2!!.setOnClickListener(this)
        easyButton!!.setOnClickListener(this)
        perfectButton!!.setOnClickListener(this)
        brutalButton!!.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (soundPool != null) {
            soundPool!!.release()
            soundPool = null
        }
        // Drops any pending message 1 or 2, so neither dismiss() nor the sound setup can run after
        // destroy.
        handler!!.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // If the screen pauses within 100 ms of resuming, the sound setup is cancelled and tried
        // again on the next resume.
        handler!!.removeMessages(2)
    }

    override fun onResume() {
        super.onResume()
        handler!!.sendEmptyMessageDelayed(2, 100)
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            2 -> {
                // Any leftover pool is released before a new one is made, so repeated attempts
                // never keep two pools.
                if (!soundLoaded) {
                    if (soundPool != null) {
                        soundPool!!.release()
                    }
                    // From Lollipop on, the pool is built with media audio attributes; older
                    // devices use the constructor with the music stream. Both allow 7 streams.
                    soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SoundPool.Builder()
                            .setMaxStreams(2 + 5)
                            .setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                            ).build()
                    } else {
                        SoundPool(2 + 5, AudioManager.STREAM_MUSIC, 0)
                    }
                    (soundPool as SoundPool).setOnLoadCompleteListener(object :
                            SoundPool.OnLoadCompleteListener {
                            override fun onLoadComplete(
                                soundPool: SoundPool, soundId: Int, status: Int
                            ) {
                                val audioManager =
                                    this@ResultActivity.getSystemService(AUDIO_SERVICE) as AudioManager?
                                var currentVolumeRate = 0.7f
                                if (audioManager != null) {
                                    val currentVolume =
                                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                    val maxVolume =
                                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                    // The sound follows the user's music volume; for example, a
                                    // volume of 10 out of 15 plays at about 0.67 on both channels.
                                    currentVolumeRate =
                                        currentVolume.toFloat() / (maxVolume) //获取当前音量百分比
                                }
                                // The arguments are priority 1, loop 0 (play once) and normal rate
                                // 1.0.
                                val streamId = soundPool.play(
                                    soundId,
                                    currentVolumeRate,
                                    currentVolumeRate,
                                    1,
                                    0,
                                    1.0f,
                                )
                                Log.d("ResultActivity", "sound play return $streamId")
                            }
                        })
                    (soundPool as SoundPool).load(this, R.raw.cheer, 1)
                    // The confetti starts right away and does not wait for the sound to finish
                    // loading.
                    launchConfetti()
                    soundLoaded = true
                }
            }
            1 -> {
                dismiss()
            }
            else -> {}
        }
    }

    private fun launchConfetti() {
        // For example, a 1080 px wide screen streams 200 particles a second, and a 720 px screen
        // streams 100.
        val particleCount = if (resources.displayMetrics.widthPixels > 720) 200 else 100
        confettiView.build()
            .addColors(
                resources.getColor(R.color.lt_yellow),
                resources.getColor(R.color.lt_orange),
                resources.getColor(R.color.lt_purple),
                resources.getColor((R.color.lt_pink)),
            )
            // In degrees, all round; speeds from 4 to 9.
            .setDirection(0.0, 359.0)
            .setSpeed(4f, 9f)
            .setFadeOutEnabled(true)
            .setTimeToLive(1800L)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(12, 6f))
            // Along a line 50 px above the screen, 50 px past each side.
            .setPosition(-50f, resources.displayMetrics.widthPixels + 50f, -50f, -50f)
            // particleCount a second for 2 s; the view starts drawing the system at once.
            .streamFor(particleCount, 2000L)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, week: Int, day: Int, toShowSubscribe: Boolean) {
            // The extra keys must match the ones read in onCreate; a missing key there falls back
            // to -1 or false.
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra("key_week", week)
            intent.putExtra("key_day", day)
            intent.putExtra("key_show_subscribe", toShowSubscribe)
            StepUtils.startActivitySafely(context, intent)
        }
    }
}
