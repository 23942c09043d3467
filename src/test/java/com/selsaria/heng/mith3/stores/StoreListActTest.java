/*
 * Robolectric tests for the store screens on an xxhdpi configuration with native graphics, so text
 * is measured and widths come out in device pixels. `device` sets a last known GPS location on the
 * application's LocationManager, `open` launches StoreListAct and answers its fine-location
 * permission request, and `listNear` chains the two and waits for the expected number of rows.
 * From the list the tests reach the store detail screen and the map with its markers, and cover
 * the cases where a missing permission, a missing location or a reply without a list leaves the
 * list empty.
 */
package com.selsaria.heng.mith3.stores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone: an xxhdpi screen with real text measuring (the address cap is in raw pixels). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class StoreListActTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Rule
    public final Host host = new Host();

    /** The device's last known location, as its location manager reports it. */
    private static void device(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // Set on the application's LocationManager, so any screen created afterwards reads this as
        // the last known GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the store list with no location permission; the user answers the request it makes. */
    private static StoreListAct open(boolean grant) {
        StoreListAct list = Robolectric.buildActivity(StoreListAct.class).setup().get();
        // setup() runs through onResume, by which point the screen has asked for the permission;
        // the test reads that request so it can reply with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertArrayEquals(new String[] {FINE}, asked.requestedPermissions);
        if (grant) {
            // Granting it on the application as well means a later permission check also passes,
            // not just the result array handed to the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        }
        // Calling the callback directly takes the place of the user's answer to the system dialog.
        list.onRequestPermissionsResult(asked.requestCode, new String[] {FINE},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return list;
    }

    private static StoreListAct listNear(double lat, double lng, int rows) {
        device(lat, lng);
        final StoreListAct list = open(true);
        final RecyclerView view = list.findViewById(R.id.recycler_view);
        // Waiting for both the item count and the laid-out children means every row has a holder
        // for row() to read.
        Host.until(() -> view.getAdapter().getItemCount() == rows && view.getChildCount() == rows);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(StoreListAct list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theLocationGivesTheStoresNearestFirstWithTheirDistances() {
        StoreListAct list = listNear(25.0338, 121.5645, 4);
        // The screen stores the coordinates it used under "latitude" and "longitude"; they read
        // back through AppUtils.getSP as the same decimal text.
        assertEquals("25.0338", AppUtils.getSP(list, "latitude"));
        assertEquals("121.5645", AppUtils.getSP(list, "longitude"));
        assertEquals("門市資訊", text(list, R.id.title));

        View first = row(list, 0);
        assertEquals("台北信義店", text(first, R.id.store_name));
        assertEquals("台北市信義區松高路11號", text(first, R.id.store_address));
        // Under a kilometre the distance shows whole metres with "m"; beyond it, kilometres with
        // one decimal, such as 5.9km and 133.9km.
        assertEquals("647m", text(first, R.id.distance));
        assertEquals("5.9km", text(row(list, 1), R.id.distance));
        assertEquals("133.9km", text(row(list, 2), R.id.distance));
        // Rows are ordered by distance, so the farthest store ends up at position 3.
        assertEquals("高雄夢時代店", text(row(list, 3), R.id.store_name));
    }

    @Test
    public void comingBackToTheScreenReadsTheLocationAgain() {
        device(25.0338, 121.5645);
        // Permission is granted before launch, so the list loads without the request-and-answer
        // step that open() performs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        ActivityController<StoreListAct> controller = Robolectric.buildActivity(StoreListAct.class).setup();
        StoreListAct list = controller.get();
        Host.until(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount() == 4);
        assertEquals("647m", text(row(list, 0), R.id.distance));

        // Stop followed by restart, start and resume brings the screen back; it has to read the
        // newly set location again instead of keeping the first list.
        controller.pause().stop();
        device(25.0431, 121.507); // the user walked to the Ximen store
        controller.restart().start().resume();
        RecyclerView view = list.findViewById(R.id.recycler_view);
        Host.until(() -> view.findViewHolderForAdapterPosition(0) != null
                && "台北西門店".equals(text(row(list, 0), R.id.store_name)));
        // The device now stands exactly at the Ximen store's coordinates (25.0431, 121.507, as its
        // map marker shows), so the distance is 0m.
        assertEquals("0m", text(row(list, 0), R.id.distance));
    }

    @Test
    public void aRowShowsTheStoreAndNavigatesToItWithMaps() {
        StoreListAct list = listNear(25.0338, 121.5645, 4);
        row(list, 0).performClick();
        final StoreInformationAct store = Host.next(list, StoreInformationAct.class);
        assertEquals("台北信義店", text(store, R.id.title));
        assertEquals("台北信義店", text(store, R.id.store_name_ch));
        assertEquals("台北市信義區松高路11號", text(store, R.id.txt_address));
        assertEquals("11:00-21:30", text(store, R.id.txt_opening));
        assertEquals("02-2722-0000", text(store, R.id.txt_phone));
        assertEquals("@mith-xinyi", text(store, R.id.txt_line));
        Host.until(() -> ((ImageView) store.findViewById(R.id.store_image)).getDrawable() != null);
        // A short address keeps its WRAP_CONTENT width; only a long one gets a set width.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, store.findViewById(R.id.txt_address).getLayoutParams().width);

        store.findViewById(R.id.img_navigation).performClick();
        Intent navigation = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The target is the store's own coordinates, not the device's 25.0338,121.5645, and the
        // intent is limited to the package com.google.android.apps.maps.
        assertEquals(Uri.parse("google.navigation:q=25.0392,121.5669"), navigation.getData());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        // A long address is capped at 600 px, so it wraps.
        row(list, 3).performClick();
        StoreInformationAct far = Host.next(list, StoreInformationAct.class);
        assertEquals("高雄市前鎮區中華五路789號", text(far, R.id.txt_address));
        // The width is asserted in raw pixels, which is why the class runs at xxhdpi density.
        assertEquals(600, far.findViewById(R.id.txt_address).getLayoutParams().width);
    }

    @Test
    public void theMapHasAMarkerPerStoreAndLooksAtTheDevice() throws Exception {
        StoreListAct list = listNear(25.0338, 121.5645, 4);
        list.findViewById(R.id.btn_map).performClick();
        StoreMapAct map = Host.next(list, StoreMapAct.class);
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> shown[0] = googleMap);
        Host.until(() -> shown[0] != null);

        // The Maps stand-in keeps what it draws in its own fields.
        List<?> markers = (List<?>) field(shown[0], "markers");
        assertEquals(4, markers.size());
        // Index 1 holds the Ximen store's marker, with its exact coordinates and its name as the
        // title.
        LatLng ximen = (LatLng) field(markers.get(1), "position");
        assertEquals(25.0431, ximen.latitude, 0);
        assertEquals(121.507, ximen.longitude, 0);
        assertEquals("台北西門店", field(markers.get(1), "title"));
        // The camera looks at the device's location, not at any store.
        LatLng camera = (LatLng) field(shown[0], "cameraTarget");
        assertEquals(25.0338, camera.latitude, 0);
        assertEquals(121.5645, camera.longitude, 0);

        map.findViewById(R.id.btn_back).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void nothingLoadsWithoutPermissionOrLocationAndAReplyWithoutAListIsAFailure() {
        // Neither screen has a location: one refuses the permission, the other grants it while no
        // location has been set in this test.
        StoreListAct denied = open(false);
        StoreListAct nowhere = open(true);
        Host.settle(500);
        // No dialog at all means neither screen started a request.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((RecyclerView) denied.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) nowhere.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("", AppUtils.getSP(nowhere, "latitude"));

        // Far from every store the server sends no list.
        device(35.6812, 139.7671);
        // Launched after the location is set and, since the grant from open(true) stays on the
        // application, without a new permission answer.
        final StoreListAct abroad = Robolectric.buildActivity(StoreListAct.class).setup().get();
        // The dialog closing marks the end of the request; the reply without a list then shows the
        // failure toast and leaves the list empty.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("讀取失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) abroad.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so each
        // field must be declared directly on that class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
