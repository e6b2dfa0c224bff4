/*
 * Reads the device advertising id on a background coroutine and writes it as a string into a
 * preferences store, after attaching a completion listener to a Firebase Analytics task; any
 * failure is only printed, so callers get neither a result nor an error.
 */
package evveto.runningapp.runningtracker.helpers

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.gr0
import unnamed.iu0
import unnamed.x93
import unnamed.y93
import unnamed.yu2

class JavaReferenceKotlin {
    companion object {
        fun checkGaIdAdId(appContext: Context) {
            // The scope is not kept, so callers cannot cancel or wait for this job.
            CoroutineScope(Dispatchers.IO).launch {
                // Requests the app instance id and stores the advertising id in the preferences
                try {
                    FirebaseAnalytics.getInstance(appContext).a().addOnCompleteListener(yu2(appContext))
                    val adId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).id
                    val key = iu0.C("", "")
                    val prefs: y93 = gr0.L(appContext)
                    try {
                        // A failing cast or write is caught here, so it is logged apart from
                        // failures of the lookups above.
                        val editor = prefs.edit() as x93
                        editor.putString(key, adId)
                        editor.apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
