/*
 * Tests the rules beneath the map screen, one piece at a time: the filter modes and 20-metre
 * joining of ClusteringOrdersTask, the visiting order computed by GraphTask, the radius check on
 * confirming, the app's GPX writer, and the older GPSUploadService. Orders are created straight in
 * persistence under a logged-in session, then the async tasks are run with callbacks that store
 * their result in the clusters or sequence fields. Each field is reset to null before a run so
 * that waitFor sees only the new result. GPX files are written through the application's
 * OnCreateFile, OnWriteWayPoint, OnWriteRoute, OnWriteTrack and OnFinishFileGPX, then read back
 * with the parser.
 */
package com.zalmerel.distributor;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.hs.gpxparser.modal.GPX;
import com.hs.gpxparser.modal.Route;
import com.hs.gpxparser.modal.TrackSegment;
import com.zalmerel.distributor.logic.services.GPSUploadService;
import com.zalmerel.distributor.logic.task.ClusteringOrdersTask;
import com.zalmerel.distributor.logic.task.GraphTask;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.activity.map.graph.GraphParam;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapRulesTest extends MapTestBase {

    /**
     * The two dates fall on consecutive days at different hours, so a date filter separates them
     * whatever the hour.
     */
    private static final Date DAY_1 = Utils.convertStringToDate("2026-03-10 09:00:00", "yyyy-MM-dd HH:mm:ss");
    private static final Date DAY_2 = Utils.convertStringToDate("2026-03-11 15:00:00", "yyyy-MM-dd HH:mm:ss");

    private List<ClusteringOrdersTask.Cluster> clusters;
    private List<Long> sequence;

    private IDistributor session() {
        // Waits until the login screen finishes, so the session exists before it is read.
        waitFor(logIn("ana@example.com", "ana2024")::isFinishing);
        return app().getSession();
    }

    private void order(IDistributor session, long id, Long state, String lat, String lng, long dispatch, Date dispatched, Date shipping) {
        EOrder order = new EOrder();
        order.setTransationID(id);
        order.setDistributorId(session.getId());
        order.setState(state);
        order.setLat(lat);
        order.setLng(lng);
        order.setIdDispatch(dispatch);
        order.setDispatch(dispatched);
        order.setShipping(shipping);
        order.setAddress("Calle " + id);
        persistence().getOrderRepository().create(order);
    }

    /**
     * The mode picks the filter and params carries its inputs; the result lists the ids of each
     * cluster, in the task's own order.
     */
    private List<List<Long>> cluster(IDistributor session, int mode, HashMap<String, Object> params) {
        clusters = null;
        new ClusteringOrdersTask(session, persistence(), items -> clusters = items, mode, params).execute();
        waitFor(() -> clusters != null);
        List<List<Long>> ids = new ArrayList<>();
        for (ClusteringOrdersTask.Cluster cluster : clusters) {
            List<Long> group = new ArrayList<>();
            for (EOrder order : cluster.orderList) {
                group.add(order.getTransationID());
            }
            ids.add(group);
        }
        return ids;
    }

    /**
     * Reads the arguments as alternating key and value; an odd count throws
     * ArrayIndexOutOfBoundsException and a key that is not a String throws ClassCastException.
     */
    private static HashMap<String, Object> params(Object... pairs) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * One single-order cluster per id, the expected shape when no two orders lie close together.
     */
    private static List<List<Long>> groups(Long... ids) {
        List<List<Long>> groups = new ArrayList<>();
        for (Long id : ids) {
            groups.add(Collections.singletonList(id));
        }
        return groups;
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void clusteringModesPickTheOrdersOfEachMenuFilter() {
        IDistributor session = session();
        order(session, 1, Utils.ASSIGNED_ORDER, "23.10", "-82.30", 10, DAY_1, DAY_2);
        order(session, 2, Utils.CONFIRM_ORDER, "23.11", "-82.31", 10, DAY_2, DAY_2);
        order(session, 3, Utils.CANCEL_ORDER, "23.12", "-82.32", 11, DAY_1, DAY_1);
        order(session, 4, Utils.ASSIGNED_ORDER, "", "", 10, DAY_1, DAY_1);

        // Order 4 has empty coordinates and never appears. Mode 0 keeps the assigned order 1, mode
        // 1 the confirmed order 2, mode 2 all three including the cancelled one, and mode 3
        // dispatch 10, that is orders 1 and 2.
        assertEquals(groups(1L), cluster(session, 0, new HashMap<>()));
        assertEquals(groups(2L), cluster(session, 1, new HashMap<>()));
        assertEquals(groups(1L, 2L, 3L), cluster(session, 2, new HashMap<>()));
        assertEquals(groups(1L, 2L), cluster(session, 3, params("dispatch", 10L)));
        // Option 0 matches the dispatch day (DAY_1 gives orders 1 and 3); option 1 matches the
        // shipping day (DAY_2 gives orders 1 and 2).
        assertEquals(groups(1L, 3L), cluster(session, 4, params("date", Utils.startDate(DAY_1), "option", 0)));
        assertEquals(groups(1L, 2L), cluster(session, 4, params("date", Utils.startDate(DAY_2), "option", 1)));
    }

    @Test
    public void clusteringJoinsOrdersWithinTwentyMetresOfAClusterAndSkipsUnreadableCoordinates() {
        IDistributor session = session();
        // 0.0001 degrees of latitude are about 11 m.
        order(session, 1, Utils.ASSIGNED_ORDER, "23.1000", "-82.30", 10, DAY_1, DAY_1);
        order(session, 2, Utils.ASSIGNED_ORDER, "23.1001", "-82.30", 10, DAY_1, DAY_1);
        order(session, 3, Utils.ASSIGNED_ORDER, "23.1003", "-82.30", 10, DAY_1, DAY_1);
        order(session, 4, Utils.ASSIGNED_ORDER, "norte", "-82.30", 10, DAY_1, DAY_1);

        // Order 2 is about 11 m from order 1 and joins its cluster; order 3 is about 22 m from
        // order 2 and 33 m from the cluster's point, which stays at order 1's latitude, so it
        // starts a new cluster. The unreadable "norte" is skipped without failing the task.
        assertEquals(Arrays.asList(Arrays.asList(1L, 2L), Collections.singletonList(3L)), cluster(session, 0, new HashMap<>()));
        // A cluster of several orders has no current order; a single-order cluster returns that
        // order.
        assertNull(clusters.get(0).getCurrentOrder());
        assertEquals(Long.valueOf(3), clusters.get(1).getCurrentOrder().getTransationID());
        assertEquals(23.1000, clusters.get(0).coordinate.lat, 1e-9);
    }

    @Test
    public void graphTaskFollowsTheNearestUnvisitedOrderFromTheDriver() {
        // Along one parallel: A 1 km east, B 1.5 km west, C 2.2 km east of the driver.
        double km = 1 / 111.32;
        List<GraphParam> params = new ArrayList<>();
        params.add(new GraphParam(-1L, at(0, 0)));
        params.add(new GraphParam(20L, at(0, -1.5 * km)));
        params.add(new GraphParam(10L, at(0, km)));
        params.add(new GraphParam(30L, at(0, 2.2 * km)));
        new GraphTask(app(), nodes -> sequence = nodes, params).execute();
        waitFor(() -> sequence != null);
        // From the driver the nearest order is 10 at 1 km; from there 30 is 1.2 km away against
        // 2.5 km to 20, so 30 comes next and 20 last. The driver's node -1 is left out of the
        // result, and the order in which params were added does not matter.
        assertEquals(Arrays.asList(10L, 30L, 20L), sequence);

        sequence = null;
        new GraphTask(app(), nodes -> sequence = nodes, Collections.singletonList(new GraphParam(-1L, at(0, 0)))).execute();
        waitFor(() -> sequence != null);
        // With no order the walk ends at the driver's own node, which has no order to number.
        assertEquals(Collections.singletonList(-1L), sequence);
    }

    @Test
    public void confirmingOnTheMapWarnsOnlyBeyondTheSearchRadius() {
        ActivityMap activity = openMap();
        // The markers load asynchronously, so the test waits for all three before tapping.
        waitFor(() -> map.getMarkers().size() == 3);

        // Order 100234 lies at 23.139,-82.37; 0.0054 degrees of latitude are about 600 m.
        fix(23.1444, -82.37);
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals("100234")) map.getOnMarkerClickListener().onMarkerClick(marker);
        }
        idle();
        activity.findViewById(R.id.btnConfirmOrder).performClick();
        AlertDialog warning = latestAlert();
        // The warning message is string_11 formatted with the 500 m radius.
        assertEquals(activity.getString(R.string.string_11, 500), message(warning));
        warning.dismiss();

        ((Switch) activity.findViewById(R.id.swhWorking)).performClick();
        // 0.0044 degrees of latitude are about 490 m, inside the radius, so with work started the
        // confirm sheet opens without an alert.
        fix(23.1434, -82.37);
        activity.findViewById(R.id.btnConfirmOrder).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ConfirmBottomSheet"));
    }

    @Test
    public void gpxFileKeepsOneEntryPerOrderThroughWriterAndParser() throws Exception {
        IDistributor session = session();
        String path = app().OnCreateFile("01_02_2026_10:00:00");
        // While a file is current, OnCreateFile returns its path and ignores the new name.
        assertEquals(path, app().OnCreateFile("02_02_2026_11:00:00"));

        EOrder a = new EOrder();
        a.setTransationID(7L);
        a.setLat("23.1");
        a.setLng("-82.3");
        a.setAddress("Calle 7");
        EOrder b = new EOrder();
        b.setTransationID(8L);
        b.setLat("23.2");
        b.setLng("-82.4");
        b.setAddress("Calle 8");
        // A second waypoint for order 7 leaves one entry per order, so the file keeps two.
        app().OnWriteWayPoint(Arrays.asList(a, b));
        app().OnWriteWayPoint(Collections.singletonList(a));
        // A second route for the same order replaces the first, leaving one route with the later
        // route's three points.
        app().OnWriteRoute(Arrays.asList(new LatLng(23.0, -82.0), new LatLng(23.05, -82.05)), 7);
        app().OnWriteRoute(Arrays.asList(new LatLng(23.0, -82.0), new LatLng(23.02, -82.02), new LatLng(23.1, -82.3)), 7);
        // The repeated point at the same position is not added again, so the segment holds two
        // points and the second is named "GPS #2".
        app().OnWriteTrack(7, at(23.0, -82.0));
        app().OnWriteTrack(7, at(23.0, -82.0));
        app().OnWriteTrack(7, at(23.001, -82.0));

        GPX gpx = read(new File(path));
        assertEquals(session.getEmail(), gpx.getMetadata().getName());
        assertEquals(session.getName(), gpx.getMetadata().getAuthor().getName());
        assertEquals(2, gpx.getWaypoints().size());
        assertEquals(1, gpx.getRoutes().size());
        Route route = gpx.getRoutes().iterator().next();
        assertEquals("Order ID: 7", route.getName());
        assertEquals(3, route.getRoutePoints().size());
        TrackSegment segment = gpx.getTracks().iterator().next().getTrackSegments().get(0);
        assertEquals(2, segment.getWaypoints().size());
        assertEquals("GPS #2", segment.getWaypoints().get(1).getName());
        assertEquals(23.001, segment.getWaypoints().get(1).getLatitude(), 1e-9);

        // Finishing renames the file from "current" to "upload" and leaves no current file.
        app().OnFinishFileGPX();
        assertFalse(new File(path).exists());
        assertTrue(new File(path.replace("current", "upload")).exists());
        assertNull(app().currentFileGPX());

        // The next write starts a new file under the name that the preference then holds.
        app().OnWriteTrack(7, at(23.0, -82.0));
        // The old current path is not recreated.
        assertFalse(new File(path).exists());
        assertEquals(1, read(app().currentFileGPX()).getTracks().size());
    }

    @Test
    public void anEmptyGpxFileTakesTheNextWaypointRouteAndTrack() throws Exception {
        session();
        File file = new File(app().OnCreateFile("03_02_2026_10:00:00"));
        EOrder order = new EOrder();
        order.setTransationID(7L);
        order.setLat("23.1");
        order.setLng("-82.3");

        // Each write meets a zero-byte file and still leaves a file the parser reads with that one
        // waypoint, route or track.
        new FileOutputStream(file).close();
        app().OnWriteWayPoint(Collections.singletonList(order));
        assertEquals(1, read(file).getWaypoints().size());
        new FileOutputStream(file).close();
        app().OnWriteRoute(Collections.singletonList(new LatLng(23.0, -82.0)), 7);
        assertEquals(1, read(file).getRoutes().size());
        new FileOutputStream(file).close();
        app().OnWriteTrack(7, at(23.0, -82.0));
        assertEquals(1, read(file).getTracks().size());
    }

    @Test
    public void olderSystemsUploadEachFileOnceAfterSnappingItsTracks() throws Exception {
        session();
        app().OnCreateFile("17_12_2026_08:00:00");
        app().OnWriteTrack(5, at(23.1300, -82.3900));
        app().OnWriteTrack(5, at(23.1310, -82.3890));
        app().OnWriteTrack(6, at(23.1320, -82.3880));
        app().OnFinishFileGPX();
        // A second work day, as the map's switch ends one: it forgets the finished file.
        Preferences.saveStringPreference(app(), "CURRENT_FILE_GPX", "");
        app().OnCreateFile("17_12_2026_09:00:00");
        app().OnWriteTrack(5, at(23.1300, -82.3900));
        app().OnFinishFileGPX();
        File[] uploads = app().getExternalFilesDir("gpx").listFiles();

        GPSUploadService service = Robolectric.buildService(GPSUploadService.class).create().get();
        // onHandleIntent is not public, so it is reached by reflection and run on the test thread
        // with an empty intent.
        Method handle = GPSUploadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent());
        waitFor(() -> !uploads[0].exists() && !uploads[1].exists());
        // Advancing the clock lets work still queued after the deletions finish before the uploads
        // are counted.
        advance(500);

        assertEquals(2, backend.getGpxUploads().size());
        int google = 0;
        for (BackendServer.Upload upload : backend.getGpxUploads()) {
            String sent = new String(upload.content, StandardCharsets.UTF_8);
            // Splitting with limit -1 keeps trailing empty parts, so the piece count minus one is
            // the number of ">google<" occurrences, even at the end of the text.
            google += sent.split(">google<", -1).length - 1;
            assertTrue(sent.contains("SNAP TO ROAD #0"));
        }
        // Counted over both uploads together, not per file.
        assertEquals(3, google);
    }
}
