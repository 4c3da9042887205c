package com.galnotra.sdk.common.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.observer.Observables
import java.lang.ref.WeakReference

/**
 * Follows the app's activities, once the SDK's init registered it, so that dialogs find the one in
 * front, and tells the SDK's observers of the end of those marked @NotifyLifeCycle.
 */
object ActivityUtil {
    private var top: WeakReference<Activity>? = null
    private var registered: Application? = null
    private val live = mutableListOf<WeakReference<Activity>>()

    @JvmStatic
    fun init(application: Application) {
        if (registered === application) return
        registered = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                synchronized(live) { live.add(WeakReference(activity)) }
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                top = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (top?.get() === activity) top = null
                synchronized(live) { live.removeAll { it.get().let { a -> a == null || a === activity } } }
                if (activity.javaClass.isAnnotationPresent(NotifyLifeCycle::class.java)) {
                    Observables.getInternal().notifyCmd(Observables.CMD_ACTIVITY_DESTROYED, activity)
                }
            }
        })
    }

    @JvmStatic
    fun getTopActivity(): Activity? = top?.get()

    /** How many of the app's activities live in [activity]'s task, [activity] included. */
    @JvmStatic
    fun getActivityNumber(activity: Activity): Int = synchronized(live) { live.count { it.get()?.taskId == activity.taskId } }

    /** Opens the app's launcher activity, the game's main one. */
    @JvmStatic
    fun launchMainActivity(activity: Activity) {
        activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { activity.startActivity(it) }
    }
}
