/*
 * Robolectric tests that drive the map screen and the services behind it through user actions:
 * markers and tabs, menu filters, search, pinning an unplotted order, the work-day switch and its
 * GPX file, location reports, the background location service and the GPX upload job. The map,
 * backend stub, persistence and helpers such as openMap, fix, idle and waitFor come from
 * MapTestBase. Much of the app's work runs asynchronously, so assertions follow idle, advance or a
 * waitFor on the state they check. The private helpers read markers, list rows and files in the
 * gpx directory back into sorted lists, so results can be compared as plain values.
 */
package com.zalmerel.distributor;

import android.Manifest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.hs.gpxparser.modal.GPX;
import com.hs.gpxparser.modal.Track;
import com.hs.gpxparser.modal.Waypoint;
import com.zalmerel.distributor.data.LocationRepository;
import com.zalmerel.distributor.logic.services.ForegroundLocationService;
import com.zalmerel.distributor.logic.services.Job.GPSUploadJobService;
import com.zalmerel.distributor.logic.services.StopServiceReceiver;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.common.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapJobsTest extends MapTestBase {

    /**
     * Titles are sorted so the comparison does not depend on the order in which the clusterer adds
     * markers; a cluster of several orders has a title like "2 ordenes" instead of an order id.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Compared with equals against the sorted titles, so the expected titles must be passed in
     * sorted order, and any extra or missing marker keeps the wait going.
     */
    private void waitForMarkers(String... titles) {
        waitFor(() -> titles().equals(Arrays.asList(titles)));
    }

    /**
     * Calls the map's registered click listener directly, since no marker view exists to click,
     * then idles so the bottom sheet reflects the tap; only the first marker with that title is
     * tapped.
     */
    private void tapMarker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                map.getOnMarkerClickListener().onMarkerClick(marker);
                idle();
                return;
            }
        }
        // Fails the test here rather than letting a later assertion fail for an unclear reason.
        throw new AssertionError("no marker " + title);
    }

    /** Opens the map's option menu and picks the item with this id. */
    private void menu(ActivityMap activity, int itemId) {
        activity.findViewById(R.id.btnMenuOption).performClick();
        idle();
        pickPopupItem(itemId);
    }

    /**
     * A RecyclerView creates its rows only once it is laid out, so findViewWithTag and getChildAt
     * on it would find nothing without this step; rows are tagged with the order id as a Long.
     */
    private static RecyclerView laidOut(ActivityMap activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewMapOrders);
        layout(list);
        return list;
    }

    /**
     * Open work days end in "_current.gpx" and finished ones in "_upload.gpx".
     */
    private static File[] gpxFiles(Context context, String suffix) {
        return context.getExternalFilesDir("gpx").listFiles((dir, name) -> name.endsWith(suffix));
    }

    private static List<String> waypointNames(GPX gpx) {
        List<String> names = new ArrayList<>();
        for (Waypoint waypoint : gpx.getWaypoints()) {
            names.add(waypoint.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Wraps a stored order date for pickDate, using the default time zone and locale of
     * Calendar.getInstance.
     */
    private static Calendar day(java.util.Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @Test
    public void m1MapShowsAssignedOrdersAsMarkersAndListsTheUnplottedOnes() {
        ActivityMap activity = openMap();

        // The three assigned orders with coordinates become markers; order 100235 is counted in
        // the first tab and appears there as a row tagged with its id.
        waitForMarkers("100233", "100234", "100236");
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Sin ubicar (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Ubicadas (3)", tabs.getTabAt(1).getText().toString());
        assertNotNull(laidOut(activity).findViewWithTag(100235L));

        // Each tab lists the whole day, whatever the hour of its orders.
        for (long id : new long[]{100234, 100235}) {
            EOrder order = order(id);
            // 3600000 ms is one hour earlier; the update goes through the repository, and
            // selecting a tab below reloads its list from it.
            order.setShipping(new Date(order.getShipping().getTime() - 3600000L));
            persistence().getOrderRepository().update(order);
        }
        tabs.getTabAt(1).select();
        assertNotNull(laidOut(activity).findViewWithTag(100234L));
        tabs.getTabAt(0).select();
        assertNotNull(laidOut(activity).findViewWithTag(100235L));

        // Tapping a single-order marker opens the bottom sheet with that order's title and
        // address.
        tapMarker("100234");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomSheetNearby).getVisibility());
        assertEquals("Orden #100234", ((TextView) activity.findViewById(R.id.txtTitlePoint)).getText().toString());
        assertEquals("San Lázaro #810", ((TextView) activity.findViewById(R.id.txtAddress)).getText().toString());
    }

    @Test
    public void m2EachMenuFilterReclustersTheMap() {
        ActivityMap activity = openMap();

        // Each menu item reloads the markers with its own filter: item_1 and item_2 take no input,
        // item_4 asks for a dispatch, item_6 and item_5 ask for a date, and item_3 returns to the
        // starting set of three.
        menu(activity, R.id.item_1);
        waitForMarkers("100231");
        menu(activity, R.id.item_2);
        waitForMarkers("100231", "100233", "100234", "100236");
        menu(activity, R.id.item_4);
        ListView dispatches = latestAlert().getListView();
        // The dispatch dialog's entry order is not fixed, so this picks index 1 when that entry is
        // one of the two listed values and index 0 otherwise; the expected markers follow from
        // that choice.
        choose(Arrays.asList("555", "556").contains(dispatches.getAdapter().getItem(1).toString()) ? 1 : 0);
        waitForMarkers("100234", "100236");
        menu(activity, R.id.item_6);
        // A date taken from an order's shipping date keeps only orders shipped that day; the next
        // filter does the same with a dispatch date.
        pickDate(day(order(100231).getShipping()));
        waitForMarkers("100231", "100233");
        menu(activity, R.id.item_5);
        pickDate(day(order(100234).getDispatch()));
        waitForMarkers("100234", "100236");
        menu(activity, R.id.item_3);
        waitForMarkers("100233", "100234", "100236");
    }

    @Test
    public void m3SearchFindsOrdersAndOpensThemOnTheMap() {
        ActivityMap activity = openMap();
        EditText search = activity.findViewById(R.id.editSearch);

        // While the search text is not empty the tabs are hidden and the list holds the matching
        // orders; clicking a result centres the map on it under a marker titled "Orden #" plus the
        // id.
        search.setText("vedado");
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        RecyclerView list = laidOut(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        waitForMarkers("Orden #100233");

        search.setText("la habana");
        assertEquals(6, laidOut(activity).getAdapter().getItemCount());

        // This result has no coordinates, so clicking it enters the same pinning mode as an
        // unplotted row: the centre pin shows and the string_35 alert opens.
        search.setText("boyeros");
        laidOut(activity).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.markerPing).getVisibility());
        assertEquals(activity.getString(R.string.string_35), message(latestAlert()));

        search.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void m4PinsAnUnplottedOrderBesideAnotherIntoOneCluster() {
        // No GPS fix yet: the delivery sequence is computed from the orders alone.
        ActivityMap activity = openMap();

        // Pinning takes the camera target as the new position, so the camera is moved before
        // btnPlot is pressed.
        laidOut(activity).findViewWithTag(100235L).performClick();
        assertEquals(activity.getString(R.string.string_35), message(latestAlert()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.14305, -82.38205), 16f));
        activity.findViewById(R.id.btnPlot).performClick();

        // The new position lies beside order 100233, which drops out as its own marker and joins
        // order 100235 in one cluster; the pin is hidden again.
        waitForMarkers("100234", "100236", "2 ordenes");
        // Coordinates are stored as the strings of the decimal values.
        assertEquals("23.14305", order(100235).getLat());
        assertEquals("-82.38205", order(100235).getLng());
        assertEquals(View.GONE, activity.findViewById(R.id.markerPing).getVisibility());

        // Tapping a cluster marker lists its order ids in an alert instead of opening the bottom
        // sheet.
        tapMarker("2 ordenes");
        ListView ids = latestAlert().getListView();
        assertEquals("100233", ids.getAdapter().getItem(0).toString());
        assertEquals("100235", ids.getAdapter().getItem(1).toString());
    }

    @Test
    public void m5StartsAndEndsTheWorkDayInAGpxFile() throws Exception {
        ActivityMap activity = openMap();
        // A fix must exist before the switch is turned on, since the first location report is sent
        // when work starts.
        fix(23.1300, -82.3900);
        Switch working = activity.findViewById(R.id.swhWorking);

        // Starting work sets WORKING_DISTRIBUTOR, creates exactly one current GPX file holding a
        // waypoint named "Order ID: " plus the id for each plotted assigned order with the login
        // email as metadata name, and sends one location report.
        working.performClick();
        assertEquals("Trabajando", working.getText().toString());
        assertTrue(Preferences.getBooleanPreference(activity, "WORKING_DISTRIBUTOR", false));
        File[] current = gpxFiles(activity, "_current.gpx");
        assertEquals(1, current.length);
        assertEquals(Arrays.asList("Order ID: 100233", "Order ID: 100234", "Order ID: 100236"), waypointNames(read(current[0])));
        assertEquals("ana@example.com", read(current[0]).getMetadata().getName());
        waitFor(() -> backend.getLocationUpdates().size() == 1);

        // Ending work renames the current file to the same name with "current" replaced by
        // "upload", clears the markers and sends a second report.
        working.performClick();
        assertEquals("Sin trabajar", working.getText().toString());
        assertEquals(0, gpxFiles(activity, "_current.gpx").length);
        assertEquals(current[0].getName().replace("current", "upload"), gpxFiles(activity, "_upload.gpx")[0].getName());
        // The default "x" shows that the preference is set to the empty string, not removed.
        assertEquals("", Preferences.getStringPreference(activity, "CURRENT_FILE_GPX", "x"));
        assertTrue(map.getMarkers().isEmpty());
        waitFor(() -> backend.getLocationUpdates().size() == 2);
    }

    @Test
    public void m6DirectionsAndTripDrawTheRouteAndRecordTheTrack() throws Exception {
        ActivityMap activity = openMap();
        fix(23.1300, -82.3900);
        tapMarker("100234");

        // Before work has started, asking for directions only shows the string_25 alert.
        activity.findViewById(R.id.btnShowDirections).performClick();
        assertEquals(activity.getString(R.string.string_25), message(latestAlert()));

        Switch working = activity.findViewById(R.id.swhWorking);
        working.performClick();
        tapMarker("100234");
        activity.findViewById(R.id.btnShowDirections).performClick();
        // Advancing the clock lets the directions request finish; it yields one route row and one
        // polyline on the map.
        advance(1000);
        ViewGroup routes = activity.findViewById(R.id.lytRoutes);
        assertEquals(1, routes.getChildCount());
        assertEquals(1, map.getPolylines().size());
        routes.getChildAt(0).performClick();
        // Starting a shipping stores its order id in WORKING_ORDER_DISTRIBUTOR and shows the
        // distance to it.
        activity.findViewById(R.id.btnShippingStart).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDistanceTo).getVisibility());
        assertEquals(100234L, (long) Preferences.getLongPreference(activity, "WORKING_ORDER_DISTRIBUTOR", -1L));
        // A fix about 60 m east while delivering writes the route as number 100234 and a track of
        // type "phone" whose first segment then holds two points.
        fix(23.1300, -82.3894);
        GPX gpx = read(gpxFiles(activity, "_current.gpx")[0]);
        assertEquals(Integer.valueOf(100234), gpx.getRoutes().iterator().next().getNumber());
        Track track = gpx.getTracks().iterator().next();
        assertEquals("phone", track.getType());
        assertEquals(2, track.getTrackSegments().get(0).getWaypoints().size());

        // Ending work during a shipping is refused with string_10: the switch stays checked and
        // the preference stays true.
        working.performClick();
        assertEquals(activity.getString(R.string.string_10), message(latestAlert()));
        assertTrue(working.isChecked());
        assertTrue(Preferences.getBooleanPreference(activity, "WORKING_DISTRIBUTOR", false));
    }

    @Test
    public void m7PinningAgainRecomputesTheDeliverySequenceFromTheDriver() {
        ActivityMap activity = openMap();
        // Option 3 of the confirm dialog enters pinning mode for the tapped order; plotting it
        // then recomputes the whole delivery sequence, starting at the driver's fix.
        fix(23.1201, -82.4201);
        tapMarker("100234");

        activity.findViewById(R.id.btnOptionConfirm).performClick();
        choose(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.markerPing).getVisibility());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.1300, -82.4000), 16f));
        activity.findViewById(R.id.btnPlot).performClick();

        // The sequence is saved asynchronously, so the test waits for one value before reading the
        // other two; the latitude string drops trailing zeros.
        waitFor(() -> Integer.valueOf(3).equals(order(100233).getDeliveryOrder()));
        assertEquals(Integer.valueOf(1), order(100236).getDeliveryOrder());
        assertEquals(Integer.valueOf(2), order(100234).getDeliveryOrder());
        assertEquals("23.13", order(100234).getLat());
    }

    @Test
    public void m8ReportsTheLocationWhileWorking() {
        ActivityMap activity = openMap();
        // Each new fix while working sends one report carrying its latitude and the session's
        // distributorId, and the camera follows the fix.
        fix(23.1300, -82.3900);
        ((Switch) activity.findViewById(R.id.swhWorking)).performClick();
        waitFor(() -> backend.getLocationUpdates().size() == 1);

        fix(23.1303, -82.3900);
        waitFor(() -> backend.getLocationUpdates().size() == 2);
        assertEquals(23.1303, backend.getLocationUpdates().get(1).get("latitude").getAsDouble(), 1e-9);
        assertEquals(42L, backend.getLocationUpdates().get(1).get("distributorId").getAsLong());

        fix(23.1310, -82.3900);
        assertEquals(23.1310, map.getCameraPosition().target.latitude, 1e-9);
        waitFor(() -> backend.getLocationUpdates().size() == 3);
    }

    @Test
    public void m9BackgroundServiceReportsStopsAndRestarts() throws Exception {
        // Clears the LocationRepository singleton by reflection so no instance from an earlier
        // test carries over; granting fine location lets the main screen start the foreground
        // location service.
        Field instance = LocationRepository.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(ForegroundLocationService.class.getName(), start.getComponent().getClassName());

        // The service is built from the very intent the activity sent; its foreground notification
        // offers "Detener" as first action.
        ServiceController<ForegroundLocationService> service = Robolectric.buildService(ForegroundLocationService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Detener", notification.actions[0].title.toString());
        // Carla logs in after the service started under ana: the report goes under carla.
        app().resetSession();
        openMain("carla@example.com", "carla2024");
        fix(23.1300, -82.3900);
        waitFor(() -> backend.getLocationUpdates().size() == 1);
        assertEquals(44L, backend.getLocationUpdates().get(0).get("distributorId").getAsLong());

        // Destroying the service broadcasts an intent to StopServiceReceiver, and delivering it by
        // hand starts the service again.
        service.destroy();
        Intent restart = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(StopServiceReceiver.class.getName(), restart.getComponent().getClassName());
        new StopServiceReceiver().onReceive(app(), restart);
        assertEquals(ForegroundLocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // An instance sent the stop action stops itself, and destroying it then sends no
        // broadcast, so a stop requested by the user is not followed by a restart.
        ServiceController<ForegroundLocationService> again = Robolectric.buildService(ForegroundLocationService.class, start).create().startCommand(0, 2);
        int broadcasts = shadowOf(app()).getBroadcastIntents().size();
        again.withIntent(new Intent(start).setAction("com.zalmerel.distributor.ACTION_STOP_UPDATES")).startCommand(0, 3);
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
        again.destroy();
        assertEquals(broadcasts, shadowOf(app()).getBroadcastIntents().size());
    }

    @Test
    public void m10ResumingMainUploadsRecordedTracksSnappedToRoads() throws Exception {
        ActivityController<MainActivity> main = openMain("ana@example.com", "ana2024");
        // Writes two finished files; clearing CURRENT_FILE_GPX between them makes the second
        // OnCreateFile start a new file instead of returning the first path.
        app().OnCreateFile("17_12_2026_08:00:00");
        Location a = new Location("");
        a.setLatitude(23.1300);
        a.setLongitude(-82.3900);
        Location b = new Location("");
        b.setLatitude(23.1310);
        b.setLongitude(-82.3890);
        app().OnWriteTrack(100233, a);
        app().OnWriteTrack(100233, b);
        app().OnWriteTrack(100234, b);
        app().OnFinishFileGPX();
        // A second work day, as the map's switch ends one: it forgets the finished file.
        Preferences.saveStringPreference(app(), "CURRENT_FILE_GPX", "");
        app().OnCreateFile("17_12_2026_09:00:00");
        app().OnWriteTrack(100236, a);
        app().OnWriteTrack(100236, b);
        app().OnFinishFileGPX();
        File[] uploads = gpxFiles(app(), "_upload.gpx");

        // Resuming the main screen schedules job id 2, served by GPSUploadJobService.
        resetJobIntentServices();
        main.pause().resume();
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(2);
        assertNotNull(job);
        assertEquals(GPSUploadJobService.class.getName(), job.getService().getClassName());

        // Running the job uploads both files and deletes them; the wait ends only when both are
        // gone.
        runJobWork(GPSUploadJobService.class);
        waitFor(() -> !uploads[0].exists() && !uploads[1].exists());

        assertEquals(2, backend.getGpxUploads().size());
        // Each upload sends distributorId as a form field, and start_date turns the file name
        // format dd_MM_yyyy_HH:mm:ss into yyyy-MM-ddTHH:mm:ss.
        assertEquals("42", backend.getGpxUploads().get(0).fields.get("distributorId"));
        List<String> starts = new ArrayList<>();
        // Every file goes through snap-to-roads before its upload.
        for (BackendServer.Upload upload : backend.getGpxUploads()) {
            starts.add(upload.fields.get("start_date"));
            String sent = new String(upload.content, StandardCharsets.UTF_8);
            assertTrue(sent.contains("SNAP TO ROAD #1"));
            // The tracks recorded with type "phone" do not appear in the sent content.
            assertFalse(sent.contains(">phone<"));
        }
        // Sorted because the order in which the two files are uploaded is not fixed.
        Collections.sort(starts);
        assertEquals(Arrays.asList("2026-12-17T08:00:00", "2026-12-17T09:00:00"), starts);
    }
}
