/*
 * Application-wide contract covering the user session (reset, reload, switch and read), access to
 * the IControllerManager, and GPX recording: waypoints from orders, track points from locations,
 * routes from coordinate lists, and creating, finishing, reading and locating the current GPX
 * file.
 */
package com.zalmerel.distributor.logic.impl;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.hs.gpxparser.modal.GPX;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.io.File;
import java.util.List;

public interface IBaseApplication {

    Boolean resetSession();

    IControllerManager getControllerManager();

    void applicationDevice();

    void OnWriteWayPoint(List<EOrder> orders);

    void OnWriteTrack(Integer orderId, Location location);

    void OnWriteRoute(List<LatLng> waypoints, Integer ordenId);

    void OnFinishFileGPX();

    String OnCreateFile(final String str);

    GPX OnReadyGPX(File file);

    File currentFileGPX();

    IDistributor getSession();

    void reloadSession();

    IDistributor switchSession(String str);

}
