/*
 * Turns device location fixes into live-location records that are stored, announced and uploaded.
 * startLocationUpdates builds a SupervisorJob scope and a conflated channel. One coroutine drains
 * that channel into processLocation, and the location callbacks feed it the newest fix of each
 * batch. processLocation saves the record as JSON in AppSettings, posts LiveLocationUpdatedEvent
 * and hands it to uploadLocation, which keeps one request in flight. Activity recognition toggles
 * driving, which pauses or resumes the location client and posts start or stop requests to
 * JTLiveLocationService.
 */
package com.zenrimex.cyvabex.location

import account.EventBus as AppEventBus
import account.Schedulers as AppSchedulers
import account.store.AppSettings
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import app.livelocation.LiveLocationUpdatedEvent
import app.location2.LifecycleLocationUpdater
import app.util2.LogUtil
import com.google.android.gms.location.LocationResult
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocation
import json.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.cyvabex.kotlin.stdlib.location.useractivityrecog.UserActivityRecognizer
import io.reactivex.rxjava3.core.Observable
import jd.TimestampSync
import kotlin.coroutines.CoroutineContext

object LiveLocationMonitor : CoroutineScope {
    /**
     * scope!! makes every launch in this object depend on an active scope, which exists only from
     * startLocationUpdates until stopLocationUpdates.
     */
    override val coroutineContext: CoroutineContext
        get() = ioDispatcher + scope!!

    private var locationClient: LifecycleLocationUpdater? = null
    private var locationChannel: Channel<Location>? = null
    private var scope: Job? = null
    private var activityRecognizer: UserActivityRecognizer? = null
    val isDriving: Boolean
        get() = driving
    private var driving: Boolean = false
    private var uploading = false
    /**
     * -1 means nothing waits; otherwise this holds the elapsedRealtime of the newest location that
     * arrived while an upload was running.
     */
    private var pendingUpdateTime: Long = -1
    private val ioDispatcher = Dispatchers.IO
    /**
     * Restored from settings once, at object initialisation, and only with foreground permission;
     * otherwise it stays null until processLocation runs.
     */
    var lastLiveLocation: JTLiveLocation? = if (LocationUtils.hasForegroundLocationPermission(JTApp.context)) {
        AppSettings.getString("key_last_live_location")?.let { JsonParser.fromJson(it, JTLiveLocation::class.java) }
    } else null
        private set

    private fun handleUserActivity(userActivity: String) {
        LogUtil.debug("JTLiveLocationMonitor", "UserActivity.onReceive:$userActivity")
        if (userActivity.isNotEmpty()) {
            // A string such as IN_VEHICLE_STARTED gives drivingActivated true. Any other STARTED
            // string still sets driving but passes false.
            if (userActivity.endsWith("STARTED")) {
                driving = true
                pauseLocationUpdates()
                val drivingActivated = userActivity.startsWith("IN_VEHICLE") ||
                    userActivity.startsWith("ON_BICYCLE")
                JTLiveLocationService.postStartLocationService(drivingActivated = drivingActivated)
            } else {
                driving = false
                JTLiveLocationService.postStopLocationService()
                resumeLocationUpdates()
            }
        }
    }

    private fun handleResumedLocation(result: LocationResult) {
        // Only the newest fix of the batch is forwarded.
        val location = result.locations.last()
        launch { locationChannel?.send(location) }
    }

    private fun handleStartedLocation(result: LocationResult) {
        val location = result.locations.last()
        launch { locationChannel?.send(location) }
    }

    fun processLocation(location: Location) {
        val addressLines = LocationUtils.getAddressLines(location)
        val usLocation = JTLiveLocation(location.latitude, location.longitude, TimestampSync.instance.getServerTime2())
        // Null address lines leave both address fields null.
        usLocation.addressShort = addressLines?.get(0)
        usLocation.addressLong = addressLines?.get(1)
        usLocation.updateTimeValue = LocationUtils.truncateElapsedTime(usLocation.updateTime)
        AppSettings.putString("key_last_live_location", JsonParser.toJson(usLocation))
        lastLiveLocation = usLocation
        AppEventBus.post(LiveLocationUpdatedEvent())
        uploadLocation(SystemClock.elapsedRealtime(), usLocation)
    }

