/*
 * Uploads recorded GPX track files after snapping their phone-recorded tracks to roads.
 * onHandleIntent queues every file in the external gpx directory whose path contains upload,
 * together with a date read from its name, and starts the first one. For each file, the phone
 * tracks are read into orderVsLocations and sent one by one to the snap-to-road service. Snapped
 * points are appended to the matching track and the file is rewritten. Once a file has no tracks
 * left it is uploaded and, on success, deleted, and the upload callback starts the next file, so
 * every step after the first is started from a network callback through the two shared queue
 * fields.
 */
package com.zalmerel.distributor.logic.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.Nullable;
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
import com.zalmerel.distributor.logic.services.Job.GPSUploadJobService;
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

public class GPSUploadService extends IntentService {
    IServiceController serviceController;
    IControllerManager controllerManager;
    /**
     * Queue of (absolute path, date parsed from the file name) pairs; onHandleIntent pops the
     * first file and uploadFile's callback pops the rest.
     */
    private LinkedList<Pair<String, Date>> files;
    /**
     * Pending (track number, points) pairs for the file in progress; snapFile replaces it for each
     * file, and each snap-to-road step pops one.
     */
    private LinkedList<Pair<Integer, List<Location>>> orderVsLocations;

    public GPSUploadService() {
        super(GPSUploadService.class.getName());
        files = new LinkedList<>();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        controllerManager = ControllerManager.Instance(getApplicationContext());
        serviceController = controllerManager.getServiceController();
        // getExternalFilesDir returns null when external storage is not available, in which case
        // nothing is uploaded.
        File dir = getExternalFilesDir("gpx");
        if (dir != null && dir.exists()) {
            for (File file : dir.listFiles()) {
                // Only files marked with upload are queued; other files in the directory are left
                // untouched.
                if (file.getAbsolutePath().contains("upload")) {
                    // A name of the form dd_MM_yyyy_HH:mm:ss_upload.gpx loses its suffix and has
                    // its underscores turned into dashes, giving dd-MM-yyyy-HH:mm:ss to match the
                    // pattern on the next line; this date later becomes the upload's start_date.
                    String filename = file.getName().replace("_upload.gpx", "").replace("_", "-");
                    Date date = Utils.convertStringToDate(filename, "dd-MM-yyyy-HH:mm:ss");

                    Log.e(GPSUploadJobService.class.getName(), DateFormat.format("yyyy-MM-ddTHH:mm:ss", date).toString());
                    Log.e(GPSUploadJobService.class.getName(), filename);
                    files.add(Pair.create(file.getAbsolutePath(), date));
                }
            }
            try {
                // Only the first file is started here; the others follow from uploadFile's
                // callback.
                if (!files.isEmpty()) {
                    snapFile(files.pop());
                }
            } catch (Exception e) {
                Log.e(GPSUploadJobService.class.getName(), "snapFile: " + e.toString());
            }
        }
    }

    /**
     * Snaps the file's phone tracks to roads and then uploads it; a file without phone tracks is
     * uploaded straight away.
     */
    private void snapFile(Pair<String, Date> p) {
        Log.e(GPSUploadJobService.class.getName(), "File working: " + p.first);
        // A file that cannot be parsed yields an empty queue and is uploaded as it is.
        orderVsLocations = snapToRoad(p.first);
        if (!orderVsLocations.isEmpty()) {
            retrieveSnapToRoad(p, orderVsLocations.pop());
        } else {
            uploadFile(p);
        }
    }

    /**
     * Sends one track's points to the snap-to-road service. Tracks with no points and failed
     * requests are skipped in favour of the next queued track, and once the queue is empty the
     * file is uploaded. A successful response continues the same chain through OnWriteSnapToRoads.
     */
    private void retrieveSnapToRoad(Pair<String, Date> filename, Pair<Integer, List<Location>> pop) {
        if (!pop.second.isEmpty()) {
            String location = joinLocations(pop.second);
            // The Google API key is read from a string resource and passed with the request.
            String key = getApplicationContext().getString(R.string.api_google_key);
            serviceController.getOrderService().snapToRoadService((success, result) -> {
                if (success) {
                    OnWriteSnapToRoads(filename, pop.first, result);
                } else {
                    if (!orderVsLocations.isEmpty()) {
                        retrieveSnapToRoad(filename, orderVsLocations.pop());
                    } else {
                        uploadFile(filename);
                    }
                }
            }, location, true, key);
        } else if (!orderVsLocations.isEmpty()) {
            retrieveSnapToRoad(filename, orderVsLocations.pop());
        } else {
            uploadFile(filename);
        }
    }

