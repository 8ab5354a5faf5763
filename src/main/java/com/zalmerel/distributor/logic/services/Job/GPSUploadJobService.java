/*
 * Finds the GPX files to upload and processes them one at a time through a chain of service
 * callbacks. onHandleIntent fills the files queue, and snapFile reads one file into the
 * orderVsLocations queue, holding one (track number, points) pair per "phone" track. Each pair
 * goes to the snap-to-road service, and each result is appended to the file before the next pair
 * is popped. When that queue is empty the file is uploaded, and the upload callback starts the
 * next file. The two queues are shared fields, so each step pops before it starts the next
 * asynchronous call, and only one request is in flight at a time.
 */
package com.zalmerel.distributor.logic.services.Job;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hs.gpxparser.GPXParser;
import com.hs.gpxparser.GPXWriter;
import com.hs.gpxparser.modal.GPX;
import com.hs.gpxparser.modal.Track;
import com.hs.gpxparser.modal.TrackSegment;
import com.hs.gpxparser.modal.Waypoint;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.controller.IServiceController;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.domain.google.road.SnappedPoint;
import com.zalmerel.distributor.persistence.domain.google.road.SnappedPoints;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Collects the recorded .gpx files whose path contains "upload". For each file in turn it snaps
 * each "phone" track to roads, writes the snapped points back as a new "google" segment, then
 * uploads the file.
 */
