/*
 * Runs as a WorkManager Worker that writes one info-level log line, with tag and message from
 * StringDecoder, and then always returns success.
 */
package evveto.runningapp.runningtracker.debug

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import unnamed.StringDecoder

class HelloWorldWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Log.i(logTag, StringDecoder.decode("", ""))
        return Result.success()
    }

    companion object {
        private val logTag = StringDecoder.decode("", "")
    }
}
