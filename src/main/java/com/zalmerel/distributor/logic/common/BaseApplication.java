/*
 * Application class that starts the app's shared services, holds the signed-in session, and keeps
 * one GPX file of delivery data in the app's external "gpx" folder. onCreate stores the controller
 * manager in a static field before reloadSession, which needs it, then sets up fonts and the crash
 * screen. The name of the open GPX file is kept in the CURRENT_FILE_GPX preference.
 * OnWriteWayPoint, OnWriteRoute and OnWriteTrack each find or create that file, parse it, change
 * the document and write the whole document back. OnFinishFileGPX renames the file so that the
 * next write starts a new one.
 */
package com.zalmerel.distributor.logic.common;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.format.DateFormat;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.google.android.gms.maps.model.LatLng;
import com.hs.gpxparser.GPXParser;
import com.hs.gpxparser.GPXWriter;
import com.hs.gpxparser.modal.Copyright;
import com.hs.gpxparser.modal.Email;
import com.hs.gpxparser.modal.GPX;
import com.hs.gpxparser.modal.Metadata;
import com.hs.gpxparser.modal.Person;
import com.hs.gpxparser.modal.Route;
import com.hs.gpxparser.modal.Track;
import com.hs.gpxparser.modal.TrackSegment;
import com.hs.gpxparser.modal.Waypoint;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IBaseApplication;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.security.trycatch.CustomErrorActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** CLASE PRINCIPAL DEL PROYECTO */
public class BaseApplication extends MultiDexApplication implements IBaseApplication {
    /** Controlador */
    private static IControllerManager controllerManager = null;

    /** Variable de la sesión */
    private IDistributor session = null;


    /**
     * Order matters here: the static controllerManager must be assigned before reloadSession runs,
     * because reloadSession reads its session repository.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        /** Iniciando el Controlador */
        registerActivityLifecycleCallbacks(myLifecycleHandler);
        controllerManager = ControllerManager.Instance(getBaseContext());

        /** Reload Session */
        reloadSession();