public class GPSUploadJobService extends JobIntentService {
    /**
     * Job ID for this service's work, distinct from the APK (1) and confirm-order (3) jobs.
     */
    static final int SERVICE_JOB_ID = 2;
    /**
     * Each entry holds a file's absolute path and the start date parsed from its name.
     */
    private LinkedList<Pair<String, Date>> files;
    IControllerManager controllerManager;
    IServiceController serviceController;
    /**
     * Replaced by snapFile for every file, and holds that file's remaining tracks to snap.
     */
    private LinkedList<Pair<Integer, List<Location>>> orderVsLocations;
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GPSUploadJobService.class, SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A fresh queue for each work item, so files from an earlier run are not carried over.
        files = new LinkedList<>();
        controllerManager = ControllerManager.Instance(getApplicationContext());
        serviceController = controllerManager.getServiceController();
        onHandleIntent(intent);
    }

    private void onHandleIntent(Intent intent){
        Log.e(GPSUploadJobService.class.getName(), "Start");
        File dir = getExternalFilesDir("gpx");
        // getExternalFilesDir can return null when external storage is unavailable, in which case
        // there is nothing to process.
        if(dir != null && dir.exists()) {
            for(File file : dir.listFiles()) {
                // The match is on the whole absolute path, so a directory name containing "upload"
                // would also select its files.
                if(file.getAbsolutePath().contains("upload")) {
                    // A name shaped like "dd_MM_yyyy_HH:mm:ss_upload.gpx" becomes
                    // "dd-MM-yyyy-HH:mm:ss", the pattern parsed on the next line.
                    String filename = file.getName().replace("_upload.gpx", "").replace("_", "-");
                    Date date = Utils.convertStringToDate(filename, "dd-MM-yyyy-HH:mm:ss");
                    Log.e(GPSUploadJobService.class.getName(), DateFormat.format("yyyy-MM-ddTHH:mm:ss", date).toString());
                    Log.e(GPSUploadJobService.class.getName(), filename);
                    Log.e(GPSUploadJobService.class.getName(), file.getAbsolutePath());
                    files.add(Pair.create(file.getAbsolutePath(), date));
                }
            }
            // Only the first file is started here; the rest are started from the upload callback.
            // This catch only sees exceptions thrown before control passes to a callback.
            try {
                if (!files.isEmpty()) {
                    snapFile(files.pop());
                }
            } catch (Exception e) {
                Log.e(GPSUploadJobService.class.getName(), "Snap or upload failed: " + e.toString(), e);
            }
        }
    }

    private void snapFile(Pair<String, Date> p) {
        Log.e(GPSUploadJobService.class.getName(), "File working: " + p.first);
        orderVsLocations = snapToRoad(p.first);
        // If the file can't be parsed or has no "phone" tracks, it is uploaded without snapping.
        if (!orderVsLocations.isEmpty()) {
            retrieveSnapToRoad(p, orderVsLocations.pop());
        }else{
            uploadFile(p);
        }
    }

    /**
     * Every branch ends in either another snap request or the upload, so the chain keeps going. A
     * track with no points, or a failed request, is skipped without changing the file.
     */
    private void retrieveSnapToRoad(Pair<String, Date> filename, Pair<Integer, List<Location>> pop) {
        if (!pop.second.isEmpty()) {
            // The points are sent as one "lat,lng|lat,lng" path string.
            String location = joinLocations(pop.second);
            String key = getApplicationContext().getString(R.string.api_google_key);
            serviceController.getOrderService().snapToRoadService((isOk, stringObjectHashMap) -> {
                if (isOk) {
                    OnWriteSnapToRoads(filename, pop.first, stringObjectHashMap);
                } else {
                    if(!orderVsLocations.isEmpty()) {
                        retrieveSnapToRoad(filename, orderVsLocations.pop());
                    }else{uploadFile(filename);}
                }
            }, location, true, key);
        } else if(!orderVsLocations.isEmpty()) {
            retrieveSnapToRoad(filename, orderVsLocations.pop());
        }else{uploadFile(filename);}
    }

    private void OnWriteSnapToRoads(Pair<String, Date> filename, Integer orderId, HashMap<String, Object> data) {
        // Invalid JSON gives an empty list, so the file is left unchanged for this track.
        List<SnappedPoint> snappedPoints = getSnappedPoints(data.get("body").toString());
        if (snappedPoints != null && !snappedPoints.isEmpty()) {
            File file = new File(filename.first);
            // The file is re-read on each result, so segments written for earlier tracks of the
            // same file are kept when it is written again.
            GPX gpx = OnReadyGPX(file);
            HashSet<Track> tracks = gpx.getTracks();
            if (tracks == null) {
                tracks = new HashSet<Track>();
            }
            // Only the track whose number equals the order ID from the queue gets the snapped
            // segment.
            if (isTrackExistsNumber(tracks, orderId)) {
                for (Track tc : tracks) {
                    if (tc.getNumber().equals(orderId)) {
                        ArrayList<TrackSegment> trackSegments = tc.getTrackSegments();
                        // Each response becomes one new segment. Its waypoints are named "SNAP TO
                        // ROAD #0", "#1", and so on, stamped with the current time and given an
                        // elevation of 0.0.
                        TrackSegment ts = new TrackSegment();
                        int i = 0;
                        for (SnappedPoint rg : snappedPoints) {
                            String s ="SNAP TO ROAD #"+i;
                            ts.addWaypoint(createWayPoint(s,
                                    rg.location.lat,
                                    rg.location.lng,
                                    new Date(),
                                    0.0,
                                    "",
                                    ""));
                            i++;
                        }
                        trackSegments.add(ts);
                        // Once retyped to "google", the track is no longer picked up by snapToRoad
                        // if the file is read again. Its original first segment is kept.
                        tc.setType("google");
                        tracks.add(tc);
                    }
                }
                // The whole GPX document is written back over the same file.
                writeGPX(gpx, file);
            }
        }
        // Advances to the file's next track, or to its upload once none are left.
        if(!orderVsLocations.isEmpty()) {
            retrieveSnapToRoad(filename, orderVsLocations.pop());
        }else{uploadFile(filename);}
    }

    private Waypoint createWayPoint(String name,
                                    Double lat, Double lng,
                                    Date time,
                                    Double elevation,
                                    String description,
                                    String comments) {
        Waypoint way = new Waypoint(lat, lng);
        way.setName(name);
        way.setTime(time);
        way.setElevation(elevation);
        way.setDescription(description);
        way.setComment(comments);
        return way;
    }

    /**
     * Returns an empty list for invalid or empty JSON. It returns null only when the parsed object
     * has no snappedPoints, which the caller checks.
     */
    private List<SnappedPoint> getSnappedPoints(String json) {
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<SnappedPoints>() {
            }.getType();
            SnappedPoints st = gson.fromJson(json, type);
            return st == null ? new ArrayList<>() : st.snappedPoints;
        } catch (JsonSyntaxException ex) {
            Log.e(ActivityMap.class.getName(), " getSnappedPoints: " + ex.toString());
            return new ArrayList<>();
        }
    }

    private String joinLocations(List<Location> locations) {
        List<String> steps = new ArrayList<>();
        for (Location lt : locations) {
            steps.add(lt.getLatitude() + "," + lt.getLongitude());
        }
        // Each point is "lat,lng" and the points are joined with "|", the Roads API's path, e.g.
        // "1.0,2.0|3.0,4.0".
        return TextUtils.join("|", steps);
    }

    /**
     * Builds one (track number, points) pair per track typed "phone", in the set's iteration
     * order. An unreadable file gives an empty queue.
     */
    private LinkedList<Pair<Integer, List<Location>>> snapToRoad(String filename) {
        File file = new File(filename);
        GPX gpx = OnReadyGPX(file);
        if (gpx == null) {
            return new LinkedList<Pair<Integer, List<Location>>>();
        }
        HashSet<Track> tracks = gpx.getTracks();
        if (tracks == null) {
            tracks = new HashSet<Track>();
        }
        LinkedList<Pair<Integer, List<Location>>> pairArrayList = new LinkedList<>();
        for (Track tc : tracks) {
            ArrayList<TrackSegment> trackSegments = tc.getTrackSegments();
            if (tc.getType().equals("phone")) {// Order and wayPoint phone
                // Only the first segment of a phone track is sent for snapping.
                TrackSegment ts = trackSegments.get(0);
                List<Location> locations = new ArrayList<>();
                for (Waypoint way : ts.getWaypoints()) {
                    // The Location is only a latitude/longitude holder, so no provider name is
                    // needed.
                    Location lt = new Location("");
                    lt.setLatitude(way.getLatitude());
                    lt.setLongitude(way.getLongitude());
                    locations.add(lt);
                }
                Pair<Integer, List<Location>> pair = Pair.create(tc.getNumber(), locations);
                pairArrayList.add(pair);
            }
        }
        return pairArrayList;
    }

    /**
     * Write errors are logged and not rethrown, so the snap and upload chain continues after a
     * failed write.
     */
    private void writeGPX(GPX gpx, File file) {
        try {
            GPXWriter writer = new GPXWriter();
            // The stream is closed whether or not writeGPX throws.
            FileOutputStream out = new FileOutputStream(file);
            try {
                writer.writeGPX(gpx, out);
            } finally {
                out.close();
            }
            Log.e(ActivityMap.class.getName(), "Save OnWriteTrack");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(ActivityMap.class.getName(), "Error New file: " + e.toString());
        } catch (TransformerException e) {
            e.printStackTrace();
            Log.e(ActivityMap.class.getName(), "Error New file (TransformerException): " + e.toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e(ActivityMap.class.getName(), "Error New file (ParserConfigurationException): " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ActivityMap.class.getName(), "Error New file (Exception): " + e.toString());
        }
    }

    /**
     * Linear scan that stops at the first track whose number equals the given one.
     */
    private Boolean isTrackExistsNumber(HashSet<Track> tracks, Integer number) {
        Boolean yes = false;
        for (Track tc : tracks) {
            if (tc.getNumber().equals(number)) {
                yes = true;
                break;
            }
        }
        return yes;
    }

    /**
     * Returns null on any read or parse failure; the input stream is closed in every case.
     */
    private GPX OnReadyGPX(File file) {
        GPXParser p = new GPXParser();
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                GPX gpx = p.parseGPX(in);
                return gpx;
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(ActivityMap.class.getName(), "OnReadyGPX: FileNotFoundException " + e.toString());
        } catch (Exception e) {
            Log.e(ActivityMap.class.getName(), "OnReadyGPX: Exception " + e.toString());
        }
        return null;
    }

    /**
     * Uploads one file with its start date and the current time as the end date, then snaps and
     * uploads the remaining queued files in a chain. Nothing is uploaded when there is no session, and the
     * chain then stops.
     */
    private void uploadFile(Pair<String, Date> pop) {
        IDistributor distAuth = ((BaseApplication)this.getApplication()).getSession();
        if (distAuth != null) {
            HashMap<String, String> metaData = new HashMap<>();
            // The metadata names the distributor, the local path, and the start and end times of
            // the recording.
            metaData.put("distributorId", String.valueOf(distAuth.getDistributor()));
            metaData.put("file", pop.first);
            // The start date comes from the file name parsed in onHandleIntent.
            metaData.put("start_date", DateFormat.format("yyyy-MM-ddTHH:mm:ss", pop.second).toString());
            metaData.put("end_date", DateFormat.format("yyyy-MM-ddTHH:mm:ss", new Date()).toString());

            String token = Utils.createToken(distAuth.getToken(), distAuth.getTokenType());
            ((BaseApplication) this.getApplication()).getControllerManager().getConnectionController().setTimeOut(120000);
            ((BaseApplication)this.getApplication()).getControllerManager().getServiceController().getOrderService().gpxToUpload((ok, stringObjectHashMap) -> {
                ((BaseApplication) this.getApplication()).getControllerManager().getConnectionController().setTimeOut(20000);
                // The local file is deleted only after a successful upload. On failure it keeps
                // its "upload" name and is picked up again on a later run.
                if(ok){
                    File file = new File(pop.first);
                    file.delete();
                    Log.e(GPSUploadJobService.class.getName(), "Upload and delete local file");
                }
                // The next file is started whether or not this upload succeeded.
                if(!files.isEmpty()){
                    Log.e(GPSUploadJobService.class.getName() , "Next file upload");
                    snapFile(files.pop());
                }else {
                    Log.e(GPSUploadJobService.class.getName() , "Finish");
                }
            }, metaData, token);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(GPSUploadJobService.class.getName(), "Finish");
    }
}
