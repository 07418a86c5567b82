// The host's start of the app, run by the README's start command (its name keeps it out of a plain
// `mvn test`): it starts the launcher activity as a launcher would, waits until the splash has
// routed, starts the activity that the splash started, and prints each start and the app's log.
package com.zaldezo.maskcard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        // Uses the package's launch intent, so the activity started is whichever one the manifest
        // marks as the launcher.
        val splash = start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // The loop sleeps in real time so that other threads can progress, advances the main
        // looper's clock by 50 ms each round so that delayed work runs, and stops after 15 s.
        val deadline = System.currentTimeMillis() + 15_000
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // nextStartedActivity removes the intent it returns, so each start is seen once and
            // the loop ends at the first one.
            next = shadowOf(splash).nextStartedActivity
        }
        when {
            next == null -> println("the splash started nothing")
            // Only activities of this package are built; anything else, such as a browser view, is
            // only printed with its data.
            next.component?.packageName == context.packageName -> start(next)
            else -> println("started outside the app: $next ${next.data}")
        }
        ShadowLog.getLogsForTag("MaskCard").forEach { println("log ${it.type} ${it.msg}") }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // Extras are printed as strings, so a non-string extra shows as null.
        println("started ${intent.component?.className} extras=${intent.extras?.keySet()?.associateWith { intent.extras!!.getString(it) }}")
        // The class is loaded by the name in the intent, so the cast to an Activity class is
        // unchecked.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }
}
