/*
 * Keeps a turn-by-turn navigation notification on screen while the navigation library reports a
 * state that needs one, and runs as a location-type foreground service. In onCreate the service
 * first goes foreground with a placeholder notification, then checks the library's current state
 * once; if no notification is wanted it stops at once, otherwise it watches the library state and
 * redraws the notification on every change in navigation state. The same notification ID is used
 * for startForeground, notify and cancel, so each redraw replaces the one shown entry. All
 * coroutines run in the service's own Job, which onDestroy cancels.
 */
package com.garvarex.troy.routing.adapter.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.drawable.Icon
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

import com.garvarex.troy.MainActivity
import com.garvarex.troy.R
import com.garvarex.troy.routing.adapter.android.converter.ManeuverToIconConverter
import com.garvarex.troy.routing.adapter.android.util.FormattingUtil
import com.garvarex.troy.routing.adapter.android.util.shouldDisplayForegroundNotification
import com.garvarex.troy.routing.constants.GarvarexColors
import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.model.WithCurrentNavigation
import com.garvarex.troy.routing.domain.module.CommercialNavLibrary
import com.garvarex.troy.routing.lib.module.LibraryProvider
import com.garvarex.troy.routing.utils.AndroidLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import kotlin.coroutines.CoroutineContext

class NavigationDirectionForegroundService : Service(), CoroutineScope {
    private val log = AndroidLogger("[TroyRouting][NavigationDirectionForegroundService]")

    init {
        log.v("init")

    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "navigation_direction_notification_channel"
        const val NOTIFICATION_ID = 5921354
    }

    private lateinit var notificationManager: NotificationManager
    /**
     * The Job ties every coroutine started with launch or launchIn to this service, so the
     * cancel() in onDestroy ends the state collection along with them.
     */
    override val coroutineContext: CoroutineContext = LibraryProvider.dispatcher + Job()

    /**
     * Assigned in onCreate after the service has gone foreground. getNotification reads its
     * configuration manager for states that carry current navigation info.
     */
    private lateinit var library: CommercialNavLibrary
    private val iconConverter = ManeuverToIconConverter()