        /** Fuente del proyecto */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );


        /** Control de excepciones */
        CaocConfig.Builder.create()
                .enabled(true)
                .showErrorDetails(false)
                .showRestartButton(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .errorDrawable(R.drawable.ic_app_logo)
                .restartActivity(SplashActivity.class)
                .errorActivity(CustomErrorActivity.class)
                .eventListener(new CustomEventListener())
                .apply();
    }

    /**
     * Registers the device with the account service until one call succeeds. Success is remembered
     * in the APPLICATION_DEVICE preference, so later calls return at once; after a failure the
     * flag stays false and the next call tries again. A session must already be loaded, because
     * its token and token type build the credential.
     */
    @Override
    public void applicationDevice() {
        if(!Preferences.getBooleanPreference(getApplicationContext(), "APPLICATION_DEVICE", false)){
            String token = Utils.createToken(getSession().getToken(), getSession().getTokenType());

            /** Control de acceso del dispositivo */
            controllerManager.getServiceController().getAccountService().mobileAccessControlService((success, result) -> {
                // Runs in the service callback, so the flag is saved only once the server has
                // answered with success.
                if(success){
                    Preferences.saveBooleanPreference(getApplicationContext(), "APPLICATION_DEVICE", true);
                    Log.e(BaseApplication.class.getName(), "Mobile Access Control");
                }else{
                    // On failure the server's "message" entry is logged and the preference is left
                    // unset, so the next call retries.
                    Log.e(BaseApplication.class.getName(), result.get("message").toString());
                }
            }, token);
        }
    }

    /**
     * Loads the session whose id was stored by switchSession. -1 means no id was stored; in that
     * case the current session field is left as it was rather than set to null.
     */
    @Override
    public void reloadSession() {
        Long sessionId = Utils.getSessionId(getBaseContext());
        // The Long is unboxed and compared by value with -1.
        if(sessionId != -1) {
            session = controllerManager.getPersistenceController().getSessionRepository().byPrimaryKey(sessionId);
            Log.e(BaseApplication.class.getName(), "Load Session");
        }else{
            Log.e(BaseApplication.class.getName(), "Not loaded Session");
        }
    }

    @Override
    public IControllerManager getControllerManager() {
        return controllerManager;
    }

    @Override
    public IDistributor getSession() {
        return session;
    }

    /**
     * Returns true only when a session was loaded and the repository reports it closed; only then
     * is the field cleared. The stored session id is not changed here, so reloadSession reads that
     * same id again on the next start.
     */
    @Override
    public Boolean resetSession() {
        if(session != null){
            boolean session_close = controllerManager.getPersistenceController().getSessionRepository().closedSession(session.getId());
            if(session_close){
                session = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the session for the email and stores its id through Utils.setSessionId. That stored id
     * is what reloadSession reads on the next start. The repository must find a session for this
     * email, because its id is read straight away.
     */
    @Override
    public IDistributor switchSession(String email) {
        session = controllerManager.getPersistenceController().getSessionRepository().getSession(email);
        Utils.setSessionId(session.getId(), this);
        return session;
    }

    /*******************************************************
     * MANEJO DE EXCEPCIONES
     ******************************************************/
    private static class CustomEventListener implements CustomActivityOnCrash.EventListener {
        /**
         * These crash-screen callbacks only log; they do not change what the crash library does.
         */
        @Override
        public void onLaunchErrorActivity() {
            Log.e(BaseApplication.class.getName(), "onLaunchErrorActivity()");
        }

        @Override
        public void onRestartAppFromErrorActivity() {
            Log.e(BaseApplication.class.getName(), "onRestartAppFromErrorActivity()");
        }

        @Override
        public void onCloseAppFromErrorActivity() {
            Log.e(BaseApplication.class.getName(), "onCloseAppFromErrorActivity()");
        }
    }

    /** ACTIVITY LIFECYCLE HANDLER */
    private Application.ActivityLifecycleCallbacks myLifecycleHandler = new Application.ActivityLifecycleCallbacks() {
        // Every callback in this handler is empty, so registering it in onCreate adds no behaviour
        // yet.
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) { }

        @Override public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    };

    /*******************************************************
     * MANEJO DE ARCHIVO GPX
     ******************************************************/
    @Override
    public String OnCreateFile(String filename) {
        /** Cargar el Archivo */
        String cache = Preferences.getStringPreference(getApplicationContext(), "CURRENT_FILE_GPX", "");

        // The cached name, while its file exists, wins over the filename argument, so one file
        // keeps collecting data until OnFinishFileGPX renames it.
        File file;
        /** Crear archivo */
        if(cache.isEmpty()) {
            // With no cached name, the file is "<filename>_current.gpx"; for example, filename
            // "abc" gives "abc_current.gpx".
            file = new File(getExternalFilesDir("gpx"), filename + "_current.gpx");
        }else {
            file = new File(getExternalFilesDir("gpx"), cache);
        }

        /** Comprobar si existe */
        if(file.exists()) {
            // An existing file is reused as it is: the preference is written back with the value
            // just read, and no new header is written, so earlier waypoints, routes and tracks are
            // kept.
            Preferences.saveStringPreference(getApplicationContext(), "CURRENT_FILE_GPX", cache);
            return file.getAbsolutePath();
        }

        /** Crear archivo */
        file = new File(getExternalFilesDir("gpx"), filename + "_current.gpx");
        try {
            // A failure here is only printed; the FileOutputStream below also creates the file if
            // it can.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /** Guardar la preferencia */
        Preferences.saveStringPreference(getApplicationContext(), "CURRENT_FILE_GPX", filename + "_current.gpx");

        Log.e(ActivityMap.class.getName(), "OnCreateFile: "+ file.getAbsolutePath());

        /** Version del XML a crear */
        try {
            GPXWriter writer = new GPXWriter();
            GPX gpx = new GPX(); /** Creando cabecera */
            // The new file starts as a GPX 1.1 document with metadata only; the write methods add
            // waypoints, routes and tracks later.
            gpx.setVersion("1.1");
            // OnCreateMetadata reads the session, so a session must be loaded before a new file is
            // created.
            gpx.setMetadata(OnCreateMetadata()); /** Creando Metadata */

            /** Guardando el XML con el stream */
            FileOutputStream out = new FileOutputStream(file);
            // The finally block closes the stream even when writeGPX throws; the checked
            // exceptions are then printed by the catches below.
            try {
                writer.writeGPX(gpx, out);
            } finally {
                out.close(); /** Cerrar el stream */
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // The path is returned even if writing the header failed. The callers then parse that
        // file, and OnReadyGPX returns null for it, so they start an empty GPX document.
        return file.getAbsolutePath();
    }

    /** Componer el Metadata del archivo */
    private Metadata OnCreateMetadata() {
        Metadata metadata = new Metadata();

        /** Agregando información */
        /** Autor */
        Person person = new Person();
        person.setEmail(new Email(getSession().getEmail()));
        person.setName(getSession().getName());
        metadata.setAuthor(person);

        /** Derecho */
        Copyright copyright = new Copyright("AppDistributorME - MercadoEjemplo");
        copyright.setYear(DateFormat.format("yyyy", new Date()).toString());
        metadata.setCopyright(copyright);

        /** Time */
        metadata.setTime(new Date());

        /** Description */
        metadata.setDesc("Entregando las órdenes de Tienda MercadoEjemplo");

        /** Nombre del Archivo */
        metadata.setName(getSession().getEmail());

        return metadata;
    }

    /** Verificando archivo que exista */
    @Override
    public File currentFileGPX() {
        // Returns null both when no name is stored and when the stored file no longer exists. The
        // write methods treat both cases the same way and create a new file.
        String cache = Preferences.getStringPreference(getApplicationContext(), "CURRENT_FILE_GPX", "");
        if(cache.isEmpty()) {
            return null;
        }else {
            File file = new File(getExternalFilesDir("gpx"), cache);
            if(file.exists()) {
                return file;
            }else{
                return null;
            }
        }
    }

    /** Cargando archivo GPX */
    @Override
    public GPX OnReadyGPX(File file) {
        // Create a new instance of GPXParser
        GPXParser p = new GPXParser();
        // Any IO or parse failure is logged and turns into a null return. The finally block closes
        // the input stream before the parsed document is returned.
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                GPX gpx = p.parseGPX(in);
                return gpx;
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(BaseApplication.class.getName(), "OnReadyGPX: FileNotFoundException "+ e.toString());
        }catch (Exception e){
            Log.e(BaseApplication.class.getName(), "OnReadyGPX: Exception "+ e.toString());
        }

        return null;
    }

    /*******************************************************
     * MANEJO DE LOS WAY POINTS
     ******************************************************/
    @Override
    public void OnWriteWayPoint(List<EOrder> orders) {
        /** Comprobar si existe el archivo */
        File file = this.currentFileGPX();
        // No usable current file, so a new one is named from the time in the "dd_MM_yyyy_HH:mm:ss"
        // pattern, which gives "<time>_current.gpx".
        if(file == null) {
            String fileAbsolute = this.OnCreateFile(
                    DateFormat.format("dd_MM_yyyy_HH:mm:ss", new Date()).toString()
            );

            file = new File(fileAbsolute);
        }

        GPX gpx = this.OnReadyGPX(file);
        // An empty or unreadable file starts a new GPX document.
        if(gpx == null) gpx = new GPX();
        // Existing waypoints are compared by name below, so an order already written to this file
        // is skipped.
        HashSet<Waypoint> waypoints = gpx.getWaypoints();


        for (EOrder ed: orders) {
            /** Comprobar si el órden está en el WayPoint */
            if(!isWayPointExists(waypoints, "Order ID: " + ed.getTransationID())) {
                Waypoint waypoint = new Waypoint(Double.valueOf(ed.getLat()), Double.valueOf(ed.getLng()));

                waypoint.setName("Order ID: " + ed.getTransationID());
                // The order's address becomes the waypoint description, and the time is when it is
                // written, not when it was delivered.
                waypoint.setDescription(ed.getAddress());

                /** Time */
                waypoint.setTime(new Date());

                /** Agergar al WayPoint */
                waypoints.add(waypoint);
                Log.e(BaseApplication.class.getName(), "Way Point: "+ ed.getTransationID());
            }
        }

        /** Guardamos el WayPoint */
        try {
            /** GPXWriter */
            GPXWriter writer = new GPXWriter();

            /** Guardando el XML con el stream */
            FileOutputStream out = new FileOutputStream(file);
            // FileOutputStream truncates the file, so the whole updated document replaces what was
            // there. Every failure below is only logged; the caller is not told whether the save
            // worked.
            try {
                writer.writeGPX(gpx, out);
            } finally {
                out.close(); /** Cerrar el stream */
            }
            Log.e(BaseApplication.class.getName(), "Save");
        } catch (IOException e){
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file: "+ e.toString());
        } catch (TransformerException e) {
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (TransformerException): "+ e.toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (ParserConfigurationException): "+ e.toString());
        } catch (Exception e){
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (Exception): "+ e.toString());
        }
    }

    /**
     * Builds one track point. OnWriteTrack uses it with the device altitude and with an empty
     * description and comment.
     */
    private Waypoint createWayPoint(String name, Double lat, Double lng, Date time, Double elevation, String description, String comments) {
        Waypoint way = new Waypoint(lat, lng);
        way.setName(name);
        way.setTime(time);
        way.setElevation(elevation);
        way.setDescription(description);
        way.setComment(comments);
        return way;
    }

    /**
     * A point counts as present only if both coordinates are exactly equal as doubles. For
     * example, 10.5,-66.9 against 10.50001,-66.9 counts as a new point. The loop stops at the
     * first match.
     */
    private Boolean isWayPointExists(Location location, ArrayList<Waypoint> wayPoints){
        Boolean yes = false;
        for (Waypoint way: wayPoints) {
            if(way.getLatitude() == location.getLatitude() && way.getLongitude() == location.getLongitude()) {
                yes = true;
                break;
            }
        }
        return yes;
    }

    /** Comprobar si un WayPoint ya existe */
    private Boolean isWayPointExists(HashSet<Waypoint> waypoints, String name) {
        Boolean yes = false;
        for (Waypoint way: waypoints) {
            if(way.getName().equals(name)) {
                yes = true;
                break;
            }
        }
        return yes;
    }

    /*******************************************************
     * MANEJO DE LAS RUTAS
     ******************************************************/
    @Override
    public void OnWriteRoute(List<LatLng> snappedPoints, Integer orderId) {
        /** OBJETO GPX */
        File file = this.currentFileGPX();
        if(file == null) {
            String fileAbsolute = this.OnCreateFile(
                    DateFormat.format("dd_MM_yyyy_HH:mm:ss", new Date()).toString()
            );

            file = new File(fileAbsolute);
        }

        /** Cargar el GPX */
        GPX gpx = this.OnReadyGPX(file);
        // As in OnWriteWayPoint, an empty or unreadable file starts a new GPX document.
        if(gpx == null) gpx = new GPX();
        // Each order has at most one route, found by its number. If none matches, a fresh Route is
        // filled in below and added.
        HashSet<Route> routeHashSet = gpx.getRoutes();
        Route route = new Route();
        // Every route in the set needs a non-null number, since equals is called on it.
        for (Route rt: routeHashSet)
            if(rt.getNumber().equals(orderId)) {
                route = rt;
                break;
            }

        // Old points are cleared, so the route holds only the latest snapped path instead of
        // adding to it.
        if(route.getRoutePoints() != null && !route.getRoutePoints().isEmpty()) {
            route.getRoutePoints().clear();
        }


        // Snapped points become plain waypoints without name or time. For example, three LatLng
        // values give a route "Order ID: 42" with three points when orderId is 42.
        ArrayList<Waypoint> wayPoints = new ArrayList<>();
        for (LatLng sp: snappedPoints) {
            Waypoint waypoint = new Waypoint(sp.latitude, sp.longitude);
            wayPoints.add(waypoint);
        }

        // Number and name are set again on every call, so a route found by number keeps the same
        // number and name.
        route.setNumber(orderId);
        route.setName("Order ID: "+ orderId);
        route.setRoutePoints(wayPoints);

        // The route is added to the set and the set is stored in the document, so a newly built
        // route is part of what is written below.
        routeHashSet.add(route);
        gpx.setRoutes(routeHashSet);

        /** Guardamos la ruta */
        try {
            /** GPXWriter */
            GPXWriter writer = new GPXWriter();

            /** Guardando el XML con el stream */
            FileOutputStream out = new FileOutputStream(file);
            try {
                writer.writeGPX(gpx, out);
            } finally {
                out.close(); /** Cerrar el stream */
            }
            Log.e(BaseApplication.class.getName(), "Save OnWriteRoute");
        } catch (IOException e){
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file: "+ e.toString());
        } catch (TransformerException e) {
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (TransformerException): "+ e.toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (ParserConfigurationException): "+ e.toString());
        } catch (Exception e){
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (Exception): "+ e.toString());
        }
    }

    /*******************************************************
     * MANEJO DE LAS TRACKS
     ******************************************************/
    @Override
    public void OnWriteTrack(Integer orderId, Location currentLocation) {
        /** OBJETO GPX */
        File file = this.currentFileGPX();
        if(file == null) {
            String fileAbsolute = this.OnCreateFile(
                    DateFormat.format("dd_MM_yyyy_HH:mm:ss", new Date()).toString()
            );

            file = new File(fileAbsolute);
        }

        /** Cargado el GPX */
        GPX gpx = this.OnReadyGPX(file);
        // An empty or unreadable file starts a new GPX document.
        if(gpx == null) gpx = new GPX();
        HashSet<Track> tracks = gpx.getTracks();

        if(tracks == null) tracks = new HashSet<>();

        // The first fix for an order creates its track, named "Order ID:" plus the id with no
        // space, with one segment that holds the point "GPS #1".
        if(!isTrackExistsNumber(tracks, orderId)){
            Track tc = createTracks("Order ID:"+ orderId, orderId, "");

            TrackSegment segment = new TrackSegment();
            segment.addWaypoint(
                    createWayPoint(
                            "GPS #1",
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            new Date(),
                            currentLocation.getAltitude(),
                            "",
                            ""
                    )
            );

            tc.addTrackSegment(segment);
            tracks.add(tc);

            // The coordinates come from the Location; Android's getAltitude gives 0.0 when the fix
            // has no altitude.
            Log.e(BaseApplication.class.getName(), "New Way Point Segment Id: "+ orderId + "Lat: "+ currentLocation.getLatitude() + " Lng: "+ currentLocation.getLongitude());
        }else {
            for (Track tc : tracks) {
                if (tc.getNumber().equals(orderId)) {

                    // Only the first segment is read. Tracks made by this method always have
                    // exactly one segment, because they are built with one and rebuilt with one
                    // below.
                    TrackSegment ts = tc.getTrackSegments().get
                      (0);

                    // A fix whose coordinates exactly match a point already in the segment is
                    // ignored, so a device standing still adds nothing.
                    if (!isWayPointExists(currentLocation, ts.getWaypoints())) {
                        ts.addWaypoint(
                                createWayPoint(
                                        "GPS #" + (ts.getWaypoints().size() + 1),
                                        currentLocation.getLatitude(),
                                        currentLocation.getLongitude(),
                                        new Date(),
                                        currentLocation.getAltitude(),
                                        "",
                                        ""
                                )
                        );

                        // The segment list is rebuilt with just this segment, which keeps each
                        // track at a single segment.
                        ArrayList<TrackSegment> tn = new ArrayList<>();
                        tn.add(ts);
                        tc.setTrackSegments(tn);
                        tracks.add(tc);
                        Log.e(BaseApplication.class.getName(), "Exists Way Point Segment Id: "+ orderId + " Lat: "+ currentLocation.getLatitude() + " Lng: "+ currentLocation.getLongitude());
                    }

                }
            }
        }

        /** Guardamos el track */
        try {
            /** GPXWriter */
            GPXWriter writer = new GPXWriter();

            /** Guardando el XML con el stream */
            FileOutputStream out = new FileOutputStream(file);
            try {
                writer.writeGPX(gpx, out);
            } finally {
                out.close(); /** Cerrar el stream */
            }
            Log.e(ActivityMap.class.getName(), "Save OnWriteTrack");
        } catch (IOException e){
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file: "+ e.toString());
        } catch (TransformerException e) {
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (TransformerException): "+ e.toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (ParserConfigurationException): "+ e.toString());
        } catch (Exception e){
            e.printStackTrace();
            Log.e(BaseApplication.class.getName(), "Error New file (Exception): "+ e.toString());
        }
    }

    /**
     * Every track made here has the type "phone".
     */
    private Track createTracks(String name, Integer number, String comments) {
        Track ta = new Track();
        ta.setName(name);
        ta.setNumber(number);
        ta.setComment(comments);
        ta.setType("phone");

        return ta;
    }

    /**
     * Matching is by track number with equals, so every track in the set needs a non-null number.
     * The loop stops at the first match.
     */
    private Boolean isTrackExistsNumber(HashSet<Track> tracks, Integer number) {
        Boolean yes = false;
        for (Track tc: tracks)
            if(tc.getNumber().equals(number)) {
                yes = true;
                break;
            }
        return yes;
    }

    /*******************************************************
     * FINALIZAR EL ARCHIVO
     ******************************************************/
    @Override
    public void OnFinishFileGPX() {
        /** CAMBIAR EL ARCHIVO */
        File dir = this.getExternalFilesDir("gpx");
        // getExternalFilesDir can return null when external storage is unavailable.
        if (dir == null) return;
        // Every file whose name ends in "current.gpx" is renamed, not only the one in the
        // preference.
        File [] files = dir.listFiles();
        for (File f: files) {
            if(f.getName().endsWith("current.gpx")){
                // "current" becomes "upload", so "abc_current.gpx" becomes "abc_upload.gpx". The
                // preference still holds the old name, so currentFileGPX then finds no file, and
                // the next write creates a new "_current" file. The result of renameTo is not
                // checked.
                f.renameTo(new File(this.getExternalFilesDir("gpx"), f.getName().replace("current", "upload")));
            }
        }
    }
}
