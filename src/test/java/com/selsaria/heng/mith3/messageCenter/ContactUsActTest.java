/*
 * Exercises the chat screen ContactUsAct against the backend that Host posts to. setUp registers a
 * volunteer with Insert_Volunteers_Company, stores its id in the prefs the activity reads, and
 * gives Robolectric's Environment a temporary external storage root that contains DCIM/Camera. The
 * helpers open the activity and wait for its first load, read the newest row of mDataList, wait
 * for the reload that follows a send, write JPEG files and download the picture a sent message
 * points at. The tests read mDataList, mLinearLayoutManager and currentPage directly, so those
 * fields must stay visible to this package.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.SimpleUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActTest {

    /**
     * Volunteer id the server returned in setUp; every message and favourite posted below uses it.
     */
    private String vid;
    /**
     * Temporary directory used as external storage; the camera tests look for files under
     * root/DCIM/Camera.
     */
    private File root;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // A user who came in through the home screen: the volunteer id it got is in the prefs.
        vid = Host.post("Insert_Volunteers_Company", "CompanyId", "97").getString("VolunteersId");
        AppUtils.setSP(RuntimeEnvironment.getApplication(), "volunteers_id", vid);
        // With an empty volunteers_image no own avatar URL is stored, and the last own row is
        // expected to show R.mipmap.stub.
        AppUtils.setSP(RuntimeEnvironment.getApplication(), "volunteers_image", "");
        // The phone's storage: one external root, under which the public DCIM/Camera folder exists.
        root = Files.createTempDirectory("sdcard").toFile();
        new File(root, "DCIM/Camera").mkdirs();
        // The general and the public external directories both point at root, so DCIM/Camera
        // resolves under it either way.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
    }

    private ContactUsAct open() {
        final ContactUsAct act = Robolectric.buildActivity(ContactUsAct.class).setup().get();
        // The wait ends once mLinearLayoutManager reports stackFromEnd, which the tests take as
        // the first load being done.
        Host.until(() -> act.mLinearLayoutManager.getStackFromEnd());
        return act;
    }

    private static Map<String, Object> last(ContactUsAct act) {
        // Unchecked cast: each row is a map from field name to value. An empty list would fail
        // here with an index error.
        return (Map<String, Object>) act.mDataList.get(act.mDataList.size() - 1);
    }

    /** Waits until the history is reloaded to its last page (which sets a new layout manager), one message longer. */
    private static void untilSent(final ContactUsAct act, int before) {
        final LinearLayoutManager old = act.mLinearLayoutManager;
        Host.until(() -> act.mLinearLayoutManager != old);
        // Exactly one more row: a send that doubled or dropped a message fails here.
        assertEquals(before + 1, act.mDataList.size());
    }

    private static void jpeg(File file, int w, int h) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, saved as JPEG at quality 90; only its dimensions
            // matter to the tests.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The picture the last message points at, as the server serves it. */
    private static Bitmap uploaded(ContactUsAct act) throws Exception {
        // Pic_Big of the last row is a full URL. BitmapFactory returns null on a failed decode, so
        // a bad upload shows up as a NullPointerException in the caller's size check.
        try (InputStream in = new URL(SimpleUtil.getString(last(act), "Pic_Big")).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void historyIsReadPageByPageAndShownFromItsEndWithTheShopApart() throws Exception {
        // Eleven own messages, m1 to m11, are posted before the screen opens.
        for (int i = 1; i <= 11; i++) {
            Host.post("Insert_Message", "VolunteersId", vid, "CompanyId", "97", "MsgType", "0", "MsgText", "m" + i);
        }
        ContactUsAct act = open();
        // 2 shop messages + 11 own = 13: pages of 10, 3 and an empty one.
        assertEquals(13, act.mDataList.size());
        assertEquals(3, act.currentPage);
        final RecyclerView list = act.findViewById(R.id.recycler_view);
        // It opens at its end: the last own message (with the stub avatar) is in view, the first is not.
        Host.until(() -> list.findViewHolderForAdapterPosition(12) != null);
        // Position 0 is off screen at that point, so the list did not also lay out from the top.
        assertNull(list.findViewHolderForAdapterPosition(0));
        RecyclerView.ViewHolder end = list.findViewHolderForAdapterPosition(12);
        assertEquals("m11", ((TextView) end.itemView.findViewById(R.id.txt_speech)).getText().toString());
        assertEquals(R.mipmap.stub, shadowOf(((ImageView) end.itemView.findViewById(R.id.img_pic)).getDrawable())
                .getCreatedFromResId());
        // Scrolling to the top brings in the shop's first message. It has txt_other_speech and no
        // txt_speech, because shop rows and own rows use different layouts.
        list.scrollToPosition(0);
        Host.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder shop = list.findViewHolderForAdapterPosition(0);
        assertEquals("歡迎光臨！有任何問題都可以留言給我們。",
                ((TextView) shop.itemView.findViewById(R.id.txt_other_speech)).getText().toString());
        assertNull(shop.itemView.findViewById(R.id.txt_speech));
    }

    @Test
    public void doneSendsTheTextAndReloads() {
        ContactUsAct act = open();
        int before = act.mDataList.size();
        TextView words = act.findViewById(R.id.words);
        words.setText("請問有XL嗎");
        // The field is cleared at once on DONE, before the reload arrives.
        words.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", words.getText().toString());
        untilSent(act, before);
        assertEquals("請問有XL嗎", SimpleUtil.getString(last(act), "MsgText"));
    }

    @Test
    public void theCameraAppsPictureIsSentAfterThePermissionsAreGranted() throws Exception {
        // The phone's camera app, which answers ACTION_IMAGE_CAPTURE.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        // The camera component must be registered and must carry a DEFAULT-category filter for
        // ACTION_IMAGE_CAPTURE; without that category, resolving the implicit capture intent finds
        // no app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capturing);

        ContactUsAct act = open();
        int before = act.mDataList.size();
        act.findViewById(R.id.btn_plus).performClick();
        act.findViewById(R.id.camera).performClick();
        // The same code 222 is passed back to onRequestPermissionsResult below.
        assertEquals(222, shadowOf(act).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        // Two permissions are requested, CAMERA first; the result below grants both, in the same
        // order.
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Only the permission request is under way, no camera yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        // The shadow application is granted the permissions before the callback, so any permission
        // check made inside it sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        act.onRequestPermissionsResult(222, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // One file is made for the camera app to fill, no more.
        assertEquals(1, new File(root, "DCIM/Camera").list().length);

        // The camera app writes its JPEG to the file behind the Uri it was handed (the provider's
        // "camera" root is DCIM/Camera) and reports OK.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("camera", output.getPathSegments().get(0));
        // 320x240 is used so the downloaded upload below can show the picture was sent at its own
        // size and orientation.
        jpeg(new File(root, "DCIM/Camera/" + output.getLastPathSegment()), 320, 240);
        // No data Intent is sent back: the picture is read from the file behind EXTRA_OUTPUT, not
        // from the result.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
        untilSent(act, before);
        // MsgType 1 marks the picture message, against 0 for the text posted in the history test
        // and 2 for goods.
        assertEquals(1, SimpleUtil.getInt(last(act), "MsgType"));
        Bitmap sent = uploaded(act);
        assertEquals("320x240", sent.getWidth() + "x" + sent.getHeight());

        // A camera app that left no picture behind: the toast, and nothing is sent.
        act.findViewById(R.id.camera).performClick();
        // The permissions are already granted, so the second click starts the camera intent
        // straight away.
        capture = shadowOf(act).getNextStartedActivityForResult().intent;
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Deleting the prepared file gives a camera result with no picture behind it; the delete
        // must succeed, or that case is never reached.
        assertTrue(new File(root, "DCIM/Camera/" + output.getLastPathSegment()).delete());
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("圖片擷取失敗", ShadowToast.getTextOfLatestToast());
        Host.settle(300);
        // The count is still before+1 after the wait, so the failed capture sent nothing.
        assertEquals(before + 1, act.mDataList.size());
    }

    @Test
    public void theHistoryComesBackWhenNoFavouriteIsSentOrTheShopRefusesIt() {
        final ContactUsAct act = open();
        final int before = act.mDataList.size();
        // The favourites are left with back.
        act.findViewById(R.id.collection).performClick();
        // The favourites picker is started for a result; backing out of it must leave the rows as
        // they were.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The count is waited on rather than asserted, because the history is read again after the
        // picker returns.
        Host.until(() -> act.mDataList.size() == before);
        // A favourite the shop no longer sells is refused.
        act.findViewById(R.id.collection).performClick();
        pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // Goods id 999 is one the shop refuses; it arrives as an ordinary OK result.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("goodsId", "999"));
        Host.until(() -> act.mDataList.size() == before);
        RecyclerView list = act.findViewById(R.id.recycler_view);
        // Row 0 appearing again shows the list was rebuilt after the refusal.
        Host.until(() -> list.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void aShopRowReusedForTextShowsNoGoodsPicture() {
        ContactUsAct act = open();
        RecyclerView list = act.findViewById(R.id.recycler_view);
        Map<String, Object> goods = new HashMap<>(); // the shop sends a goods
        goods.put("MsgType", 2);
        // MsgType 2 with a Pic_Big under the backend's /pics path makes this a goods row.
        goods.put("Pic_Big", Host.backend.url() + "/pics/24010000101T01-1.png");
        act.mDataList.add(goods);
        // The unchecked cast lets createViewHolder and bindViewHolder be called with the base
        // ViewHolder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The holder is created with row 0's view type and bound twice, first to the shop goods
        // and then to the shop text, which is how a recycled row gets reused.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, act.mDataList.size() - 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.other_favorite_img).getVisibility());
        adapter.bindViewHolder(row, 0); // the shop's welcome text
        // Rebinding the same holder to text must hide other_favorite_img, or a reused row would
        // still show the goods picture.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.other_favorite_img).getVisibility());
    }

    @Test
    public void theGalleryPictureIsTurnedByItsExifAndAnUnreadableOneIsNotSent() throws Exception {
        ContactUsAct act = open();
        int before = act.mDataList.size();
        act.findViewById(R.id.picture).performClick();
        // The gallery asks with code 333, where the camera asked with 222.
        assertEquals(333, shadowOf(act).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        // Only READ_EXTERNAL_STORAGE is requested and granted for the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        act.onRequestPermissionsResult(333, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The user picks a landscape photo from the phone's media store, "rotate 90" in its EXIF.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert returns a content Uri, and its DATA column gives the file path that the test
        // then fills.
        Uri picked = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        String[] data = {MediaStore.Images.Media.DATA};
        try (Cursor c = act.getContentResolver().query(picked, data, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The media store gives only a path, so the folders and the JPEG are created here.
        file.getParentFile().mkdirs();
        jpeg(file, 300, 200);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        untilSent(act, before);
        Bitmap sent = uploaded(act);
        // 300x200 stored with rotate 90 must come back as 200x300: the activity applies the EXIF
        // turn before uploading, so width and height swap.
        assertEquals("200x300", sent.getWidth() + "x" + sent.getHeight());

        // A picture that is gone by the time it is read: the toast, and nothing is sent.
        act.findViewById(R.id.picture).performClick();
        pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // A file Uri to a file that was never written, so reading it fails.
        Uri gone = Uri.fromFile(new File(file.getParentFile(), "gone.jpg"));
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("圖片擷取失敗", ShadowToast.getTextOfLatestToast());
        Host.settle(300);
        // Still before+1: the rotated photo is the only picture that was sent.
        assertEquals(before + 1, act.mDataList.size());
    }

    @Test
    public void aChosenFavouriteIsSentAsGoodsAndPictureAndGoodsRowsOpenTheZoom() {
        // One favourite, goods 101, is saved before opening, so the picker has exactly one row.
        Host.post("Insert_GoodsFavorite", "VolunteersId", vid, "GoodsId", "101");
        ContactUsAct act = open();
        int before = act.mDataList.size();
        act.findViewById(R.id.collection).performClick();
        // peek leaves the intent in place, so Host.next can still take the started
        // SingleCollectionAct.
        Intent pickIntent = shadowOf(act).peekNextStartedActivityForResult().intent;
        final SingleCollectionAct favourites = Host.next(act, SingleCollectionAct.class);
        assertEquals(1, pickIntent.getIntExtra("action", 0));
        final RecyclerView rows = favourites.findViewById(R.id.recycler_view);
        Host.until(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(favourites.isFinishing());
        // The picker's own result code and intent are handed back to the chat, as the framework
        // would do when the picker returns.
        shadowOf(act).receiveResult(pickIntent, shadowOf(favourites).getResultCode(),
                shadowOf(favourites).getResultIntent());
        untilSent(act, before);
        assertEquals(2, SimpleUtil.getInt(last(act), "MsgType"));
        String picBig = SimpleUtil.getString(last(act), "Pic_Big");
        // Pic_Big ends with the same picture path that aShopRowReusedForTextShowsNoGoodsPicture
        // uses for its goods row.
        assertTrue(picBig.endsWith("/pics/24010000101T01-1.png"));

        // The goods row shows its picture and opens it in the zoom; a text row opens nothing.
        final RecyclerView list = act.findViewById(R.id.recycler_view);
        // Indexes are zero-based, so the old count is the new row's position; with 2 rows before
        // the send, the goods row is at 2.
        Host.until(() -> list.findViewHolderForAdapterPosition(before) != null);
        View goods = list.findViewHolderForAdapterPosition(before).itemView;
        assertEquals(View.VISIBLE, goods.findViewById(R.id.favorite_img).getVisibility());
        // An own goods row shows favorite_img and hides the text bubble msg_box.
        assertEquals(View.GONE, goods.findViewById(R.id.msg_box).getVisibility());
        goods.performClick();
        ContactZoomAct zoom = Host.next(act, ContactZoomAct.class);
        // The zoom receives the row's exact Pic_Big as an extra.
        assertEquals(picBig, zoom.getIntent().getStringExtra("Pic_Big"));
        zoom.findViewById(R.id.btn_close_contact_zoom).performClick();
        assertTrue(zoom.isFinishing());
        list.scrollToPosition(0);
        Host.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the shop's text row starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