    fun startLocationUpdates(lifecycleOwner: LifecycleOwner) {
        if (scope == null) {
            LogUtil.debug("JTLiveLocationMonitor", "startLocationUpdates")
            scope = SupervisorJob()
            // CONFLATED keeps just the latest unconsumed location. While processLocation is busy,
            // newer fixes replace older waiting ones. The single consumer coroutine means
            // processLocation calls never overlap from this path.
            locationChannel = Channel<Location>(Channel.CONFLATED).apply {
                launch {
                    for (location in this@apply) {
                        processLocation(location)
                    }
                }
            }
            // While driving, no client is created; resumeLocationUpdates starts one once the
            // activity ends.
            if (driving) {
                LogUtil.debug("JTLiveLocationMonitor", "pauseLocationUpdates")
            } else {
                locationClient = LifecycleLocationUpdater(JTApp.context, LocationUtils.createLocationRequest(), lifecycleOwner) {
                    handleStartedLocation(it)
                }.apply {
                    startUpdates()
                }
            }
        }
    }

    fun registerUserActivity() {
        if (activityRecognizer == null) {
            LogUtil.debug("JTLiveLocationMonitor", "registerUserActivity")
            activityRecognizer = UserActivityRecognizer(JTApp.context).apply {
                register { handleUserActivity(it) }
            }
        }
    }

    fun resumeLocationUpdates() {
        // Needs a live scope and no existing client. Repeated calls therefore start no second
        // client, and calls after stopLocationUpdates do nothing.
        if (scope != null && locationClient == null) {
            LogUtil.debug("JTLiveLocationMonitor", "resumeLocationUpdates")
            locationClient = LifecycleLocationUpdater(JTApp.context, LocationUtils.createLocationRequest()) {
                handleResumedLocation(it)
            }.apply { startUpdates() }
        }
    }

    fun stopLocationUpdates() {
        scope?.let {
            LogUtil.debug("JTLiveLocationMonitor", "stopLocationUpdates")
            // Cancelling the job ends the channel consumer and any suspended sends.
            it.cancel()
        }
        scope = null
        locationClient?.stopUpdates()
        locationClient = null
        // Cleared so a pending time from the stopped session cannot start an upload.
        pendingUpdateTime = -1
        locationChannel?.close()
        locationChannel = null
    }

    fun pauseLocationUpdates() {
        locationClient?.let {
            LogUtil.debug("JTLiveLocationMonitor", "pauseLocationUpdates")
            it.stopUpdates()
        }
        // Scope and channel are kept, so resumeLocationUpdates can restart updates into the same
        // pipeline.
        locationClient = null
    }

    /** The live-location screen's view is gone: the updates that it kept running pause. */
    fun release() = pauseLocationUpdates()

    /** Nothing is shared any more, or the user signed out: updates and activity recognition end. */
    fun stop() {
        stopLocationUpdates()
        unregisterUserActivity()
    }

    fun unregisterUserActivity() {
        activityRecognizer?.let {
            LogUtil.debug("JTLiveLocationMonitor", "unregisterUserActivity")
            it.unregister()
            JTLiveLocationService.postStopLocationService()
        }
        activityRecognizer = null
        // Reset so a later startLocationUpdates starts the location client instead of waiting for
        // an activity end.
        driving = false
    }

    // Only one upload runs at a time; a location arriving meanwhile is sent when it finishes.
    @Synchronized
    private fun uploadLocation(elapsedTime: Long, jtLiveLocation: JTLiveLocation) {
        // Both methods synchronise on the object, so the uploading check and set cannot interleave
        // with onUploadFinished.
        if (uploading) {
            pendingUpdateTime = elapsedTime
            return
        }
        uploading = true
        LiveLocationEvents.logUpdate()
        // Errors turn into an empty stream, so doFinally still runs and uploading is always
        // cleared.
        ApiClientHelper.api().liveLocationUpdate(jtLiveLocation.longitude, jtLiveLocation.latitude)
            .onErrorResumeWith(Observable.empty())
            .subscribeOn(AppSchedulers.singleThreadScheduler)
            .doFinally {
                onUploadFinished(elapsedTime)
            }
            .subscribe()
    }

    @Synchronized
    private fun onUploadFinished(time: Long) {
        uploading = false
        // For example, an upload starts at 1000 and a location at 1500 sets pending to 1500.
        // Finishing with 1000 then uploads lastLiveLocation again. When that upload finishes with
        // 1500, 1500 is not greater, so the chain stops.
        if (pendingUpdateTime > time) {
            lastLiveLocation?.let {
                uploadLocation(pendingUpdateTime, it)
            }
        }
    }
}
