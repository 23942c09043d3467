/*
 * Drives DressingAct under Robolectric with native graphics and checks its tools: zoom, model
 * change, background change from the material list, the gallery or the camera, sharing, the
 * history drawer and the more-menu. Assertions look at pixels actually drawn: shows renders a view
 * into a bitmap and has searches it for the fixed colours of the test pictures. Screens that
 * DressingAct starts are built from the intent it started, and their results are handed back
 * through result, so each round trip follows the system's order. setUp clears DressingAct's
 * statics first, and open must run before any tool is tapped.
 */
package com.selsaria.heng.mith3.dressing;

import static com.selsaria.heng.mith3.dressing.DressingAct.mCombinationObject;
import static com.selsaria.heng.mith3.dressing.DressingAct.mModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.login.LoginAct;
import com.selsaria.heng.mith3.model.ChangeModelAct;
import com.selsaria.heng.mith3.stores.StoreListAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Dressing room tools: zoom, model, background, share, history drawer and menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressingActToolsTest {

    // Colours of the stand-in's placeholder pictures (data.json "Color"), and of two photos.
    static final int GREY_BG = 0xffdddddd, BEACH_BG = 0xff8ecae6, GRASS_BG = 0xffa7c957, MODEL_A = 0xfff1c9a5,
            MODEL_B = 0xffc68c5f, WHITE_TOP = 0xffeeeeee, PINK_TOP = 0xfff4a6b7, PHOTO = 0xff2a7f3c, PICKED = 0xff7a3cb0;

    Application app;
    /**
     * Temporary folder registered as both the external storage root and its public directory; the
     * gallery file is written here, and the camera and share tests look for the Pictures folder
     * under it.
     */
    Path external;
    /**
     * Whether surface last reported the SurfaceView's surface as created, so created and changed
     * are sent once when the view appears and destroyed once when it hides.
     */
    boolean surfaceUp;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // A new process: statics onCreate does not reset.
        DressingAct.camera = null;
        DressingAct.zoomBitmap = null;
        DressingAct.changeModelBackground = null;
        DressingAct.mCombModel.clear();
        // As on a phone, the public picture folders lie under the external storage root.
        external = RuntimeEnvironment.getTempDirectory().create("external");
        // Both paths point at the same folder, so the public Pictures folder resolves to
        // external/Pictures, which the camera test lists and the share test replaces.
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
    }

    /** Opens the dressing room as MainChooseAct does; waits for clothes, default outfit and pre-read models. */
    private DressingAct open(int preRead) {
        // setup runs the full create, start and resume sequence with the Pic_Size extra set to
        // Small.
        DressingAct d = Robolectric.buildActivity(DressingAct.class, new Intent().putExtra("Pic_Size", "Small")).setup().get();
        // Waits until models are loaded, exactly preRead models are in mReModel, the loading
        // dialog is gone and the background, model and pant images hold drawables; preRead is 1
        // only when one model's picture cannot be stored.
        Host.until(() -> mModel.size() > 0 && d.mReModel.size() == preRead && !d.dialog.isShowing()
                && drawable(d, R.id.image_bg) && drawable(d, R.id.img_model) && drawable(d, R.id.img_pant));
        tap(d, R.id.box_left_blank); // the user taps the picture: the buttons show
        Host.settle(50);
        return d;
    }

    private static boolean drawable(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable() != null;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String started(Activity a) {
        // Consumes the next started intent, so repeated calls move through them in order; with
        // none started, getComponent is called on null and the test fails.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Whether the view, as the screen draws it, shows this colour. */
    private static boolean shows(View v, int colour) {
        // The bitmap takes the view's laid-out size, so a view that is not yet measured, with
        // width or height zero, makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return has(b, colour);
    }

    /** Whether an opaque pixel has this colour (within 5 a channel, for JPEG). */
    private static boolean has(Bitmap b, int colour) {
        // Each pixel's blue, green and red bytes (shifts 0, 8 and 16) are compared, and the
        // largest difference is kept in far; alpha must separately be 255.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int p : px) {
            int far = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                far = Math.max(far, Math.abs(((p >> shift) & 255) - ((colour >> shift) & 255)));
            }
            // For example a JPEG pixel 0xffdcdedd against GREY_BG 0xffdddddd differs by 1, 1 and
            // 0, so far is 1 and it matches; a difference of 6 in any one channel does not.
            if ((p >>> 24) == 255 && far < 6) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap bitmap(ImageView v) { // the picture it holds
        // Throws ClassCastException if the image holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** A photo of one colour, as a camera or the gallery gives it. */
    private static byte[] jpeg(int colour) {
        // Fills a 480 by 640 bitmap with one colour and compresses it at quality 95; has allows
        // for the small colour shifts the compression brings.
        Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The system hands `to`'s result back to `from`. */
    private static void result(Activity from, Activity to) {
        // Takes the intent `from` started for a result, so it must be called after `to` has set
        // its result or finished; that queue entry is consumed.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        // Delivers `to`'s stored result code and data to from's onActivityResult, as the system
        // does when the started screen returns.
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        Host.settle(50);
    }

    private static void back(Activity a) {
        // A down event then an up event, as a real key press arrives; an activity handles back on
        // the up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void grant(Activity a, String permission, int requestCode) {
        // Checks the activity asked with the expected request code before granting; the result is
        // then delivered by calling onRequestPermissionsResult directly.
        assertEquals(requestCode, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(permission);
        a.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The screen's frames, which move sliding views, until done. */
    private static void frames(Activity a, BooleanSupplier done) {
        // Advances the main looper 16 ms at a time, about one frame, and draws the whole window
        // each step so sliding views move on; after 100 frames, about 1.6 seconds, it stops and
        // the assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shows(a.getWindow().getDecorView(), 0);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void zoomShowsTheComposedBackgroundAndModel() {
        DressingAct d = open(2);
        tap(d, R.id.btn_zoom_in);
        // ZoomAct must hold background, model and top in one bitmap, which shows the picture is
        // composed before it is passed on.
        Bitmap shown = bitmap(Host.next(d, ZoomAct.class).image);
        assertTrue(has(shown, GREY_BG) && has(shown, MODEL_A) && has(shown, WHITE_TOP));
    }

    private ChangeModelAct changeModel(DressingAct d) {
        // One tap opens the change panel, also back from an earlier ChangeModelAct.
        tap(d, R.id.btn_change);
        assertEquals(View.VISIBLE, vis(d, R.id.box_change));
        tap(d, R.id.btn_change_model);
        // peek rather than get leaves the intent queued, so result can take it later when the
        // model screen returns.
        Intent started = shadowOf(d).peekNextStartedActivityForResult().intent;
        assertEquals(ChangeModelAct.class.getName(), started.getComponent().getClassName());
        // Built from the very intent DressingAct started, so the extras it put there reach
        // ChangeModelAct.
        ChangeModelAct cm = Robolectric.buildActivity(ChangeModelAct.class, started).setup().get();
        Host.settle(50);
        return cm;
    }

    /** ChangeModelAct's page pictures by position. */
    private static ImageView[] pages(ChangeModelAct cm) {
        List<Fragment> fragments = cm.getSupportFragmentManager().getFragments();
        ImageView[] pages = new ImageView[fragments.size()];
        for (Fragment f : fragments) {
            // Pages are stored by their position argument, not in manager order, so pages[i] is
            // page i whatever order the fragments were added.
            pages[f.getArguments().getInt("position")] = f.getView().findViewById(R.id.clothes);
        }
        return pages;
    }

    @Test
    public void changeModelPagesOneComposedPictureEachAndKeepsTheChoice() throws Exception {
        DressingAct d = open(2);
        View modelSet = d.findViewById(R.id.box_model_set);

        // Close: the model shown before comes back.
        ChangeModelAct cm = changeModel(d);
        ImageView[] pages = pages(cm);
        assertEquals(2, pages.length);
        // Page 1 must show model B alone, so each page carries one composed picture of its own
        // model.
        assertTrue(has(bitmap(pages[1]), MODEL_B) && !has(bitmap(pages[1]), MODEL_A));
        tap(cm, R.id.btnClose);
        shows(cm.getWindow().getDecorView(), 0); // the closing screen still draws
        result(d, cm);
        // The model area is checked repeatedly until model A is drawn back and model B is gone,
        // since closing returns no choice.
        Host.until(() -> shows(modelSet, MODEL_A) && !shows(modelSet, MODEL_B));
        assertEquals(View.GONE, vis(d, R.id.box_loading));

        // A page tap puts that model on, and the outfit keeps it.
        cm = changeModel(d);
        pages(cm)[1].performClick();
        result(d, cm);
        Host.until(() -> shows(modelSet, MODEL_B) && !shows(modelSet, MODEL_A));
        // The tapped page index becomes modelPos, and the first combination entry takes that
        // model's Pic2 picture and its SN.
        assertEquals(1, DressingAct.modelPos);
        assertEquals(mModel.get(1).getString("Pic2"), mCombinationObject.get(0).model);
        assertEquals(mModel.get(1).getString("SN"), mCombinationObject.get(0).SN);

        // Back: the chosen model stays.
        cm = changeModel(d);
        back(cm);
        shows(cm.getWindow().getDecorView(), 0);
        result(d, cm);
        Host.until(() -> shows(modelSet, MODEL_B) && vis(d, R.id.box_loading) == View.GONE);
    }

    @Test
    public void aModelThatCouldNotBeStoredIsLeftOutOfTheChoice() throws Exception {
        // The phone cannot write model B's body picture: a folder holds its place.
        assertTrue(new File(app.getDir("Images", 0), "24010001102M02-2.png").mkdirs());
        // The folder in place of the png makes that write fail, so only one model is pre-read and
        // the picker offers a single page.
        DressingAct d = open(1);
        ChangeModelAct cm = changeModel(d);
        assertEquals(1, pages(cm).length);
        pages(cm)[0].performClick();
        result(d, cm);
        // The one remaining page is model A, so the outfit keeps model A's SN.
        assertEquals(mModel.get(0).getString("SN"), mCombinationObject.get(0).SN);
    }

    @Test
    public void materialListSetsTheBackgroundSaveKeepsItCloseRestores() {
        DressingAct d = open(2);
        View bg = d.findViewById(R.id.image_bg);
        AdapterView<?> list = d.findViewById(R.id.material_HorizontalListView);

        // A new install: the storage permission is asked first.
        tap(d, R.id.btn_change_bg);
        assertEquals(View.GONE, vis(d, R.id.box_frame));
        // The frame box stays hidden until the grant comes back with the request code DressingAct
        // asked with.
        grant(d, Manifest.permission.READ_EXTERNAL_STORAGE, 666);
        assertEquals(View.VISIBLE, vis(d, R.id.box_frame));
        tap(d, R.id.btn_material_library);
        // Three materials are expected, and the third row's picture must be loaded before
        // clicking, so the rows are fully bound.
        Host.until(() -> list.getChildCount() == 3 && list.isShown()
                && ((ImageView) list.getChildAt(2).findViewById(R.id.image_bg)).getDrawable() != null);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Host.until(() -> shows(bg, BEACH_BG));
        // Close drops the beach preview and puts back the grey background shown when the frame
        // opened.
        tap(d, R.id.btn_close_bg);
        assertEquals(View.GONE, vis(d, R.id.box_frame));
        assertTrue(shows(bg, GREY_BG) && !shows(bg, BEACH_BG));

        // Again: the restored background is captured anew; a material is chosen and saved.
        tap(d, R.id.btn_change_bg);
        tap(d, R.id.btn_material_library);
        Host.until(() -> list.getChildCount() == 3 && list.isShown());
        list.performItemClick(list.getChildAt(2), 2, 0);
        Host.until(() -> shows(bg, GRASS_BG));
        // Save keeps the grass preview as the background after the frame closes; the longer settle
        // checks that nothing reverts it.
        tap(d, R.id.btn_save_bg);
        assertEquals(View.GONE, vis(d, R.id.box_frame));
        Host.settle(200);
        assertTrue(shows(bg, GRASS_BG));
    }

    /** Robolectric's camera, handing over a JPEG as a phone's does: later, on the main thread. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The bytes are made before posting, and the posted callback runs only when the main
            // looper runs, after takePicture has returned; the shutter and raw callbacks are never
            // called.
            byte[] photo = jpeg(PHOTO);
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(photo, real));
        }
    }

    /** The phone's part: the SurfaceView's surface exists while it is shown. */
    private void surface(DressingAct d) {
        SurfaceView view = d.findViewById(R.id.surface);
        SurfaceHolder h = view.getHolder();
        // The fake holder sends nothing by itself, so each registered callback is told created and
        // changed when the view becomes shown, or destroyed when it becomes hidden; with no change
        // in visibility nothing is sent.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (view.isShown() && !surfaceUp) {
                c.surfaceCreated(h);
                c.surfaceChanged(h, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            } else if (!view.isShown() && surfaceUp) {
                c.surfaceDestroyed(h);
            }
        }
        surfaceUp = view.isShown();
    }

    @Test
    @Config(shadows = PhoneCamera.class)
    public void myPictureAndTheCameraSetTheBackground() throws IOException {
        // Both permissions are granted before opening, so the gallery pick and the camera start
        // without a request round.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DressingAct d = open(2);
        View bg = d.findViewById(R.id.image_bg);
        tap(d, R.id.btn_change_bg);

        // My picture: the gallery's choice becomes the background.
        tap(d, R.id.btn_my_picture);
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = external.resolve("picked.jpg").toFile();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(PICKED));
        }
        // A file Uri to a real JPEG, so the background is decoded from actual bytes of the picked
        // colour.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(shows(bg, PICKED));

        // Take photo: preview, flash, switch, shutter.
        tap(d, R.id.btn_take_photo);
        assertEquals(View.VISIBLE, vis(d, R.id.box_take));
        // The preview only starts once the surface is reported created, so surface must follow the
        // tap that shows the take box.
        surface(d);
        assertTrue(shadowOf(DressingAct.camera).isPreviewing());
        tap(d, R.id.btn_take_photo); // the tab again: the flash stays as its icon shows
        assertEquals("off", DressingAct.camera.getParameters().getFlashMode());
        tap(d, R.id.img_forbid);
        assertEquals("on", DressingAct.camera.getParameters().getFlashMode());
        tap(d, R.id.img_forbid);
        assertEquals("off", DressingAct.camera.getParameters().getFlashMode());
        // After switching cameras the flash icon only shows a toast instead of changing the mode;
        // switching back must leave the preview running.
        tap(d, R.id.btn_switch_camera);
        tap(d, R.id.img_forbid);
        assertEquals("前鏡頭無法使用閃光燈", ShadowToast.getTextOfLatestToast());
        tap(d, R.id.btn_switch_camera);
        assertTrue(shadowOf(DressingAct.camera).isPreviewing());

        tap(d, R.id.btn_do_take);
        // The photo callback arrives through the posted message; the settle lets it run, then
        // surface reports any change in the view's visibility.
        Host.settle(50);
        surface(d);
        assertFalse(d.dialog.isShowing());
        assertTrue(shows(bg, PHOTO));
        // Exactly one photo file is written under Pictures, and it decodes to the photo colour.
        File[] saved = external.resolve("Pictures").toFile().listFiles();
        assertEquals(1, saved.length);
        assertTrue(has(BitmapFactory.decodeFile(saved[0].getPath()), PHOTO));
        tap(d, R.id.btn_save_bg);
        assertEquals(View.GONE, vis(d, R.id.box_frame));
        assertTrue(shows(bg, PHOTO));
    }

    @Test
    public void shareWritesTheComposedPictureAndSharesItWithTheChosenApp() throws IOException {
        DressingAct d = open(2);
        tap(d, R.id.btn_more);
        tap(d, R.id.box_share);
        // ShareAct opens only after the write grant with the request code DressingAct asked with.
        grant(d, Manifest.permission.WRITE_EXTERNAL_STORAGE, 444);
        ShareAct share = Host.next(d, ShareAct.class);

        // Line is not installed: its toast, and the panel stays.
        tap(share, R.id.btnLine);
        // The app is looked up by package before anything is shared; with it missing, a toast
        // shows and the panel stays open.
        assertEquals(share.getString(R.string.not_install_line), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering a package of that name with the package manager is enough for the lookup to
        // succeed.
        shadowOf(app.getPackageManager()).installPackage(line); // the user installs Line
        tap(share, R.id.btnLine);
        result(d, share);
        // The started intent is a chooser; the send intent inside it is addressed to the installed
        // package.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // in the chooser
        assertEquals("jp.naver.line.android", send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selsaria.heng.mith3.fileprovider", uri.getAuthority());
        // The picture is shared through the app's FileProvider authority, and reading it back
        // through the ContentResolver yields the composed background and model.
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri));
        assertTrue(has(sent, GREY_BG) && has(sent, MODEL_A));

        // Back in the panel shares nothing.
        shadowOf(d).clearNextStartedActivities();
        tap(d, R.id.box_share);
        share = Host.next(d, ShareAct.class);
        back(share);
        result(d, share);
        assertNull(shadowOf(d).getNextStartedActivity());

        // A picture folder that takes no files (read-only storage): the chooser opens without a picture.
        File pictures = external.resolve("Pictures").toFile();
        assertTrue(pictures.renameTo(external.resolve("Pictures.old").toFile()));
        // Pictures is moved aside and replaced by a link to /proc, where new files cannot be
        // created, so writing the picture fails.
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        tap(d, R.id.box_share);
        share = Host.next(d, ShareAct.class);
        tap(share, R.id.btnLine);
        result(d, share);
        send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser still opens when the write fails, only without a stream extra.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void historyDrawerListsClickedGoodsAndARowPutsThemOn() {
        AppUtils.setSP(app, "volunteers_id", "1001");
        DressingAct d = open(2);
        tap(d, R.id.img_model); // the apparel panel, tops first
        RecyclerView grid = d.findViewById(R.id.recycler_view);
        // The tops grid holds three goods.
        Host.until(() -> grid.getChildCount() == 3);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // 102, pink
        // Each click puts the goods on as combination entry 1 and adds one entry to mClickGoods;
        // waiting for the count keeps the two clicks recorded in order.
        Host.until(() -> "102".equals(mCombinationObject.get(1).GoodsId) && d.mClickGoods.size() == 1);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // 101, white
        Host.until(() -> "101".equals(mCombinationObject.get(1).GoodsId) && d.mClickGoods.size() == 2);

        tap(d, R.id.btn_history);
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        // The drawer slides in by animation, so frames drives it until fully open.
        frames(d, () -> drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView rows = d.findViewById(R.id.recycler_view_history);
        // Two rows, one per clicked goods; waiting for row 1's catalog picture makes sure the rows
        // are bound before clicking.
        Host.until(() -> rows.getChildCount() == 2
                && ((ImageView) rows.getChildAt(1).findViewById(R.id.catalog)).getDrawable() != null);

        // Row 1 is goods 102, the first clicked, so the history lists the newest click first.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // 102
        View modelSet = d.findViewById(R.id.box_model_set);
        Host.until(() -> "102".equals(mCombinationObject.get(1).GoodsId)
                && shows(modelSet, PINK_TOP) && !shows(modelSet, WHITE_TOP));
        // Choosing a row also closes the drawer; frames runs until it is not visible at all.
        frames(d, () -> !drawer.isDrawerVisible(Gravity.RIGHT));
    }

    @Test
    public void menuBoxesOpenTheirScreensAndBackFinishes() {
        DressingAct d = open(2);
        tap(d, R.id.btn_more);
        tap(d, R.id.box_message);
        // Without a stored uid the message box leads to LoginAct; once uid is set it opens
        // MessageCenterAct.
        assertEquals(LoginAct.class.getName(), started(d));
        AppUtils.setSP(d, "uid", "local-user"); // signed in
        tap(d, R.id.box_message);
        assertEquals(MessageCenterAct.class.getName(), started(d));
        tap(d, R.id.btn_m);
        tap(d, R.id.box_store);
        assertEquals(StoreListAct.class.getName(), started(d));

        // Shopping: nothing chosen, a chosen goods' link, goods without a link.
        tap(d, R.id.box_shopping);
        // With no goods selected, shopping only shows a toast asking for one.
        assertEquals(d.getString(R.string.str_please_choose_goods), ShadowToast.getTextOfLatestToast());
        ListView worn = d.findViewById(R.id.listView); // the worn list
        // Selecting the top's row loads that goods' details into mGetGoodsOne; shopping waits
        // until LinkUrl is present.
        worn.getChildAt(1).findViewById(R.id.type_box).performClick(); // TOP 101
        Host.until(() -> DressingAct.mGetGoodsOne.containsKey("LinkUrl"));
        shadowOf(d).clearNextStartedActivities();
        tap(d, R.id.box_shopping);
        Intent link = shadowOf(d).getNextStartedActivity();
        // The goods' LinkUrl becomes the intent data, and the intent is bound to one browser
        // package.
        assertEquals("https://shop.example/goods/101", link.getDataString());
        assertEquals("com.android.chrome", link.getPackage());

        tap(d, R.id.img_model);
        d.moveTab(6); // the scarves tab
        RecyclerView grid = d.findViewById(R.id.recycler_view);
        Host.until(() -> grid.getChildCount() == 1);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(d, R.id.img_model);
        // The worn list grows to five rows once the scarf is put on.
        Host.until(() -> worn.getChildCount() == 5);
        worn.getChildAt(4).findViewById(R.id.type_box).performClick(); // scarf 701
        Host.until(() -> "701".equals(String.valueOf(DressingAct.mGetGoodsOne.get("GoodsId"))));
        shadowOf(d).clearNextStartedActivities();
        tap(d, R.id.box_shopping);
        // Goods without a link show a toast and start nothing.
        assertEquals("目前無商品連結", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        back(d);
        // Back on the dressing room itself finishes it.
        assertTrue(d.isFinishing());
    }
}
