/*
 * Runs as a foreground service that gets device locations and hands them to
 * LiveLocationMonitor.processLocation. The companion methods post start and stop requests to
 * NotificationThread's handler, so they run one after another on that thread. Starting builds an
 * ongoing notification and passes two booleans as intent extras. With "location_updates" true,
 * onForegroundStarted creates a conflated channel that one coroutine drains, and a
 * LifecycleLocationUpdater that feeds it. Otherwise it fetches one current location and stops
 * itself unless the monitor reports driving. The service is its own LifecycleOwner: it is moved to
 * RESUMED in onCreate and torn down in onDestroy, so its lifecycleScope coroutines are cancelled
 * when it is destroyed.
 */
package com.zenrimex.cyvabex.location

import android.content.Intent
import android.location.Location
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import app.location2.LifecycleLocationUpdater
import app.res.StringIds
import com.google.android.gms.location.LocationResult
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.base.JTBaseForegroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import location.LocationFetcher
import notification.NotificationHelper
import notification.NotificationThread

class JTLiveLocationService : JTBaseForegroundService(), LifecycleOwner {
    companion object {
        /**
         * Forwards the flag as locationUpdates, so drivingActivated stays false on this path.
         */
        fun startLocationUpdates(fetchActivityImmediately: Boolean) {
            postStartLocationService(locationUpdates = fetchActivityImmediately)
        }

        /**
         * Posting makes the call return at once, and start and stop requests run in the order they
         * were posted.
         */
        fun postStartLocationService(locationUpdates: Boolean = true, drivingActivated: Boolean = false) {
            NotificationThread.handler.post { startLocationService(locationUpdates, drivingActivated) }
        }

        fun postStopLocationService() {
            NotificationThread.handler.post { stopLocationService() }
        }

        private fun startLocationService(locationUpdates: Boolean, drivingActivated: Boolean) {
            val serviceTitle = JTApp.context.getString(StringIds.liveLocationTitle)
            val serviceContent = JTApp.context.getString(StringIds.liveLocationContent)
            // The two extras are read back in onForegroundStarted. FOREGROUND_SERVICE_IMMEDIATE
            // asks the system to show the notification without the usual deferral.
            startInForeground(
                JTApp.context,
                JTLiveLocationService::class.java,
                Intent()
                    .putExtra("location_updates", locationUpdates)
                    .putExtra("driving_activated", drivingActivated),
                NotificationHelper.baseBuilder(
                    JTApp.context,
                    1,
                    serviceTitle,
                    serviceContent,
                    System.currentTimeMillis()
                ).setTicker(serviceContent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setCategory("location_sharing")
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                    .build()
            )
        }

        private fun stopLocationService() {
            stopInForeground(JTApp.context, JTLiveLocationService::class.java)
        }
    }

    override fun getNotificationId(): Int = 190745

    override fun getLogTag(): String = "JTLiveLocationService"

    /**
     * Lazy, so the registry is created on first use, which is the ON_CREATE event in onCreate.
     */
    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }
    private var locationClient: LifecycleLocationUpdater? = null
    private var locationChannel: Channel<Location>? = null

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Only the newest fix of the batch is forwarded. If the channel is null the fix is dropped.
     */
    private fun handleLocationResult(result: LocationResult) {
        lifecycleScope.launch(Dispatchers.IO) {
            locationChannel?.send(result.locations.last())
        }
    }

    override fun onForegroundStarted(intent: Intent) {
        // An intent without this extra defaults to continuous updates.
        if (intent.getBooleanExtra("location_updates", true)) {
            // A repeated start intent while updates run keeps the existing client, so a new
            // driving_activated value is ignored.
            if (locationClient == null) {
                // CONFLATED keeps only the unread newest value. If three fixes arrive during one
                // processLocation call, only the third is processed next.
                locationChannel = Channel(Channel.CONFLATED)
                lifecycleScope.launch(Dispatchers.IO) {
                    // The loop ends when onDestroy closes the channel or lifecycleScope is
                    // cancelled.
                    for (location in locationChannel!!) {
                        LiveLocationMonitor.processLocation(location)
                    }
                }
                // The request's settings depend on driving_activated, and the updater is bound to
                // this service's lifecycle.
                locationClient = LifecycleLocationUpdater(
                    this,
                    LocationUtils.createLocationRequest(intent.getBooleanExtra("driving_activated", false)),
                    lifecycleOwner = this
                ) { handleLocationResult(it) }.apply { startUpdates() }
            }
        } else {
            // One-shot path: a null result is skipped, but the driving check still runs.
            lifecycleScope.launch(Dispatchers.IO) {
                LocationFetcher.awaitCurrentLocation(this@JTLiveLocationService)?.let { LiveLocationMonitor.processLocation(it) }
                // While driving, the service stays up until the monitor's activity handler posts a
                // stop.
                if (!LiveLocationMonitor.isDriving) {
                    postStopLocationService()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Brings the registry to RESUMED so the lifecycle-bound updater and lifecycleScope are
        // active for the service's whole life.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Updates are stopped and the channel is closed before ON_DESTROY, which cancels the
        // remaining lifecycleScope coroutines.
        locationClient?.stopUpdates()
        locationChannel?.close()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