    /**
     * Parses the snapped points and, if there are any and the file contains a track with this
     * number, appends them to that track as a new segment and rewrites the file. It then moves on
     * to the next track or uploads the file, so an empty result or a missing track does not stop
     * the chain.
     */
    private void OnWriteSnapToRoads(Pair<String, Date> filename, Integer orderId, HashMap<String, Object> result) {
        List<SnappedPoint> sp = getSnappedPoints(result.get("body").toString());
        if (sp != null && !sp.isEmpty()) {
            File file = new File(filename.first);
            // The file is read again instead of reusing the earlier parse, so segments already
            // written for other tracks of this file are kept.
            GPX gpx = OnReadyGPX(file);
            HashSet<Track> tracks = gpx.getTracks();
            if (tracks == null) {
                tracks = new HashSet<Track>();
            }
            if (isTrackExistsNumber(tracks, orderId)) {
                for (Track tc : tracks) {
                    if (tc.getNumber().equals(orderId)) {
                        ArrayList<TrackSegment> trackSegments = tc.getTrackSegments();
                        TrackSegment ts = new TrackSegment();
                        int i = 0;
                        for (SnappedPoint rg : sp) {
                            // Snapped points are numbered from 0, as in "SNAP TO ROAD #0", and all
                            // take the current time, not the time of the original points.
                            String s = "SNAP TO ROAD #" + i;
                            ts.addWaypoint(createWayPoint(s, rg.location.lat, rg.location.lng, new Date(), 0.0d, "", ""));
                            i++;
                        }
                        trackSegments.add(ts);
                        // Marking the track google means snapToRoad, which reads only phone
                        // tracks, will not pick it up if the file is processed again.
                        tc.setType("google");
                        tracks.add(tc);
                    }
                }
                // The file is rewritten only when a matching track was found; otherwise it is left
                // as it was.
                writeGPX(gpx, file);
            }
        }
        if (!orderVsLocations.isEmpty()) {
            retrieveSnapToRoad(filename, orderVsLocations.pop());
        } else {
            uploadFile(filename);
        }
    }

    private Waypoint createWayPoint(String name, Double lat, Double lng, Date time, Double elevation, String description, String comments) {
        Waypoint way = new Waypoint(lat, lng);
        way.setName(name);
        way.setTime(time);
        way.setElevation(elevation);
        way.setDescription(description);
        way.setComment(comments);
        return way;
    }

