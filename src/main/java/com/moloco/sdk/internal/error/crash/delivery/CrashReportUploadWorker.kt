/*
 * Runs one delivery attempt for a stored crash report. It first reads a delivery flag saved in
 * shared preferences, and only when that flag is true does it send the row through the sender from
 * CrashReportComponents. A Scheduled result with a future time becomes a new delayed one-shot job
 * instead of a WorkManager retry.
 */
package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import com.moloco.sdk.internal.MolocoLogger

/**
 * One-shot uploader for a single crash report.
 * Sends the report by row id and, when a later retry time is given, schedules
 * another one-shot delivery with a delay.
 */
internal class CrashReportUploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = try {
        // A missing key yields -1; a missing row id or event id ends the job with success, so
        // WorkManager never reruns it.
        val rowId = inputData.getLong(KEY_ROW_ID, -1L)
        val eventId = inputData.getString(KEY_EVENT_ID)

        // Last-known delivery flag; null while the config is not known yet.
        val deliveryEnabled = runCatching {
            // Inside runCatching, a failed preferences read counts as unknown (null) instead of
            // throwing.
            val preferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The contains check is needed because getBoolean's default alone cannot tell a stored
            // false from an absent key.
            if (preferences.contains(KEY_DELIVERY_ENABLED)) {
                preferences.getBoolean(KEY_DELIVERY_ENABLED, false)
            } else {
                null
            }
        }.getOrNull()

        when (deliveryEnabled) {
            false -> {
                MolocoLogger.info(TAG, "Crash report delivery disabled by last-known config — stopping")
                Result.failure()
            }
            null -> {
                MolocoLogger.info(TAG, "Crash report delivery deferred — config not yet known")
                // runAttemptCount counts earlier runs from 0, so runs 0 through 9 retry and the
                // run with count 10 fails.
                if (runAttemptCount >= MAX_ATTEMPTS) Result.failure() else Result.retry()
            }
            true -> if (rowId == -1L || eventId == null) {
                Result.success()
            } else {
                val sender = CrashReportComponents.senderFactory(applicationContext)
                // Skipped and Dropped both return success, so that row is not attempted again by
                // this work.
                when (val result = sender.send(rowId, source = SOURCE)) {
                    is SendResult.Skipped -> Result.success()
                    is SendResult.Dropped -> {
                        MolocoLogger.info(TAG, "Crash report dropped: ${result.reason}")
                        Result.success()
                    }
                    is SendResult.Scheduled -> scheduleRetry(rowId, eventId, result.retryAtMs)
                }
            }
        }
    } catch (throwable: Throwable) {
        MolocoLogger.error(TAG, "Crash report delivery attempt failed", throwable)
        // Any throwable, whether from the sender or the scheduler, follows the same attempt limit
        // as an unknown flag.
        if (runAttemptCount >= MAX_ATTEMPTS) Result.failure() else Result.retry()
    }

    /**
     * With retryAtMs 30000 ms past now, the new job gets delayMs 30000; a null or past time falls
     * back to Result.retry.
     */
    private fun scheduleRetry(rowId: Long, eventId: String, retryAtMs: Long?): Result {
        val now = System.currentTimeMillis()
        if (retryAtMs == null || retryAtMs <= now) return Result.retry()

        CrashReportComponents.schedulerFactory(applicationContext)
            .enqueueOnce(
                channel = DeliveryChannel.WORKMANAGER,
                eventId = eventId,
                rowId = rowId,
                delayMs = retryAtMs - now,
            )
        return Result.success()
    }

    internal companion object {
        private const val KEY_ROW_ID = "crash_report_row_id"
        private const val KEY_EVENT_ID = "crash_report_event_id"
        private const val PREFS_NAME = "moloco_crash_reporting"
        private const val KEY_DELIVERY_ENABLED = "wm_delivery_enabled"
        private const val SOURCE = "workmanager"
        private const val MAX_ATTEMPTS = 10
        private const val TAG = "CrashReportUploadWorker"
    }
}
