package com.melteno.common.model.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether an activity of the app is started. It is registered while an activity is already
 * running, so it starts as foreground; that uncounted activity's stop ends it.
 */
class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0
    private val foreground = MutableStateFlow(true)
    val isAppInForeground: StateFlow<Boolean> = foreground

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        foreground.value = true
    }

    override fun onActivityStopped(activity: Activity) {
        // The activity running at registration stops uncounted; clamping at zero keeps that stop
        // from making the count negative while it still reports background.
        startedActivities = (startedActivities - 1).coerceAtLeast(0)
        if (startedActivities == 0) {
            foreground.value = false
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