    private List<SnappedPoint> getSnappedPoints(String json) {
        try {
            // An empty body makes fromJson return null, which yields an empty list; a response
            // without a snappedPoints field yields null, which the caller checks.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<SnappedPoints>() {
            }.getType();
            SnappedPoints st = gson.fromJson(json, type);
            return st == null ? new ArrayList<SnappedPoint>() : st.snappedPoints;
        } catch (JsonSyntaxException e) {
            Log.e(ActivityMap.class.getName(), " getSnappedPoints: " + e.toString());
            return new ArrayList<SnappedPoint>();
        }
    }

    private String joinLocations(List<Location> locations) {
        List<String> steps = new ArrayList<>();
        for (Location lt : locations) {
            // Points are joined with "|", so two points become "lat1,lng1|lat2,lng2".
            steps.add(lt.getLatitude() + "," + lt.getLongitude());
        }
        return TextUtils.join("|", steps);
    }

    /**
     * Despite its name, this makes no request. It parses the file and returns, for each track of
     * type phone, the track number and the points of its first segment; an unreadable file gives
     * an empty list.
     */
    private LinkedList<Pair<Integer, List<Location>>> snapToRoad(String filename) {
        File file = new File(filename);
        GPX gpx = OnReadyGPX(file);
        LinkedList<Pair<Integer, List<Location>>> locations;
        if (gpx == null) return new LinkedList<>();
        HashSet<Track> tracks = gpx.getTracks();
        if (tracks == null) {
            tracks = new HashSet<Track>();
        }
        locations = new LinkedList<>();
        for (Track tc : tracks) {
            ArrayList<TrackSegment> trackSegments = tc.getTrackSegments();
            if (tc.getType().equals("phone")) {
                TrackSegment ts = trackSegments.get(0);
                List<Location> locations2 = new ArrayList<>();
                for (Waypoint way : ts.getWaypoints()) {
                    Location lt = new Location("");
                    lt.setLatitude(way.getLatitude());
                    lt.setLongitude(way.getLongitude());
                    locations2.add(lt);
                }
                Pair<Integer, List<Location>> pair = Pair.create(tc.getNumber(), locations2);
                locations.add(pair);
            }
        }
        return locations;
    }

    /**
     * Overwrites the file with the given GPX and closes the stream even if writing fails; every
     * error is logged rather than thrown, so the processing chain continues.
     */
    private void writeGPX(GPX gpx, File file) {
        try {
            GPXWriter writer = new GPXWriter();
            FileOutputStream out = new FileOutputStream(file);
            try {
                writer.writeGPX(gpx, out);
            } finally {
                out.close();
            }
            Log.e(com.zalmerel.distributor.view.activity.map.ActivityMap.class.getName(), "Save OnWriteTrack");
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
     * Scans the tracks in turn for one with the given number and returns true on the first match.
     */
    private Boolean isTrackExistsNumber(HashSet<Track> tracks, Integer number) {
        Boolean yes = false;
        for (Track tc : tracks)
            if (tc.getNumber().equals(number)) {
                yes = true;
                break;
            }
        return yes;
    }

    /**
     * Returns null on any failure to open or parse the file, which snapToRoad turns into an empty
     * list.
     */
    private GPX OnReadyGPX(File file) {
        GPXParser p = new GPXParser();
        GPX gpx;
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                gpx = p.parseGPX(in);
            } finally {
                in.close();
            }
            return gpx;
        } catch (FileNotFoundException e) {
            Log.e(ActivityMap.class.getName(), "OnReadyGPX: FileNotFoundException " + e.toString());
            return null;
        } catch (Exception e) {
            Log.e(ActivityMap.class.getName(), "OnReadyGPX: Exception " + e.toString());
            return null;
        }
    }

    /**
     * Posts the file path with the distributor id, the date from the file name as start date and
     * the current time as end date. Without a session nothing is sent and no callback runs, so the
     * remaining queued files are not processed in this run.
     */
    private void uploadFile(Pair<String, Date> pop) {
        IDistributor distAuth = ((BaseApplication) getApplication()).getSession();
        if (distAuth != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("distributorId", String.valueOf(distAuth.getDistributor()));
            params.put("file", pop.first);
            params.put("start_date", DateFormat.format("yyyy-MM-ddTHH:mm:ss", pop.second).toString());
            params.put("end_date", DateFormat.format("yyyy-MM-ddTHH:mm:ss", new Date()).toString());
            String token = Utils.createToken(distAuth.getToken(), distAuth.getTokenType());
            ((BaseApplication) getApplication()).getControllerManager().getConnectionController().setTimeOut(120000);
            ((BaseApplication) getApplication()).getControllerManager().getServiceController().getOrderService().gpxToUpload((success, result) -> {
                ((BaseApplication) getApplication()).getControllerManager().getConnectionController().setTimeOut(20000);
                // The local file is removed only after a successful upload; a failed file stays in
                // the directory and the next scan queues it again.
                if (success) {
                    File file = new File(pop.first);
                    file.delete();
                    Log.e(GPSUploadJobService.class.getName(), "Upload and delete local file");
                }
                // The next file starts whether or not this upload succeeded.
                if (!files.isEmpty()) {
                    Log.e(GPSUploadJobService.class.getName(), "Next file upload");
                    snapFile(files.pop());
                } else {
                    Log.e(GPSUploadJobService.class.getName(), "Finish");
                }
            }, params, token);
        }
    }
}
