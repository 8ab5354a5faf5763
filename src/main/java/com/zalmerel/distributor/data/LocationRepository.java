/*
 * Keeps one process-wide fused location subscription and forwards fixes to the server through the
 * order service, throttled by the interval. startLocationUpdates registers the inner callback;
 * each fix is stored in _lastLocation, and it is sent only if no send has succeeded yet or more
 * than interval ms have passed since the last successful send. stopLocationUpdates unregisters the
 * callback and clears the stored fix.
 */
package com.zalmerel.distributor.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.common.Utils;

import java.util.Calendar;
import java.util.Date;

public class LocationRepository {
    private static LocationRepository INSTANCE = null;
    private IControllerManager controllerManager = null;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private CallBack callBack;
    private Context context;
    String token;
    Date lastSentTime = null;
    IDistributor session;

    /**
     * Milliseconds, used both as the requested update interval and as the minimum gap between
     * sends. A new value from setInterval changes the send throttle at once, but changes the
     * requested update rate only on the next startLocationUpdates call.
     */
    private int interval = 1000 * 15;

    private boolean _isReceivingUpdates = false;
    private Location _lastLocation = null;

    // IMPORTANT : DO NOT INSTANTIATE THIS CLASS DIRECTLY, USE getInstance()
    private LocationRepository(android.content.Context context) {
        this.fusedLocationProviderClient = new FusedLocationProviderClient(context);
        this.callBack = new CallBack();
        this.context = context;

        // The application object must be a BaseApplication, or this cast throws
        // ClassCastException.
        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
        controllerManager = baseApplication.getControllerManager();
    }

    /**
     * The context from the first call is kept for the instance's lifetime; contexts passed to
     * later calls are ignored.
     */
    public static LocationRepository getInstance(android.content.Context context) {
        if(INSTANCE == null){
            synchronized (LocationRepository.class){
                if(INSTANCE == null){
                    INSTANCE = new LocationRepository(context);
                }
            }
        }
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(){
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(this.interval);

        // Passing the main looper makes onLocationResult run on the main thread.
        this.fusedLocationProviderClient.requestLocationUpdates(locationRequest, this.callBack, Looper.getMainLooper());
        this._isReceivingUpdates = true;
    }

    public void stopLocationUpdates(){
        this.fusedLocationProviderClient.removeLocationUpdates(this.callBack);
        this._isReceivingUpdates = false;
        // After a stop, _lastLocation stays null until the first fix following the next start.
        this._lastLocation = null;
    }

    public Date getLastSentTime() {
        return lastSentTime;
    }

    private class CallBack extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            _lastLocation = locationResult.getLastLocation();
            Date now = Calendar.getInstance().getTime();

            // With interval 15000 and a successful send at t=0, a fix at t=14000 is stored but not
            // sent, while a fix at t=15001 is sent.
            if (lastSentTime == null || now.getTime() - lastSentTime.getTime() > interval) {
                sendLocationToServer(_lastLocation);
            }
        }

        private void sendLocationToServer(Location location){
            // The instance outlives a logout, so the account is the one logged in now.
            BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
            token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
            session = baseApplication.getSession();
            controllerManager.getServiceController().getOrderService().sendMyCurrentLocationService((success, response) -> {
                // Only a successful send moves lastSentTime, so after a failure the next fix is
                // sent again.
                if(success)
                    lastSentTime = Calendar.getInstance().getTime();
            }, token, location, true, session);
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void resetInterval(){
        this.interval = 1000 * 15;
    }

}
