/*
 * Runs location tracking as a sticky foreground service whose notification has a stop button. Each
 * start command first handles the stop action. Then, on API 23 and up, if a location permission is
 * granted and the GPS provider is on, it starts the repository's location updates once and moves
 * the service to the foreground. On destroy it stops the updates and, unless the user pressed
 * stop, broadcasts to StopServiceReceiver, which starts the service again. The started flag and
 * userStoppedAction carry state between start commands and destruction.
 */
package com.zalmerel.distributor.logic.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.data.LocationRepository;

import java.util.Date;
import java.util.Objects;

public class ForegroundLocationService extends Service {
    int startMode;
    IBinder binder;
    boolean allowRebind;
    private boolean started;
    LocationRepository locationRepository;
    /**
     * Action set on the notification's stop intent; startBackgroundService compares each incoming
     * intent against it.
     */
    String ACTION_STOP_UPDATES = "com.zalmerel.distributor.ACTION_STOP_UPDATES";
    Integer NOTIFICATION_ID = 1;
    /**
     * The same id is used to create the channel and to build the notification, so on API 26 and up
     * the notification is posted to that channel.
     */
    String NOTIFICATION_CHANNEL_ID = "LocationUpdates";
    /**
     * Set only by the stop action; onDestroy reads it to tell a user stop from a system kill and
     * to skip the restart broadcast.
     */
    private boolean userStoppedAction;

    @Override
    public void onCreate() {
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // returns this value.
        startMode = START_STICKY;
        // Guards against calling startLocationUpdates again when further start commands arrive
        // while tracking is already running.
        started = false;
        locationRepository = LocationRepository.getInstance(getApplicationContext());
        userStoppedAction = false;
    }

    private void startBackgroundService(Intent intent) {
        Log.e("ForegroundService", "startBackgroundService: Starting service.");
        // The stop branch does not return, so the checks below still run; if tracking was already
        // started, they start nothing new.
        if (intent != null && Objects.equals(intent.getAction(), ACTION_STOP_UPDATES)) {
            userStoppedAction = true;
            stopForeground(true);
            stopSelf();
        }
        // -1 is PERMISSION_DENIED, so a grant of either fine or coarse location is enough; below
        // API 23 nothing is started.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != -1 ||
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != -1)) {
            // Tracking starts only while the GPS provider is enabled; a later start command tries
            // again if it was off.
            if (statusCheck() && !started) {
                started = true;
                locationRepository.startLocationUpdates();
                showNotification(locationRepository.getLastSentTime());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startBackgroundService(intent);
        return startMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return allowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
        if (!userStoppedAction) {
            Log.e("ForegroundService", "onDestroy: Service destroyed by system.");
            Intent broadcastIntent = new Intent(this, StopServiceReceiver.class);
            sendBroadcast(broadcastIntent);
        }
    }

    private boolean statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on does not pass this check.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void stopLocationUpdates() {
        locationRepository.stopLocationUpdates();
    }

    private void showNotification(Date lastSyncDate) {
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, buildNotification(lastSyncDate));
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private Notification buildNotification(Date lastSyncDate) {
        // Stays null below API 23, where the service never starts location updates.
        Notification notification = null;
        // Tapping "Detener" sends this intent back to the service, where it reaches onStartCommand
        // carrying the stop action.
        PendingIntent stopIntent = PendingIntent.getService(
                this,
                0,
                new Intent(this, ForegroundLocationService.class).setAction(ACTION_STOP_UPDATES),
                PendingIntent.FLAG_IMMUTABLE
        );
        // Tapping the notification body opens the app's launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE
        );

        // Notification.Action.Builder with an Icon requires API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification.Action stopAction = new Notification.Action.Builder(
                    Icon.createWithResource(this, R.drawable.ic_stop),
                    "Detener",
                    stopIntent
            ).build();
            // From API 26 the builder must be given the channel id; older versions use the plain
            // constructor.
            notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    : new Notification.Builder(this))
                    .setContentTitle(getText(R.string.notification_channel_text))
                    .setSmallIcon(R.drawable.ic_stat_local_shipping)
                    .setContentIntent(pendingIntent)
                    .addAction(stopAction)
                    .setTicker("sticky")
                    .build();

        }
        return notification;
    }
}