    override fun onCreate() {
        log.v("onCreate")
        super.onCreate()

        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        configureChannel()

        // Here we immediately start the foreground service, then decide of whether to stop it.
        try {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                getNotification(NavigationState.NotNavigating),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                } else {
                    0
                }
            )
        } catch (e: Exception) {
            // A failure is only logged, and onCreate carries on to the state check.
            log.e("Failed to start foreground service due to: $e")
        }

        library = LibraryProvider.getLibrary(applicationContext)

        // This one-time look at the current value decides whether collection starts at all; on the
        // early return the state flow is never collected.
        val state = library.state.value
        val navigationState = state.navigationState
        if (!navigationState.shouldDisplayForegroundNotification()) {
            // We do not display the notification.
            stopNotifications()
            return
        }

        // distinctUntilChanged lets a new navigation state through only when it is unequal to the
        // previous one, so library state updates that leave navigationState equal do not rebuild
        // the notification.
        library.state
            .map { it.navigationState }
            .distinctUntilChanged()
            .onEach { nav ->
                if (!nav.shouldDisplayForegroundNotification()) {
                    // This can run when the state leaves the displayable set. stopSelf then leads
                    // to onDestroy, which cancels this collection.
                    stopNotifications()
                } else {
                    notificationManager.notify(NOTIFICATION_ID, getNotification(nav))
                }
            }
            .launchIn(this)
    }

    /**
     * Order matters: the service leaves foreground and removes its notification, the ID is
     * cancelled in case a notify posted it apart from the foreground call, and then the service
     * stops itself. Any exception is logged and not rethrown.
     */
    private fun stopNotifications() {
        log.v("Stopping service")
        try {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            notificationManager.cancel(NOTIFICATION_ID)
            stopSelf()
        } catch (e: Exception) {
            log.e("Failed to stop foreground service due to: $e")
        }
    }

    override fun onDestroy() {
        log.v("onDestroy")
        super.onDestroy()
        // Cancels the notification a second time so none is left behind when the service is
        // destroyed without going through stopNotifications, and then cancels the coroutine scope.
        notificationManager.cancel(NOTIFICATION_ID)
        cancel()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        // This function called when you dismiss the app from the recent apps screen
        stopNotifications()

        launch(NonCancellable) { // we stop the navigation, which the cancel in onDestroy must not stop
            // The simulator may be null, in which case only the route is cancelled.
            library.simulator?.stopRouteSimulation()
            library.router.cancelRoute()
        }

        // stop and cancel the service
        onDestroy()
    }

    /**
     * Binding is not supported; the service only runs in its started form.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The state checks below run in order and later ones overwrite earlier fields. For example, a
     * Rerouting state that also carries navigation info keeps the distance title but gets the
     * rerouting text in place of the road name.
     */
    private fun getNotification(navigationState: NavigationState): Notification {
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        builder.setSmallIcon(R.mipmap.ic_notification)
        builder.setContentIntent(createOpenApplicationPendingIntent())
        builder.setColorized(true)
        builder.setColor(GarvarexColors.DARK_BLUE.asAndroidColor.toArgb())

        // Uses the platform's default timing for showing a foreground-service notification.
        builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_DEFAULT)

        // Silent, so the frequent distance updates never sound or vibrate.
        builder.setSilent(true)

        // Do not cancel the notification when touching it
        builder.setAutoCancel(false)

        // Local only, so the notification is not bridged to other connected devices.
        builder.setLocalOnly(true)

        // This disables the notification dismiss option
        builder.setOngoing(true)

        if (navigationState is WithCurrentNavigation<*>) {
            // The distance to the next maneuver is formatted in the user's configured unit system,
            // and the title is that number and unit joined by a space.
            val distanceInfo = FormattingUtil.useHumanDistance(navigationState.currentNavigationInfo.nextManeuverInfo.distanceToMeters, library.configurationManager.value.unitSystem)

            builder.setContentTitle("${distanceInfo.distance} ${distanceInfo.unit}")
            builder.setContentText(
                navigationState.currentNavigationInfo.nextManeuverInfo.roadName,
            )
            builder.setLargeIcon(
                Icon.createWithResource(
                    applicationContext,
                    iconConverter.convertOutbound(navigationState.currentNavigationInfo.nextManeuverInfo.maneuverName)
                )
            )
            val destinationDistanceInfo = FormattingUtil.useHumanDistance(navigationState.currentNavigationInfo.destinationInfo.distanceToMeters, library.configurationManager.value.unitSystem)

            // For a destination 12 minutes away, the subtext reads "12", the minutes label, a
            // bullet, then the formatted remaining distance and its unit.
            builder.setSubText(
            "${navigationState.currentNavigationInfo.destinationInfo.timeToMin} ${getString(R.string.reusable_label_min)} \u2022 ${destinationDistanceInfo.distance} ${destinationDistanceInfo.unit}"
            )
        }
        if (navigationState is NavigationState.Arrival) {
            builder.setContentTitle(getString(R.string.reusable_verb_arrived))

            // Arrival shows a Done action and every other state an end-navigation action; both
            // fire the same cancel broadcast.
            builder.addAction(
                R.drawable.exo_icon_stop,
                getString(R.string.reusable_action_Done),
                createCancelNavigationPendingIntent()
            )
        } else {
            builder.addAction(
                R.drawable.exo_icon_stop,
                getString(R.string.reusable_phrase_endNavigation),
                createCancelNavigationPendingIntent()
            )
        }

        if (navigationState is NavigationState.StartingNavigation) {

            builder.setContentTitle(getString(R.string.commercialnav_topbar_startroute))
            builder.setLargeIcon(
                Icon.createWithResource(
                    applicationContext,
                    R.drawable.depart
                )
            )
        }
        if (navigationState is NavigationState.Rerouting) {

            builder.setContentText(getString(R.string.commercialnav_topbar_rerouting))
        }

        if (navigationState is NavigationState.NotNavigating) {

            builder.setContentTitle(getString(R.string.commercialnav_topbar_startroute))
            builder.setLargeIcon(
                Icon.createWithResource(
                    applicationContext,
                    R.drawable.depart
                )
            )
        }
        return builder.build()
    }

    private fun createOpenApplicationPendingIntent(): PendingIntent {
        val openAppIntent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK is required when starting an activity from a service context, and CLEAR_TOP
            // brings an existing MainActivity to the front rather than stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return PendingIntent.getActivity(
            this, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createCancelNavigationPendingIntent(): PendingIntent {
        val cancelBroadcastIntent = Intent(this, NavigationActionBroadcastReceiver::class.java).apply {
            action = NavigationActionBroadcastReceiver.ACTION_CANCEL_NAVIGATION
        }

        // The explicit target and fixed action, together with request code 0, give every
        // notification rebuild an equal PendingIntent.
        return PendingIntent.getBroadcast(
            this,
            0,
            cancelBroadcastIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Runs on every onCreate. Creating a channel whose ID already exists does not reset the
     * importance the user has chosen for it.
     */
    private fun configureChannel() {
        val name = getString(R.string.reusable_noun_navigation)

        // The importance sets the notification priority
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
        notificationManager.createNotificationChannel(channel)
    }
}
