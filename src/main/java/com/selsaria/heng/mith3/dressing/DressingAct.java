package com.selsaria.heng.mith3.dressing;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.BgHrListAdapter;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearImageView;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.HorizontalListView;
import com.selsaria.heng.mith3.utils.SimpleUtil;
import com.pixplicity.multiviewpager.MultiViewPager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import com.selsaria.heng.mith3.login.LoginAct;
import com.selsaria.heng.mith3.model.ChangeModelAct;
import java.io.FileInputStream;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import com.selsaria.heng.mith3.stores.StoreListAct;
import com.selsaria.heng.mith3.utils.RemoteClient;
import java.io.ByteArrayOutputStream;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.AdapterView;
import org.json.JSONArray;
import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.bumptech.glide.Glide;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Context;
import android.view.LayoutInflater;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

public class DressingAct extends AppCompatActivity implements SurfaceHolder.Callback, ClearListAdapter.Callback {

    /**
     * Request code for ChangeModelAct. Its result carries the chosen model index in the "msg"
     * extra, and -1 means the current model is kept.
     */
    public static final int PICK_MODEL = 300;
    /**
     * Request code for the gallery pick started by pickPhoto. onActivityResult acts on it only
     * when the result is RESULT_OK.
     */
    private static final int PICK_PHOTO = 200;
    /**
     * Request code for ShareAct. Its result extra "share_do" picks the share target, and -1 means
     * nothing is shared.
     */
    private final int ACTIVITY_RESULT_SHARE = 400;
    /**
     * Detail record of the product last fetched by goodsOne. Because it is static it outlives any
     * single instance, so onCreate clears it. goodsOne also clears it before each request, so the
     * shopping button never reads the link of an older product while a new one is loading.
     */
    public static Map<String, Object> mGetGoodsOne = new HashMap<>();
    /**
     * Holds the selected garment's type mapped to the row it had when the user selected it. click
     * clears the map before every put, so the map never holds more than one entry.
     */
    public static HashMap<WearType, Integer> clickType = new HashMap<>();
    /**
     * The key of the single clickType entry, or null when nothing is selected. It is kept in step
     * with clickType wherever either one is changed.
     */
    public static WearType clickWearType = null;
    /**
     * One column, so both the catalog grid and the history grid behave as plain vertical lists.
     */
    private static final int NUM_COLUMNS = 1;
    String TAG = "DressingAct";
    /**
     * Request code used by createSendFile. When this grant arrives, onRequestPermissionsResult
     * builds the composite again, writes it, and has the media scanner index it.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    /**
     * Request code for the camera permission. Its grant result opens the camera view the same way
     * btnTakePhoto does.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 888;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Flash state for the back camera. The shutter callback resets it to false, so each new camera
     * session starts with the flash off.
     */
    boolean openFlash = false;
    //拍照完成後，存檔並將照片設為背景
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Null data means no JPEG was delivered, and then the view is left unchanged.
            if (data != null) {
                // A photo that cannot be stored changes nothing either.
                File pictureFile = null;
                try {
                    // createImageFile also sets mCurrentPath to this file as a side effect.
                    pictureFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // try-with-resources closes the stream even when the write throws. Each failure
                // returns before the picture is decoded.
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(data);
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                    return;
                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                    return;
                }
                // Parsing a plain filesystem path gives a Uri whose getPath() returns that same
                // path, so the decoder receives the file just written.
                Uri imageUri = Uri.parse(pictureFile.toString());
                // Decoding is subsampled toward 540 by 960, so the full-resolution JPEG is never
                // held in memory as a bitmap.
                Bitmap image = SimpleUtil.decodeSampledBitmapFromFile(DressingAct.this, imageUri.getPath(), 540, 960);
                Matrix matrix = new Matrix();
                // cameraId 0 is the back camera. Its frames come out sideways, and a 90° turn
                // makes them upright, matching the preview's setDisplayOrientation(90).
                if (cameraId == 0) {
                    matrix.postRotate(90);
                } else {
                    //前鏡頭需翻轉
                    matrix.postScale(1, -1, width / 2, height / 2);
                    matrix.postRotate(270);
                }
                // takePicBmp keeps the rotated bitmap. The background-frame buttons later drop
                // this reference; the ImageView keeps its own.
                takePicBmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                imgBackground.setImageBitmap(takePicBmp);
                // Switches the frame from live preview to review: the preview is hidden, and the
                // save and close buttons let the user keep or discard the new background. The
                // flash control and its icon are reset.
                surfaceView.setVisibility(View.GONE);
                btnSaveBg.setVisibility(View.VISIBLE);
                btnCloseBg.setVisibility(View.VISIBLE);
                btnCloseTakePhoto.setVisibility(View.GONE);
                openFlash = false;
                imgForbid.setImageResource(R.mipmap.forbid);
                imgForbid.setVisibility(View.GONE);
                // Closes the progress dialog that btnDoTake opened when it triggered the capture.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };
    /**
     * Static and shared with the SurfaceHolder callbacks. surfaceCreated opens it,
     * surfaceDestroyed releases it and sets it to null, so code outside those callbacks must
     * null-check before use.
     */
    static Camera camera = null;
    ImageView btnM, btnZoomIn, btnCounterClockwise, btnClockwise, btnHistory,
            btnInfo, btnLove, btnDoTake, btnSwitchCamera, btnCloseTakePhoto, btnCloseBg, btnSaveBg;
    TextView btnTakePhoto, btnLibrary, btnPicture;
    TextView lineTakePhoto, lineLibrary, linePicture, txtScore;
    RelativeLayout bgFrame, boxMainMenu, boxMenu, boxMItem, boxButtonSet, boxModelSet, boxChange, boxSave,
            boxBgModelSet, boxClose, boxHistory, boxColor, boxListView, boxShare, boxMessage, boxStore,
            boxShopping, boxFlower, boxTip, boxLoading, boxTake;
    TextView boxLeftBlank, boxRightBlank;
    ImageView btnChangeModel, btnChangeBg, btnColor, btnMore, btnBackMain, btnRating, imgRatingGrade;
    private ImageView imgHair, imgScarf, imgGlasses, imgTop, imgTop4, imgBag, imgPant, imgSkirt, imgDress, imgShoes, imgCoat, imgModel;
    private ImageView imgBackground, mImgNecklace, mImgLight;
    ImageView tipImage, imgForbid, btnChange, imgArrow;
    TextView tipWord;
    GridLayoutManager mColorGridLayoutManager, mGridLayoutManager, mRecordGridLayoutManager;
    RecyclerView mColorRecyclerView, mRecyclerView, mRecordRecyclerView;
    DrawerLayout mDrawerLayout;
    LinearLayout boxUnderneath;
    RelativeLayout boxApparelSet;
    /**
     * Flags recording which popups are open, so each toggle button knows whether to show or hide.
     * clickBlank drives btnStatus: true shows the full toolbar and false hides it.
     */
    boolean openChange, openApparel, openHistory, openMItem, hasCollection, openMenu, clickBlank;

    /**
     * Scratch fields describing the garment being applied. The catalog, history and color taps
     * fill them, and the wearLogic callback reads them for actions 1 and 2 when the reply arrives,
     * so the reply uses whatever these hold at that moment.
     */
    String Pic1, Pic2, Pic3, Pic4, Pic5, Pic6, Pic_Size, code, pattern, SN, GoodsId;
    /**
     * type is the category of the pending garment. cate is the category of the catalog tab now
     * shown, and moveTab sets it together with the adapter's list.
     */
    WearType type, cate;
    ListView mClearList;
    ClearListAdapter mClearAdapter;
    /**
     * One entry per catalog category, nine in all. Its size is the pager's page count.
     */
    public static ArrayList<WearImageView> mWearALL = new ArrayList<>();
    /**
     * The worn outfit, one WearCompos per row. ClearListAdapter is given this exact list, so rows
     * added or removed here show in that list once it is notified. The list is therefore only
     * cleared, never replaced.
     */
    public static List<WearCompos> mCombinationObject = new ArrayList<>();
    /**
     * Maps each worn type to the picture variant to draw. Values 2 to 6 select Pic2 to Pic6.
     * showModelWearStatus unboxes the value for every rule-bound row, so such a row needs an entry
     * here.
     */
    static HashMap<WearType, Integer> wearMap = new HashMap<>();
    /**
     * Copy of the outfit taken before a rule-checked change. wearLogic restores it when the
     * service rejects the combination.
     */
    List<WearCompos> mTransitionObject = new ArrayList<>();
    HashMap<WearType, Integer> mTransitionWearMap = new HashMap<>();
    /**
     * Snapshots of the model area, one per cached model. They are built just before ChangeModelAct
     * is started.
     */
    public static ArrayList<Bitmap> mCombModel = new ArrayList<>();
    /**
     * Index in mModel of the model now worn. setInitialStyle sets it from the Default model, and
     * the PICK_MODEL result updates it.
     */
    public static int modelPos = 0;
    /**
     * height and width are the screen size in pixels. nWidth sizes the catalog and history cells.
     * hasRule is 1 for a pending rule-bound garment and 0 for an accessory.
     */
    int height, width, nWidth, pWidth, hasRule;
    /**
     * 0 selects the back camera and 1 the front. Only surfaceCreated reads it, so a change takes
     * effect the next time the surface is created.
     */
    int cameraId = 0;
    /**
     * Outfit passed in through the "json" extra. When it is non-empty, setInitialStyle dresses the
     * model from its goodsList instead of the Default catalog items.
     */
    JSONObject mSelectSet = new JSONObject();
    /**
     * The full catalog record of the pending garment, stored in the outfit row as its data. It is
     * also read for the tip text and color icon after a wearLogic reply.
     */
    Map<String, Object> mAllData = new HashMap<>();
    /**
     * Catalog lists, one per Pattern letter, filled by loadAllPicture. mReModel instead holds
     * local file paths of the model pictures, written by setPreReadModel.
     */
    List<JSONObject> mTop = new ArrayList<>(),
            mPant = new ArrayList<>(),
            mCoat = new ArrayList<>(),
            mSkirt = new ArrayList<>(),
            mDress = new ArrayList<>(),
            mShoes = new ArrayList<>(),
            mScarf = new ArrayList<>(),
            mGlasses = new ArrayList<>(),
            mBag = new ArrayList<>(),
            mBackground = new ArrayList<>(),
            mReModel = new ArrayList<>();
    /**
     * Model records from the catalog. The list is static, so onCreate clears it before the new
     * load adds to it.
     */
    public static List<JSONObject> mModel = new ArrayList<>();
    /**
     * overlayBitmap is the last composite built for sharing. takePicBmp is the last camera
     * picture. takeSaveBg is a copy of the background taken when the background frame opens, kept
     * so it can be restored.
     */
    Bitmap overlayBitmap, takePicBmp, takeSaveBg;
    /**
     * Composite of background and model area, left in a static field for ZoomAct to read.
     */
    public static Bitmap zoomBitmap;
    ProgressDialog dialog;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    ColorRecycleViewAdapter mColorRecycleViewAdapter;
    BgHrListAdapter mBgHrListAdapter;
    String mCurrentPath;
    HorizontalListView materialHorizontalListView;
    RecordRecycleViewAdapter mRecordRecycleViewAdapter;
    MultiViewPager pager;
    /**
     * Click-history records shown in the right drawer. Both ListGoodsClick and goodsClick replace
     * it with the list from the server.
     */
    List<Map<String, Object>> mClickGoods = new ArrayList<>();

    /**
     * Only flipped by the rotate buttons.
     */
    boolean whetherPositive;

    /**
     * Copy of the current background, taken before ChangeModelAct starts.
     */
    public static Bitmap changeModelBackground;

    /**
     * The file last written by createSendFile, or null when no file could be written.
     */
    File mSaveImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes every StrictMode thread check for the UI thread, so disk and network work done
        // on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.dressing);

        // Catalog picture size forwarded to the list request. Without this extra it stays null and
        // is sent as null.
        if (getIntent() != null && getIntent().hasExtra("Pic_Size")) {
            Pic_Size = getIntent().getStringExtra("Pic_Size");
        }
        // Malformed JSON is only logged. mSelectSet then stays empty, and setInitialStyle falls
        // back to the Default garments.
        if (getIntent() != null && getIntent().hasExtra("json")) {
            String json = getIntent().getStringExtra("json");
            try {
                mSelectSet = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // loadAllPicture appends to these lists, and several of them are static and survive an
        // earlier instance. Clearing them first keeps records from being listed twice.
        if (mClickGoods != null) {
            mClickGoods.clear();
        }
        mGetGoodsOne.clear();

        mTop.clear();
        mPant.clear();
        mCoat.clear();
        mSkirt.clear();
        mDress.clear();
        mShoes.clear();
        mScarf.clear();
        mGlasses.clear();
        mBag.clear();
        mBackground.clear();
        mReModel.clear();
        mModel.clear();


        // Screen metrics are read before initLayout, because it sizes the model area and places
        // the score text from height and width.
        nWidth = AppUtils.getSectionWidthByScreenWidth(this);
        pWidth = AppUtils.getQuarterWidthByScreenWidth(this);
        width = AppUtils.getScreenWidth(this);
        height = AppUtils.getScreenHeight(this);

        // Reset to the start state: no favorite, first model, all popups closed, toolbar hidden,
        // catalog on tops, and no selection.
        hasCollection = false;


        modelPos = 0;

        openMenu = false;
        openMItem = false;
        openChange = false;
        openApparel = false;
        openHistory = false;
        clickBlank = false;
        whetherPositive = true;
        cate = WearType.TOP;
        clickType.clear();
        clickWearType = null;


        // Views are bound before adapters and listeners need them, and loadAllPicture starts the
        // network load last, after every list it fills exists. The listeners below are attached
        // while that load is still running.
        initLayout();
        initAdapter();
        btnStatus();

        setModelAndApparelBoxWidth();
        setBlankWidth();
        initSurface();
        loadAllPicture();
        //MORE按鈕的動作
        btnMoreClick();
        //評分按鈕的動作
        btnRatingClick();
        //歷史換裝表list
        btnHistoryClick();
        //換模特
        btnChangeModelClick();
        //換背景
        btnChangeBackgroundClick();
        //顯示所有按鈕
        btnShowAllButtonClick();
        //顯示服飾列表按鈕
        btnShowApparelListClick();
        //底部服飾按鈕
        btnUnderneathClick();
        //返回主畫面
        btnBackMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除app_Images內的暫存檔
                File f = new File("/data/user/0/com.selsaria.heng.mith3/app_Images/");
                File[] files = f.listFiles();
                // listFiles returns null when the directory does not exist, for example before any
                // model was cached.
                if (files != null) {
                    for (File fInDir : files) {
                        fInDir.delete();
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The history list is reloaded every time the screen comes back to the front, so clicks
        // recorded elsewhere appear.
        super.onResume();
        ListGoodsClick();
    }

    @Override
    protected void onDestroy() {
        // Deletes the cached model pictures again. After the back key or the back button this runs
        // a second time on an already empty directory, which does nothing.
        super.onDestroy();

        //清除app_Images內的暫存檔
        File f = new File("/data/user/0/com.selsaria.heng.mith3/app_Images/");
        File[] files = f.listFiles();
        if (files != null) {
            for (File fInDir : files) {
                fInDir.delete();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True tells the framework the key was consumed, and it stays true only for the back key.
        boolean bResult = true;

        //按下返回鍵時清除暫存檔並結束
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            //清除app_Images內的暫存檔
            File f = new File("/data/user/0/com.selsaria.heng.mith3/app_Images/");
            File[] files = f.listFiles();
            if (files != null) {
                for (File fInDir : files) {
                    fInDir.delete();
                }
            }

            finish();

        } else {

            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Lines the color popup up with the color button, 3/10 of the screen width from the left. For
     * example, width 1080 gives w1 = 108 × 3 = 324; a popup 400 wide gives w2 = 200 and x = 124,
     * while a popup 800 wide gives a negative result and is pinned at 0. It is called each time
     * btnColor opens the popup, after the list has been filled.
     */
    public void calculateColorMargin() {

        int w1 = width / 10 * 3;

        //等版面配置完成後才能取得boxColor的寬度
        boxColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {

                // The popup's width is known only after layout. Removing the listener in its first
                // call makes it run once per calculateColorMargin call. Otherwise it would
                // reposition on every layout pass, and one more listener would pile up with each
                // call.
                boxColor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int w2 = boxColor.getWidth() / 2;

                if (w1 - w2 > 0) {
                    boxColor.setX(w1 - w2);
                } else {
                    boxColor.setX(0);
                }
            }
        });

        ViewGroup.MarginLayoutParams lBoxColor = (ViewGroup.MarginLayoutParams) boxColor.getLayoutParams();
        // Margins scale with the screen. At height 1920 the popup sits 161 px from the bottom, and
        // the arrow is 115 px square, 96 px from the bottom, and 270 px from the left at width
        // 1080.
        lBoxColor.bottomMargin = (int) (height * 0.08405);
        boxColor.setLayoutParams(lBoxColor);

        ViewGroup.LayoutParams ib = imgArrow.getLayoutParams();
        ib.width = (int) (height * 0.06);
        ib.height = (int) (height * 0.06);
        imgArrow.setLayoutParams(ib);

        ViewGroup.MarginLayoutParams lImgArrow = (ViewGroup.MarginLayoutParams) imgArrow.getLayoutParams();
        lImgArrow.bottomMargin = (int) (height * 0.05);
        lImgArrow.leftMargin = (int) (width * 0.25);
        imgArrow.setLayoutParams(lImgArrow);

    }

    /**
     * Maps a Pattern letter to the catalog list that loadAllPicture filled for it. Any other
     * letter, including Z for backgrounds and M for models, gives null. pattern must not be null.
     */
    public List<JSONObject> whichPatternList(String pattern) {
        List<JSONObject> obj = null;
        if (pattern.equals("T")) {
            obj = mTop;
        } else if (pattern.equals("P")) {
            obj = mPant;
        } else if (pattern.equals("C")) {
            obj = mCoat;
        } else if (pattern.equals("S")) {
            obj = mSkirt;
        } else if (pattern.equals("D")) {
            obj = mDress;
        } else if (pattern.equals("X")) {
            obj = mShoes;
        } else if (pattern.equals("W")) {
            obj = mScarf;
        } else if (pattern.equals("B")) {
            obj = mBag;
        } else if (pattern.equals("G")) {
            obj = mGlasses;
        }

        return obj;
    }

    private void initSurface() {
        surfaceView = findViewById(R.id.surface);
        // This activity becomes the holder's callback, so surfaceCreated opens the camera once the
        // view's surface exists.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffers type is required for camera preview on old platform versions. Newer
        // versions set it on their own and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera. Both branches
            // turn the preview 90° for the portrait screen.
            if (cameraId == 0) {
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceHolder);
                camera.setDisplayOrientation(90);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                camera.setPreviewDisplay(surfaceHolder);
                camera.setDisplayOrientation(90);
            }

        } catch (IOException exception) {
            camera.release();
            camera = null;
        }

        Log.d(TAG, "SurfaceView is Creating!");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Called after surfaceCreated and after every size or format change, so the preview
        // restarts each time.
        camera.startPreview();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here lets surfaceCreated open the camera again later, and frees it for other
        // apps while the surface is gone.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void whetherCollection() {
        // The heart icon mirrors hasCollection. Every method that changes that flag calls this
        // right after.
        if (hasCollection) {
            btnLove.setImageResource(R.mipmap.collection);
        } else {
            btnLove.setImageResource(R.mipmap.no_collection);
        }
    }

    @Override
    public void click(View v, WearCompos c, int position, int action) {
        if (action == 0) {
            //顯示該服飾的商品資訊
            if (c.GoodsId.equals("0")) {
                Toast.makeText(this, "\u7121\u5546\u54c1\u8cc7\u8a0a", Toast.LENGTH_SHORT).show();
                mGetGoodsOne.clear();
            } else {
                goodsOne(c.GoodsId, 1);
            }
            String picColor = SimpleUtil.getString(c.data, "PicColor");
            // The literal text "null" and the empty string both count as no color image.
            if (!picColor.equals("null") && picColor.length() != 0) {
                showGlide(picColor, btnColor);
            } else {
                btnColor.setImageResource(R.mipmap.color);
            }
            // clickType is only rewritten for a different type, so tapping the selected type again
            // keeps the row stored at its first selection.
            if (!clickType.containsKey(c.type)) {
                clickType.clear();
                clickWearType = null;
                clickType.put(c.type, position);
                clickWearType = c.type;
            }
            mClearAdapter.notifyDataSetChanged();
        } else {
            //移除服飾前先備份目前的穿搭組合
            mTransitionObject.clear();
            mTransitionWearMap.clear();
            int i;
            for (i = 0; i < mCombinationObject.size(); i++) {
                WearCompos w = new WearCompos();
                w.GoodsId = mCombinationObject.get(i).GoodsId;
                w.SN = mCombinationObject.get(i).SN;
                w.type = mCombinationObject.get(i).type;
                w.Pic2 = mCombinationObject.get(i).Pic2;
                w.Pic3 = mCombinationObject.get(i).Pic3;
                w.Pic4 = mCombinationObject.get(i).Pic4;
                w.Pic5 = mCombinationObject.get(i).Pic5;
                w.Pic6 = mCombinationObject.get(i).Pic6;
                w.hasRule = mCombinationObject.get(i).hasRule;
                w.code = mCombinationObject.get(i).code;
                w.data = mCombinationObject.get(i).data;
                if (i == 0) {
                    w.model = mCombinationObject.get(i).model;
                    w.hair = mCombinationObject.get(i).hair;
                }
                mTransitionObject.add(w);
            }
            Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
            for (Map.Entry<WearType, Integer> entry : entrySet) {
                mTransitionWearMap.put(entry.getKey(), entry.getValue());
            }
            // The row is removed at once, before any reply. Even when the service later rejects
            // the rest, wearLogic removes this type again from the restored copy, so the removal
            // stands.
            mCombinationObject.remove(position);
            // Any change to the outfit means it no longer matches a stored favorite.
            cancelGoodsComboFavorite();
            if (wearMap.containsKey(c.type)) {
                wearMap.remove(c.type);
            }
            // When the removed piece was the selected one, the selection, its product details and
            // the color icon are all cleared.
            if (clickType.containsKey(c.type)) {
                clickType.clear();
                mGetGoodsOne.clear();
                clickWearType = null;
                btnColor.setImageResource(R.mipmap.color);
            }
            // Counts rule-bound garments still worn. For example, model + top + shoes gives 1.
            int num = 0;
            for (i = 0; i < mCombinationObject.size(); i++) {
                if (mCombinationObject.get(i).hasRule == 1) {
                    num++;
                }
            }
            Log.d("COUNT", String.valueOf(num));
            // Removing an accessory, or the model row, needs no rule check, so the list and layers
            // are redrawn directly.
            if (c.type != WearType.TOP && c.type != WearType.PANT && c.type != WearType.COAT && c.type != WearType.SKIRT
                    && c.type != WearType.DRESS) {
                mClearAdapter.notifyDataSetChanged();
                showModelWearStatus();
            } else if (mCombinationObject.size() > 1 && num > 0) {
                //以"+"串接剩餘服飾的組合代碼
                String q = "";
                for (i = 1; i < mCombinationObject.size(); i++) {
                    if (mCombinationObject.get(i).hasRule == 1) {
                        String ruleCode = mCombinationObject.get(i).code;
                        if (i == 1) {
                            q = ruleCode;
                        } else if (q.length() != 0) {
                            q = q + "+" + ruleCode;
                        } else {
                            q = ruleCode;
                        }
                    }
                }
                wearLogic(0, q, 0, c.type);
            } else {
                showModelWearStatus();
            }
        }
    }

    private void btnHistoryClick() {
        // The history drawer slides in from the right, and boxClose closes it again.
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxHistory.setVisibility(View.VISIBLE);
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        boxClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
    }

    /**
     * The row of the selected type. clickType holds the row it had when selected, and unboxing
     * needs an entry for clickWearType; a removal moves the rows, so the entry is looked up by type.
     */
    int selectedRow() {
        // The loop keeps the last row whose type matches. If no row matches, the row stored at
        // selection time is returned unchanged.
        int pos = clickType.get(clickWearType);
        for (int k = 0; k < mCombinationObject.size(); k++) {
            if (mCombinationObject.get(k).type == clickWearType) {
                pos = k;
            }
        }
        return pos;
    }

    private void showTourGuide() {
    }

    private void btnMoreClick() {
        // The More button toggles the menu. Each menu entry below also closes it.
        btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (openMenu) {
                    openMenu = false;
                    boxMenu.setVisibility(View.GONE);
                } else {
                    openMenu = true;
                    boxMenu.setVisibility(View.VISIBLE);
                }
            }
        });
        boxMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMenu = false;
                boxMenu.setVisibility(View.GONE);
                // Both stored login ids empty means no one is signed in, so the login screen opens
                // instead of the message center.
                if (AppUtils.getSP(DressingAct.this, "fbid").length() == 0 && AppUtils.getSP(DressingAct.this, "uid").length() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(DressingAct.this, LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(DressingAct.this, MessageCenterAct.class);
                    startActivity(intent);
                }
            }
        });
        boxShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //判斷是否開放寫入權限（分享前先存檔）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ActivityCompat.checkSelfPermission(DressingAct.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DressingAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                AppUtils.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SHARE);
                    } else {
                        Intent intentShare = new Intent(DressingAct.this, ShareAct.class);
                        startActivityForResult(intentShare, ACTIVITY_RESULT_SHARE);
                        openMenu = false;
                        boxMenu.setVisibility(View.GONE);
                    }
                } else {
                    Intent intentShare = new Intent(DressingAct.this, ShareAct.class);
                    startActivityForResult(intentShare, ACTIVITY_RESULT_SHARE);
                    openMenu = false;
                    boxMenu.setVisibility(View.GONE);
                }
            }
        });
        boxSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scaled copy is 351 by 625, about 0.562 wide per unit of height, close to the
                // 1080:1920 ratio of the model area.
                Bitmap bmp = Bitmap.createScaledBitmap
                        (takeScreenshot(findViewById(R.id.box_bg_model_set)), 351, 625, true);
                String imageBase64 = getStringImage(bmp);
                // The picture is sent as Base64 text together with the garment numbers. On success
                // insertGoodsComboFavorite marks the outfit as collected.
                insertGoodsComboFavorite(imageBase64);
            }
        });
        boxMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMenu = false;
                boxMenu.setVisibility(View.GONE);
            }
        });
    }

    private void btnRatingClick() {
        btnRating.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // More than one row means at least one garment besides the model is worn.
                if (mCombinationObject.size() > 1) {
                    /*Judge dress rule*/
                    boolean canRating = false;
                    // Allowed combinations are a dress alone, a top with pants, or a top with a
                    // skirt. For example, {model, top, skirt} can be rated, while {model, top,
                    // coat} gets the rule toast.
                    if(wearMap.containsKey(WearType.DRESS))
                    {
                        canRating = true;
                    }
                    else {
                        if(wearMap.containsKey(WearType.TOP) && wearMap.containsKey(WearType.PANT))
                        {
                            canRating = true;
                        }
                        else if(wearMap.containsKey(WearType.TOP) && wearMap.containsKey(WearType.SKIRT))
                        {
                            canRating = true;
                        }
                    }
                    if(canRating)
                    {
                        insertGoodsComboScore();
                    }
                    else {
                        Toast.makeText(DressingAct.this, "不符合穿搭規則無法進行評分", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DressingAct.this, "無衣服穿搭無法評分", Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgRatingGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the score before the 5-second timer set in insertGoodsComboScore
                // does.
                txtScore.setVisibility(View.GONE);
                imgRatingGrade.setVisibility(View.GONE);
                imgRatingGrade.setImageResource(0);
            }
        });
        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipImage.setVisibility(View.GONE);
            }
        });
    }

    private void btnRotateClick() {
        btnClockwise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (whetherPositive) {
                    whetherPositive = false;
                } else {
                    whetherPositive = true;
                }
            }
        });
        btnCounterClockwise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (whetherPositive) {
                    whetherPositive = false;
                } else {
                    whetherPositive = true;
                }
            }
        });
    }

    private void btnChangeModelClick() {
        boxChange.setOnClickListener(new View.OnClickListener() {
            // Tapping the popup's own area closes it.
            public void onClick(View v) {
                openChange = false;
                boxChange.setVisibility(View.GONE);
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (openChange) {
                    openChange = false;
                    boxChange.setVisibility(View.GONE);
                } else {
                    openChange = true;
                    boxChange.setVisibility(View.VISIBLE);
                }
            }
        });
        btnChangeModel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openChange = false;
                boxChange.setVisibility(View.GONE);
                // The loading box stays visible until the PICK_MODEL result hides it.
                boxLoading.setVisibility(View.VISIBLE);
                changeModelBackground = takeBgScreenshot(imgBackground);
                mCombModel.clear();
                // Each cached model is put into the model area in turn, and the area is captured
                // as a 540 by 960 preview for ChangeModelAct. The views are set and captured in
                // the same pass, and takeScreenshot redraws them, so each snapshot shows that
                // model.
                for (int i = 0; i < mReModel.size(); i++) { // 依序匹配髮型與人物
                    imgModel.setImageResource(0);
                    imgHair.setImageResource(0);
                    try {
                        String Pic1 = mReModel.get(i).getString("Pic1");
                        String Pic2 = mReModel.get(i).getString("Pic2");
                        // Pic1 is the hair layer and Pic2 the body. Both are local files written
                        // by setPreReadModel, read with try-with-resources so they are closed.
                        try (FileInputStream hairIn = new FileInputStream(Pic1);
                             FileInputStream modelIn = new FileInputStream(Pic2)) {
                            Bitmap bmpHair = BitmapFactory.decodeStream(hairIn);
                            Bitmap bmpModel = BitmapFactory.decodeStream(modelIn);
                            imgHair.setImageBitmap(bmpHair);
                            imgModel.setImageBitmap(bmpModel);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // When a file cannot be read, the snapshot is still taken with whatever the
                    // views show, so mCombModel keeps one entry per mReModel entry.
                    mCombModel.add(Bitmap.createScaledBitmap
                            (takeScreenshot(findViewById(R.id.box_model_set)), 540, 960, true));
                    // ChangeModelAct starts only after the last snapshot. With an empty mReModel
                    // nothing is started and the loading box stays.
                    if (i == (mReModel.size() - 1)) {
                        Intent intent = new Intent();
                        intent.setClass(DressingAct.this, ChangeModelAct.class);
                        startActivityForResult(intent, PICK_MODEL);
                    }
                }
            }
        });
    }

    private void btnChangeBackgroundClick() {
        btnChangeBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From API 23 the read grant is needed before the frame opens. The grant result
                // reruns these same steps under MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_II.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ActivityCompat.checkSelfPermission
                            (DressingAct.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DressingAct.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_II);
                    } else {
                        boxChange.setVisibility(View.GONE);
                        // Dropping the old references before a new capture means the close button
                        // can only restore the copy taken now.
                        if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                            takeSaveBg = null;
                        }
                        if (takePicBmp != null && !takePicBmp.isRecycled()) {
                            takePicBmp = null;
                        }
                        // A copy of the background as shown now, so btnCloseBg can put it back if
                        // the user discards the edit.
                        takeSaveBg = takeBgScreenshot(imgBackground);
                        openChange = false;
                        // Outfit controls and list are hidden while the background frame covers
                        // the screen.
                        boxButtonSet.setVisibility(View.GONE);
                        mClearList.setVisibility(View.GONE);
                        bgFrame.setVisibility(View.VISIBLE);
                    }
                } else {
                    boxChange.setVisibility(View.GONE);
                    if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                        takeSaveBg = null;
                    }
                    if (takePicBmp != null && !takePicBmp.isRecycled()) {
                        takePicBmp = null;
                    }
                    takeSaveBg = takeBgScreenshot(imgBackground);
                    openChange = false;
                    boxButtonSet.setVisibility(View.GONE);
                    mClearList.setVisibility(View.GONE);
                    bgFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        // Swallows clicks so they do not reach the views behind the background frame
        bgFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        btnPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the "my pictures" tab: its label turns red and its underline shows,
                // while the camera and material list are hidden.
                btnPicture.setTextColor(getResources().getColor(R.color.red));
                btnLibrary.setTextColor(getResources().getColor(R.color.light_black));
                btnTakePhoto.setTextColor(getResources().getColor(R.color.light_black));
                linePicture.setVisibility(View.VISIBLE);
                lineTakePhoto.setVisibility(View.GONE);
                lineLibrary.setVisibility(View.GONE);
                btnSaveBg.setVisibility(View.VISIBLE);
                btnCloseBg.setVisibility(View.VISIBLE);
                imgForbid.setVisibility(View.GONE);
                btnCloseTakePhoto.setVisibility(View.GONE);
                boxTake.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                materialHorizontalListView.setVisibility(View.GONE);
                //判断是否开放读取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ActivityCompat.checkSelfPermission(DressingAct.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DressingAct.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        pickPhoto();
                    }
                } else {
                    pickPhoto();
                }

            }
        });
        btnLibrary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnPicture.setTextColor(getResources().getColor(R.color.light_black));
                btnLibrary.setTextColor(getResources().getColor(R.color.red));
                btnTakePhoto.setTextColor(getResources().getColor(R.color.light_black));
                linePicture.setVisibility(View.GONE);
                lineTakePhoto.setVisibility(View.GONE);
                lineLibrary.setVisibility(View.VISIBLE);
                btnSaveBg.setVisibility(View.VISIBLE);
                btnCloseBg.setVisibility(View.VISIBLE);
                imgForbid.setVisibility(View.GONE);
                btnCloseTakePhoto.setVisibility(View.GONE);
                boxTake.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                // The material tab shows the background list. Tapping an entry loads its Pic2 into
                // the background.
                materialHorizontalListView.setVisibility(View.VISIBLE);

            }
        });
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityCompat checks the camera grant on every API level. On older ones granted
                // install-time permissions pass, so no SDK test is needed here.
                int permission = ActivityCompat.checkSelfPermission(DressingAct.this, Manifest.permission.CAMERA);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DressingAct.this, new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    btnPicture.setTextColor(getResources().getColor(R.color.light_black));
                    btnLibrary.setTextColor(getResources().getColor(R.color.light_black));
                    btnTakePhoto.setTextColor(getResources().getColor(R.color.red));
                    linePicture.setVisibility(View.GONE);
                    lineTakePhoto.setVisibility(View.VISIBLE);
                    lineLibrary.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                    boxTake.setVisibility(View.VISIBLE);
                    btnSaveBg.setVisibility(View.GONE);
                    btnCloseBg.setVisibility(View.GONE);
                    btnCloseTakePhoto.setVisibility(View.VISIBLE);
                    imgForbid.setVisibility(View.VISIBLE);
                    materialHorizontalListView.setVisibility(View.GONE);
                    // camera is null until surfaceCreated has run, which happens only after the
                    // surface view becomes visible. Until then focus and flash are left as they
                    // are.
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (params.getSupportedFocusModes().contains(
                                Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        // The flash follows openFlash and its icon; the front lens has none.
                        if (cameraId == 0) {
                            // The flash is set from openFlash, so a fresh view opens with it off.
                            params.setFlashMode(openFlash ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                        }
                        camera.setParameters(params);
                        camera.startPreview();
                    }
                }
            }
        });
        btnDoTake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picture arrives later in pictureCallback. Hiding boxTake and showing the
                // dialog keeps the shutter from being pressed again while a capture is pending.
                camera.takePicture(null, null, pictureCallback);
                boxTake.setVisibility(View.GONE);
                dialog = ProgressDialog.show(DressingAct.this, null, "照片擷取中", true);
                dialog.setCancelable(true);
            }
        });
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cameraId is only read in surfaceCreated, so the switch applies when the surface
                // is next created.
                surfaceView.setVisibility(View.GONE);
                if (cameraId == 0) {
                    //若前後相機點擊，初始化參數
                    cameraId = 1;
                    if (surfaceHolder != null) {
                        surfaceHolder = surfaceView.getHolder();
                    }
                    surfaceHolder.addCallback(DressingAct.this);
                    surfaceView.setVisibility(View.VISIBLE);
                    camera.startPreview();
                }
                else {
                    cameraId = 0;
                    if (surfaceHolder != null) {
                        surfaceHolder = surfaceView.getHolder();
                    }
                    surfaceHolder.addCallback(DressingAct.this);
                    surfaceView.setVisibility(View.VISIBLE);
                    camera.startPreview();
                }
            }
        });
        imgForbid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flash is only toggled for cameraId 0. It switches between OFF and ON, the modes
                // the camera view also opens with.
                if (cameraId == 0) {
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (openFlash) {
                            openFlash = false;
                            imgForbid.setImageResource(R.mipmap.forbid);
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            openFlash = true;
                            imgForbid.setImageResource(R.mipmap.flash_on);
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        camera.setParameters(params);
                    }
                } else {
                    Toast.makeText(DressingAct.this, "前鏡頭無法使用閃光燈", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Leaves the camera view and returns to the save and close buttons. Hiding the surface
        // view lets its surface be destroyed, and surfaceDestroyed then releases the camera.
        btnCloseTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                surfaceView.setVisibility(View.GONE);
                boxTake.setVisibility(View.GONE);
                btnSaveBg.setVisibility(View.VISIBLE);
                btnCloseBg.setVisibility(View.VISIBLE);
                btnCloseTakePhoto.setVisibility(View.GONE);
                imgForbid.setVisibility(View.GONE);
                materialHorizontalListView.setVisibility(View.GONE);
            }
        });
        // Keeps whatever the background shows now, including a camera or gallery picture, and
        // drops the backup copy.
        btnSaveBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgFrame.setVisibility(View.GONE);
                boxTake.setVisibility(View.GONE);
                materialHorizontalListView.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                boxButtonSet.setVisibility(View.VISIBLE);
                mClearList.setVisibility(View.VISIBLE);
                if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                    takeSaveBg = null;
                }
            }
        });
        btnCloseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgFrame.setVisibility(View.GONE);
                boxTake.setVisibility(View.GONE);
                materialHorizontalListView.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                boxButtonSet.setVisibility(View.VISIBLE);
                mClearList.setVisibility(View.VISIBLE);
                // The copy taken when the frame opened goes back into the background view. Nulling
                // the fields afterwards does not clear the view, which holds its own reference.
                imgBackground.setImageBitmap(takeSaveBg);
                if (takePicBmp != null && !takePicBmp.isRecycled()) {
                    takePicBmp = null;
                }
                if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                    takeSaveBg = null;
                }
            }
        });
    }

    private void btnShowAllButtonClick() {
        // The side strips act as tap areas. If the apparel panel is open, a tap closes it and
        // shows the full toolbar; otherwise each tap toggles the toolbar.
        boxLeftBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openApparel == true) {

                    boxApparelSet.setVisibility(View.GONE);
                    btnBackMain.setVisibility(View.VISIBLE);
                    openApparel = false;
                    clickBlank = true;
                    btnStatus();
                    //boxModel
                    boxBgModelSet.setX(0);

                } else {
                    if (clickBlank == true) {
                        clickBlank = false;
                    } else {
                        clickBlank = true;
                    }
                    btnStatus();
                }
            }
        });

        boxRightBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openApparel == true) {
                    // close
                    boxApparelSet.setVisibility(View.GONE);
                    btnBackMain.setVisibility(View.VISIBLE);
                    openApparel = false;
                    clickBlank = true;
                    btnStatus();
                    //boxModel
                    boxBgModelSet.setX(0);
                } else {
                    if (clickBlank == true) {
                        clickBlank = false;
                    } else {
                        clickBlank = true;
                    }
                    btnStatus();
                }

            }
        });

    }

    private void btnShowApparelListClick() {
        // Taps on the model, coat, top or glasses layers open or close the apparel panel. Other
        // layers have no listener.
        imgModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShowApparelAction();
            }
        });

        imgCoat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShowApparelAction();
            }
        });

        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShowApparelAction();
            }
        });

        imgGlasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShowApparelAction();
            }
        });
    }

    /**
     * Opening the panel hides the toolbar and shifts the model area right by half the panel's
     * width. Closing reverses both and shows the toolbar.
     */
    private void btnShowApparelAction() {

        if (openApparel == true) {
            // close
            boxApparelSet.setVisibility(View.GONE);
            btnBackMain.setVisibility(View.VISIBLE);
            openApparel = false;
            clickBlank = true;
            btnStatus();
            //boxModel
            boxBgModelSet.setX(0);

        } else {
            // open
            boxApparelSet.setVisibility(View.VISIBLE);
            btnBackMain.setVisibility(View.GONE);
            openApparel = true;
            clickBlank = false;
            btnStatus();
            // Half of the 35% panel width. For width 1080 the shift is 1080 × 0.35 × 0.5 = 189 px.
            boxBgModelSet.setX((float)(width * 0.35 * 0.5));
        }


    }

    private void btnUnderneathClick() {
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty clickType means no garment row has been tapped yet, so the user is
                // asked to pick one first.
                if (clickType.size() == 0) {
                    Toast.makeText(DressingAct.this, getString(R.string.str_please_choose_goods), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(DressingAct.this, ProductAct.class);
                    startActivity(intent);
                }
            }
        });

        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickType.size() == 0) {
                    Toast.makeText(DressingAct.this, getString(R.string.str_please_choose_goods), Toast.LENGTH_SHORT).show();
                } else {
                    // Relies on clickType holding an entry for clickWearType whenever the map is
                    // non-empty. The value is the row selected, and unboxing it to int needs a
                    // non-null value. A removal moves the rows, so the entry is looked up by type.
                    int pos = selectedRow();
                    Map<String, Object> map = mCombinationObject.get(pos).data;
                    // A row with an empty data map, such as one never given catalog data, does
                    // nothing.
                    if (map.size() != 0) {
                        if (SimpleUtil.getString(map, "PicColor").equals("null")) {
                            boxFlower.setVisibility(View.GONE);
                            Toast.makeText(DressingAct.this, "此款式無其他花色", Toast.LENGTH_SHORT).show();
                        } else {
                            // CsnGroup holds the color variants of the product as a list of maps.
                            // The popup is positioned after the list is filled.
                            List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("CsnGroup");
                            mColorRecycleViewAdapter.setList(list);
                            mColorRecycleViewAdapter.notifyDataSetChanged();
                            boxFlower.setVisibility(View.VISIBLE);
                            calculateColorMargin();
                        }
                    }
                }
            }
        });

        boxFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxFlower.setVisibility(View.GONE);
            }
        });

        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The background is captured first because overlay sizes the result by its bottom
                // bitmap and draws the model area on top.
                Bitmap b2 = takeScreenshot(imgBackground);
                Bitmap b1 = takeScreenshot(findViewById(R.id.box_model_set));
                zoomBitmap = overlay(b2, b1);

                Intent intent = new Intent(DressingAct.this, ZoomAct.class);
                startActivity(intent);
            }
        });

        btnLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored outfit is taken back. Storing needs at least two entries in wearMap.
                // With one or none, the toast says an outfit with no clothes cannot be collected.
                if (hasCollection) {
                    deleteGoodsComboFavorite();
                } else if (wearMap.size() > 1) {
                    Log.d("wearMap", String.valueOf(wearMap.size()));
                    new AlertDialog.Builder(DressingAct.this)
                            .setMessage(R.string.str_whether_collection)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The snapshot is taken when the user confirms, so it shows
                                    // the outfit at that moment.
                                    Bitmap bmp = takeScreenshot(findViewById(R.id.box_bg_model_set));
                                    bmp = Bitmap.createScaledBitmap(bmp, 351, 625, true); // bmp

                                    String imageBase64 = getStringImage(bmp);
                                    // Upload Image to Database
                                    insertGoodsComboFavorite(imageBase64);

                                }
                            })
                            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing with it
                                }
                            }).show();
                } else {
                    Toast.makeText(DressingAct.this, "無衣服穿搭應無法收藏", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the item menu and closes the other popups, so only one popup is open at
                // a time.
                if (openMItem == true) {
                    openMItem = false;
                    boxMItem.setVisibility(View.GONE);
                } else {
                    openMItem = true;
                    boxMItem.setVisibility(View.VISIBLE);
                }

                boxChange.setVisibility(View.GONE);
                boxMenu.setVisibility(View.GONE);
                boxFlower.setVisibility(View.GONE);
            }
        });

        boxStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DressingAct.this, StoreListAct.class);
                startActivity(intent);
                openMItem = false;
                boxMItem.setVisibility(View.GONE);

            }
        });

        boxShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickType.size() == 0) {
                    Toast.makeText(DressingAct.this, getString(R.string.str_please_choose_goods), Toast.LENGTH_SHORT).show();
                } else {
                    // mGetGoodsOne is filled by an asynchronous goodsOne call. If that reply has
                    // not arrived yet, the link reads as the text "null" and the no-link toast
                    // shows.
                    String strURL1 = SimpleUtil.getString(mGetGoodsOne, "LinkUrl");
                    if (!strURL1.equals("null")) {

                        Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL1));
                        // open the link in Chrome
                        ie.setPackage("com.android.chrome");
                        startActivity(ie);
                    } else {
                        Toast.makeText(DressingAct.this, "目前無商品連結", Toast.LENGTH_SHORT).show();
                    }
                }
                openMItem = false;
                boxMItem.setVisibility(View.GONE);
            }
        });

        boxMItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMItem = false;
                boxMItem.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the worn garments for scoring and shows the score. Each type is sent as its own SN_
     * key, and a key is sent only when it has a non-empty SN; the model is not sent. If two rows
     * share a type, the later row's SN wins.
     */
    public void insertGoodsComboScore() {

        String SN_T = null;
        String SN_P = null;
        String SN_C = null;
        String SN_S = null;
        String SN_D = null;
        String SN_X = null;
        String SN_W = null;
        String SN_B = null;
        String SN_G = null;

        for (int i = 0; i < mCombinationObject.size(); i++) {
            WearType tp = mCombinationObject.get(i).type;
            switch (tp) {
                case TOP:
                    SN_T = mCombinationObject.get(i).SN;
                    break;
                case PANT:
                    SN_P = mCombinationObject.get(i).SN;
                    break;
                case COAT:
                    SN_C = mCombinationObject.get(i).SN;
                    break;
                case SKIRT:
                    SN_S = mCombinationObject.get(i).SN;
                    break;
                case DRESS:
                    SN_D = mCombinationObject.get(i).SN;
                    break;
                case SHOES:
                    SN_X = mCombinationObject.get(i).SN;
                    break;
                case SCARF:
                    SN_W = mCombinationObject.get(i).SN;
                    break;
                case BAG:
                    SN_B = mCombinationObject.get(i).SN;
                    break;
                case GLASSES:
                    SN_G = mCombinationObject.get(i).SN;
                    break;
            }
        }

        Map<String, String> p = new HashMap<String, String>();
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));

        // The file-name parameter is always the fixed text "image".
        p.put("FileName", "image"); // 總表是圖名 要加

        if (SN_T != null && SN_T.length() > 0) {
            p.put("SN_T", SN_T);
        } if (SN_P != null && SN_P.length() > 0) {
            p.put("SN_P", SN_P);
        } if (SN_C != null && SN_C.length() > 0) {
            p.put("SN_C", SN_C);
        } if (SN_S != null && SN_S.length() > 0) {
            p.put("SN_S", SN_S);
        } if (SN_D != null && SN_D.length() > 0) {
            p.put("SN_D", SN_D);
        } if (SN_X != null && SN_X.length() > 0) {
            p.put("SN_X", SN_X);
        } if (SN_W != null && SN_W.length() > 0) {
            p.put("SN_W", SN_W);
        } if (SN_B != null && SN_B.length() > 0) {
            p.put("SN_B", SN_B);
        } if (SN_G != null && SN_G.length() > 0) {
            p.put("SN_G", SN_G);
        }

        // Closing any dialog still open first means only one progress dialog is on screen, and the
        // field refers to that one.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中...", true);
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://api.example/webapi/Insert_GoodsComboScore",
                p, new RemoteClient.RemoteCallback() {

                    @Override
                    public void success(JSONObject data) {
                        System.out.println(data);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            // Only the presence of the "Success" key is tested, not its value.
                            if (data.has("Success")) {
                                //Get the score and count
                                JSONObject item = data.getJSONObject("item");
                                String score = item.getString("Score");
                                //Open the rating box
                                clickBlank = false;
                                btnStatus();
                                txtScore.setText(score);
                                txtScore.setVisibility(View.VISIBLE);
                                imgRatingGrade.setImageResource(R.mipmap.sc);
                                imgRatingGrade.setVisibility(View.VISIBLE);
                                //Set the timer closing
                                final Handler handler = new Handler();
                                // The score hides itself after 5000 ms unless a tap on the grade
                                // image hid it sooner.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Start after the timer ended

                                        imgRatingGrade.setImageResource(0);
                                        imgRatingGrade.setVisibility(View.GONE);
                                        txtScore.setVisibility(View.GONE);
                                    }
                                }, 5000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String errorBody) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * JPEG at quality 100, then Base64. With the DEFAULT flag the text is broken into lines of 76
     * characters.
     */
    public String getStringImage(Bitmap bmp){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Local only, with no server call. Emptying the stored id means the next heart tap stores the
     * outfit again instead of deleting the old favorite.
     */
    public void cancelGoodsComboFavorite() {
        AppUtils.setSP(this, "favorite_id", "");
        hasCollection = false;
        whetherCollection();
    }

    /**
     * Stores the outfit as a favorite. The request carries the snapshot in Pic, the worn garments
     * and the model as SN_ keys, and SN_Z taken from mBackground at index modelPos. Only keys with
     * non-empty values are sent. On success the returned Id is kept under "favorite_id", and the
     * heart turns on.
     */
    public void insertGoodsComboFavorite(String Pic) {

        String SN_T = null;
        String SN_P = null;
        String SN_C = null;
        String SN_S = null;
        String SN_D = null;
        String SN_X = null;
        String SN_W = null;
        String SN_B = null;
        String SN_G = null;
        String SN_M = null;
        String SN_Z = null;

        for (int i = 0; i < mCombinationObject.size(); i++) {
            WearType tp = mCombinationObject.get(i).type;
            switch (tp) {
                case TOP:
                    SN_T = mCombinationObject.get(i).SN;
                    break;
                case PANT:
                    SN_P = mCombinationObject.get(i).SN;
                    break;
                case COAT:
                    SN_C = mCombinationObject.get(i).SN;
                    break;
                case SKIRT:
                    SN_S = mCombinationObject.get(i).SN;
                    break;
                case DRESS:
                    SN_D = mCombinationObject.get(i).SN;
                    break;
                case SHOES:
                    SN_X = mCombinationObject.get(i).SN;
                    break;
                case SCARF:
                    SN_W = mCombinationObject.get(i).SN;
                    break;
                case BAG:
                    SN_B = mCombinationObject.get(i).SN;
                    break;
                case GLASSES:
                    SN_G = mCombinationObject.get(i).SN;
                    break;
                case MODEL:
                    SN_M = mCombinationObject.get(i).SN;
                    break;
            }
        }

        // mBackground is read at modelPos. A missing SN key is only logged, and SN_Z is then left
        // out of the request.
        try {
            SN_Z = mBackground.get(modelPos).getString("SN");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> p = new HashMap<String, String>();
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));


        p.put("Pic", Pic);
        p.put("FileName", "image"); // 總表是圖名 要加

        if (SN_T != null && SN_T.length() > 0) {
            p.put("SN_T", SN_T);
        }
        if (SN_P != null && SN_P.length() > 0) {
            p.put("SN_P", SN_P);
        }
        if (SN_C != null && SN_C.length() > 0) {
            p.put("SN_C", SN_C);
        }
        if (SN_S != null && SN_S.length() > 0) {
            p.put("SN_S", SN_S);
        }
        if (SN_D != null && SN_D.length() > 0) {
            p.put("SN_D", SN_D);
        }
        if (SN_X != null && SN_X.length() > 0) {
            p.put("SN_X", SN_X);
        }
        if (SN_W != null && SN_W.length() > 0) {
            p.put("SN_W", SN_W);
        }
        if (SN_B != null && SN_B.length() > 0) {
            p.put("SN_B", SN_B);
        }
        if (SN_G != null && SN_G.length() > 0) {
            p.put("SN_G", SN_G);
        }
        if (SN_M != null && SN_M.length() > 0) {
            p.put("SN_M", SN_M);
        }
        if (SN_Z != null && SN_Z.length() > 0) {
            p.put("SN_Z", SN_Z);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中...", true);
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://api.example/webapi/Insert_GoodsComboFavorite",
                p, new RemoteClient.RemoteCallback() {

                    @Override
                    public void success(JSONObject data) {
                        System.out.println(data);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            if (data.has("Success")) {
                                //Set true for the posting
                                JSONObject  item = data.getJSONObject("item");
                                String id = item.getString("Id");
                                // The stored id is what deleteGoodsComboFavorite later sends, and
                                // cancelGoodsComboFavorite empties it.
                                AppUtils.setSP(DressingAct.this, "favorite_id", id);
                                hasCollection = true;
                                whetherCollection();
                                Toast.makeText(DressingAct.this, "已加入收藏", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void failure(String errorBody) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

    }

    /**
     * Asks the server to remove the favorite whose id was stored when it was created. No dialog is
     * opened here, but the reply closes any that is showing.
     */
    public void deleteGoodsComboFavorite() {
        // post to delete favorite
        // get favorite id
        // send API to delete
        Map<String, String> p = new HashMap<String, String>();
        p.put("FavoriteId", AppUtils.getSP(this, "favorite_id"));


        RemoteClient.post(this,
                "https://api.example/webapi/Remove_GoodsComboFavorite"
                , p, new RemoteClient.RemoteCallback() {
                    @Override
                    public void success(JSONObject data) {
                        System.out.println(data);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On success only the flag and icon change. The stored id stays until
                        // cancelGoodsComboFavorite or a new insert replaces it.
                        if (data.has("Success")) {
                            //Set false for the posting
                            hasCollection = false;
                            whetherCollection();
                          Toast.makeText(DressingAct.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(String errorBody) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });


    }

    private void setBlankWidth() {
        // 設左空白
        ViewGroup.LayoutParams left = boxLeftBlank.getLayoutParams();
        // Each strip takes a third of the screen. For width 1080 that is (int)(1080 × 0.3333) =
        // 359 px.
        left.width = (int)(width * 0.3333);
        boxLeftBlank.setLayoutParams(left);
        // 設右空白
        ViewGroup.LayoutParams right = boxRightBlank.getLayoutParams();
        right.width = (int)(width * 0.3333);
        boxRightBlank.setLayoutParams(right);
    }

    private void setModelAndApparelBoxWidth() {
        // 設中模特兒區框
        ViewGroup.LayoutParams im = boxBgModelSet.getLayoutParams();
        // The model area spans the full width. The apparel panel takes 35%, for example 378 px of
        // 1080, and starts hidden.
        im.width = width;
        boxBgModelSet.setLayoutParams(im);
        // 設右衣服分類框
        ViewGroup.LayoutParams ia = boxApparelSet.getLayoutParams();
        ia.width = (int)(width * 0.35);
        boxApparelSet.setLayoutParams(ia);
        boxApparelSet.setVisibility(View.GONE);
    }


    /**
     * pos is the pager page, in the order of mWearALL: 0 top through 8 bag. Each known page sets
     * cate and the catalog list together, and any other value only refreshes the list already
     * shown.
     */
    public void moveTab(int pos) {
        pager.setCurrentItem(pos);
        switch (pos) {
            case 0:
                cate = WearType.TOP;
                mCatalogRecycleViewAdapter.setList(mTop);
                break;
            case 1:
                cate = WearType.PANT;
                mCatalogRecycleViewAdapter.setList(mPant);
                break;
            case 2:
                cate = WearType.COAT;
                mCatalogRecycleViewAdapter.setList(mCoat);
                break;
            case 3:
                cate = WearType.SKIRT;
                mCatalogRecycleViewAdapter.setList(mSkirt);
                break;
            case 4:
                cate = WearType.DRESS;
                mCatalogRecycleViewAdapter.setList(mDress);
                break;
            case 5:
                cate = WearType.SHOES;
                mCatalogRecycleViewAdapter.setList(mShoes);
                break;
            case 6:
                cate = WearType.SCARF;
                mCatalogRecycleViewAdapter.setList(mScarf);
                break;
            case 7:
                cate = WearType.GLASSES;
                mCatalogRecycleViewAdapter.setList(mGlasses);
                break;
            case 8:
                cate = WearType.BAG;
                mCatalogRecycleViewAdapter.setList(mBag);
                break;
        }
        mCatalogRecycleViewAdapter.notifyDataSetChanged();
    }

    /*
    初始化各列表與配接器
     */
    private void initAdapter() {
        mClearList = (ListView) findViewById(R.id.listView);
        // The adapter is given the live mCombinationObject list itself, so notifyDataSetChanged is
        // enough after any change to it.
        mClearAdapter = new ClearListAdapter(this, mCombinationObject, this);
        mClearList.setDivider(null);
        mClearList.setAdapter(mClearAdapter);

        //每種服裝類別一頁
        mWearALL.clear();
        mWearALL.add(new WearImageView(WearType.TOP));
        mWearALL.add(new WearImageView(WearType.PANT));
        mWearALL.add(new WearImageView(WearType.COAT));
        mWearALL.add(new WearImageView(WearType.SKIRT));
        mWearALL.add(new WearImageView(WearType.DRESS));
        mWearALL.add(new WearImageView(WearType.SHOES));
        mWearALL.add(new WearImageView(WearType.SCARF));
        mWearALL.add(new WearImageView(WearType.GLASSES));
        mWearALL.add(new WearImageView(WearType.BAG));

        pager = (MultiViewPager) findViewById(R.id.pager);
        // One page per mWearALL entry. Each fragment comes from OptionFragment.create with its
        // index.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mWearALL.size();
            }

            @Override
            public Fragment getItem(int position) {
                return OptionFragment.create(position);
            }
        };
        pager.setAdapter(adapter);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this);
        // mTop is the same list instance loadAllPicture fills later, so the catalog shows tops
        // once its adapter is notified. This matches cate, which starts as TOP.
        mCatalogRecycleViewAdapter.setList(mTop);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);

        mRecordRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_history);
        mRecordGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecordRecyclerView.setLayoutManager(mRecordGridLayoutManager);
        mRecordRecycleViewAdapter = new RecordRecycleViewAdapter(this);
        // The initial list is replaced by the new list from each history response.
        mRecordRecycleViewAdapter.setList(mClickGoods);
        mRecordGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecordRecyclerView.setAdapter(mRecordRecycleViewAdapter);

        //背景素材
        materialHorizontalListView = (HorizontalListView) findViewById(R.id.material_HorizontalListView);
        // The adapter is given mBackground itself, and loadAllPicture notifies it after the load.
        mBgHrListAdapter = new BgHrListAdapter(this, mBackground);
        materialHorizontalListView.setAdapter(mBgHrListAdapter);
        materialHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the background view changes. The outfit and favorite state stay as they
                // are.
                JSONObject object = mBackground.get(position);
                try {
                    String Pic2 = object.getString("Pic2");
                    showGlide(Pic2, imgBackground);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mColorRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_color);
        // One row laid out horizontally, so the color swatches scroll sideways.
        mColorGridLayoutManager = new GridLayoutManager(this, 1);
        mColorRecyclerView.setLayoutManager(mColorGridLayoutManager);
        mColorRecycleViewAdapter = new ColorRecycleViewAdapter(this);
        mColorGridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mColorRecyclerView.setAdapter(mColorRecycleViewAdapter);
    }

    /*
    綁定畫面元件
     */
    private void initLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        boxLoading = (RelativeLayout) findViewById(R.id.box_loading);
        boxBgModelSet = (RelativeLayout) findViewById(R.id.box_bg_model_set);
        boxModelSet = (RelativeLayout) findViewById(R.id.box_model_set);

        //模特兒區維持 1080:1920 比例
        ViewGroup.LayoutParams paramsModelSet = boxModelSet.getLayoutParams();
        // The width is derived from the height so the area keeps 1080:1920. For example, height
        // 2340 gives 2340 × 1080 / 1920 = 1316 px. Multiplying before dividing keeps the integer
        // result exact to the pixel.
        paramsModelSet.width = height * 1080 / 1920;
        paramsModelSet.height = height;
        boxModelSet.setLayoutParams(paramsModelSet);

        imgBackground = (ImageView) findViewById(R.id.image_bg);
        imgGlasses = (ImageView) findViewById(R.id.img_glasses);
        imgModel = (ImageView) findViewById(R.id.img_model);
        imgSkirt = (ImageView) findViewById(R.id.img_skirt);
        imgDress = (ImageView) findViewById(R.id.img_dress);
        imgShoes = (ImageView) findViewById(R.id.img_shoes);
        imgScarf = (ImageView) findViewById(R.id.img_scarf);
        imgCoat = (ImageView) findViewById(R.id.img_coat);
        imgPant = (ImageView) findViewById(R.id.img_pant);
        imgBag = (ImageView) findViewById(R.id.img_bag);
        imgTop = (ImageView) findViewById(R.id.img_top);
        imgTop4 = (ImageView) findViewById(R.id.img_top_4);
        imgHair = (ImageView) findViewById(R.id.img_hair);
        boxLeftBlank = (TextView) findViewById(R.id.box_left_blank);
        boxRightBlank = (TextView) findViewById(R.id.box_right_blank);
        boxButtonSet = (RelativeLayout) findViewById(R.id.box_button_set);
        btnBackMain = (ImageView) findViewById(R.id.btn_back_main);
        boxMenu = (RelativeLayout) findViewById(R.id.box_menu);
        boxMainMenu = (RelativeLayout) findViewById(R.id.box_main_menu);
        boxMessage = (RelativeLayout) findViewById(R.id.box_message);
        boxShare = (RelativeLayout) findViewById(R.id.box_share);
        boxSave = (RelativeLayout) findViewById(R.id.box_save);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        boxTip = (RelativeLayout) findViewById(R.id.box_tip);
        tipWord = (TextView) findViewById(R.id.tip_word);
        txtScore = (TextView) findViewById(R.id.score);
        tipImage = (ImageView) findViewById(R.id.good_rating);
        btnRating = (ImageView) findViewById(R.id.btn_rating);
        imgRatingGrade = (ImageView) findViewById(R.id.img_rating_grade);
        // Absolute placement at 73% of the width and 63% of the height, for example about (788,
        // 1210) on a 1080 by 1920 screen.
        txtScore.setX((float) (width * 0.73));
        txtScore.setY((float) (height * 0.63));
        btnCounterClockwise = (ImageView) findViewById(R.id.btn_counterclockwise);
        btnClockwise = (ImageView) findViewById(R.id.btn_clockwise);
        btnHistory = (ImageView) findViewById(R.id.btn_history);
        boxHistory = (RelativeLayout) findViewById(R.id.box_history);
        boxClose = (RelativeLayout) findViewById(R.id.box_close);
        boxChange = (RelativeLayout) findViewById(R.id.box_change);
        btnChangeModel = (ImageView) findViewById(R.id.btn_change_model);
        btnChangeBg = (ImageView) findViewById(R.id.btn_change_bg);
        btnChange = (ImageView) findViewById(R.id.btn_change);
        btnZoomIn = (ImageView) findViewById(R.id.btn_zoom_in);
        boxUnderneath = (LinearLayout) findViewById(R.id.box_underneath);
        boxColor = (RelativeLayout) findViewById(R.id.box_color);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);
        btnColor = (ImageView) findViewById(R.id.btn_color);
        btnInfo = (ImageView) findViewById(R.id.btn_info);
        btnLove = (ImageView) findViewById(R.id.btn_love);
        btnM = (ImageView) findViewById(R.id.btn_m);
        boxShopping = (RelativeLayout) findViewById(R.id.box_shopping);
        boxFlower = (RelativeLayout) findViewById(R.id.box_flower);
        boxMItem = (RelativeLayout) findViewById(R.id.box_m_item);
        boxStore = (RelativeLayout) findViewById(R.id.box_store);
        boxApparelSet = (RelativeLayout) findViewById(R.id.box_apparel_set);
        boxListView = (RelativeLayout) findViewById(R.id.box_listView);
        btnCloseBg = (ImageView) findViewById(R.id.btn_close_bg);
        btnSaveBg = (ImageView) findViewById(R.id.btn_save_bg);
        btnDoTake = (ImageView) findViewById(R.id.btn_do_take);
        imgForbid = (ImageView) findViewById(R.id.img_forbid);
        btnCloseTakePhoto = (ImageView) findViewById(R.id.btn_close_take_photo);
        btnSwitchCamera = (ImageView) findViewById(R.id.btn_switch_camera);
        bgFrame = (RelativeLayout) findViewById(R.id.box_frame);
        boxTake = (RelativeLayout) findViewById(R.id.box_take);
        btnLibrary = (TextView) findViewById(R.id.btn_material_library);
        btnTakePhoto = (TextView) findViewById(R.id.btn_take_photo);
        btnPicture = (TextView) findViewById(R.id.btn_my_picture);
        lineLibrary = (TextView) findViewById(R.id.material_library_line);
        lineTakePhoto = (TextView) findViewById(R.id.take_photo_line);
        linePicture = (TextView) findViewById(R.id.my_picture_line);
    }

    /*
    商品點擊紀錄列表
     */
    public void ListGoodsClick() {
        mClickGoods.clear();
        Map<String, String> p = new HashMap<>();
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        System.out.println(p);
        Log.d("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        RemoteClient.post(this, "https://app.example/webapi/List_GoodsClick", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {

                System.out.println(data);
                if (dialog != null) dialog.dismiss();
                try {
                    if (data.has("Success")) {
                        JSONArray arr = data.getJSONArray("list");
                        mClickGoods = AppUtils.toMapList(arr);
                        mRecordRecycleViewAdapter.setList(mClickGoods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is notified even when parsing failed, so it redraws whatever list it
                // holds.
                mRecordRecycleViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /*
    新增商品點擊紀錄
     */
    public void goodsClick(String GoodsId) {
        Map<String, String> p = new HashMap<>();
        p.put("From", "android");
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        p.put("ClickType", "1");
        p.put("GoodsId", GoodsId);
        System.out.println(p);
        RemoteClient.post(this, "https://app.example/webapi/Insert_GoodsClick", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {

                System.out.println(data);
                if (dialog != null) dialog.dismiss();
                try {
                    if (data.has("Success")) {
                        JSONArray arr = data.getJSONArray("list");
                        mClickGoods = AppUtils.toMapList(arr);
                        mRecordRecycleViewAdapter.setList(mClickGoods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mRecordRecycleViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /*
    商品明細
     */
    public void goodsOne(String GoodsId, int showDetail) {
        mGetGoodsOne.clear();
        Map<String, String> p = new HashMap<>();
        p.put("Pic_Size", "Big");
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        p.put("GoodsId", GoodsId);
        System.out.println(p);
        if(showDetail == 1){
            dialog = ProgressDialog.show(this,null,"讀取中",true);
            dialog.setCancelable(true);
        }
        RemoteClient.post(this, "https://app.example/webapi/Get_GoodsOne", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {

                System.out.println(data);
                try {
                    // The map is set before PicList is read, so the link is available even if
                    // PicList is missing.
                    mGetGoodsOne = AppUtils.toMap(data);
                    if(showDetail == 1){
                        List<String> mPicture = new ArrayList<String>();
                        JSONArray arr = data.getJSONArray("PicList");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jo = arr.getJSONObject(i);
                            int type = jo.getInt("Type");
                            if (type == 1) {
                                mPicture.add(jo.getString("Pic"));
                            }
                        }
                        if(mPicture.size() > 0){
                            Intent intent = new Intent(DressingAct.this,CatalogItemDetailAct.class);
                            intent.putExtra("GoodsId",GoodsId);
                            startActivity(intent);
                        }else{
                            Toast.makeText(DressingAct.this,"無商品資訊",Toast.LENGTH_SHORT).show();
                        }
                        if (dialog != null) dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) dialog.dismiss();
                }
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /**
     * Checks the garment codes q against the wear-logic service, then applies the pending change.
     * action 0 follows a removal, 1 adds the pending garment, 2 replaces the row at pos, and 3 is
     * the initial outfit. deleteType is only given for removals.
     */
    public void wearLogic(int action, String q, final int pos, final WearType deleteType) {
        Map<String, String> p = new HashMap<>();
        p.put("q", q);
        Log.d("Remote:", q);

        RemoteClient.post(this, "http://203.0.113.10/mith/home/api/wear_logic/test", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                try {
                    Log.d("RemoteCallback:", data.toString());

                    int result = data.getInt("result");
                    // result 0 means the combination was rejected. The outfit and wearMap are
                    // rebuilt from the copy taken before the request, and only row 0 gets its
                    // model and hair back.
                    if (result == 0) {
                        mCombinationObject.clear();
                        wearMap.clear();

                        for (int i = 0; i < mTransitionObject.size(); i++) {
                            WearCompos w = new WearCompos();
                            w.GoodsId = mTransitionObject.get(i).GoodsId;
                            w.SN = mTransitionObject.get(i).SN;
                            w.type = mTransitionObject.get(i).type;
                            w.Pic2 = mTransitionObject.get(i).Pic2;
                            w.Pic3 = mTransitionObject.get(i).Pic3;
                            w.Pic4 = mTransitionObject.get(i).Pic4;
                            w.Pic5 = mTransitionObject.get(i).Pic5;
                            w.Pic6 = mTransitionObject.get(i).Pic6;
                            if (i == 0) {
                                w.model = mTransitionObject.get(i).model;
                                w.hair = mTransitionObject.get(i).hair;
                            }
                            w.hasRule = mTransitionObject.get(i).hasRule;
                            w.code = mTransitionObject.get(i).code;
                            w.data = mTransitionObject.get(i).data;
                            mCombinationObject.add(w);
                        }

                        Set<Map.Entry<WearType, Integer>> entrySet = mTransitionWearMap.entrySet();
                        for (Map.Entry<WearType, Integer> entry : entrySet) {
                            wearMap.put(entry.getKey(), entry.getValue());
                        }

                        // Only removals pass deleteType, so the removed piece stays off even when
                        // the rest is rolled back.
                        if (deleteType != null) {
                            for (int i = 0; i < mCombinationObject.size(); i++) {
                                if (mCombinationObject.get(i).type == deleteType) {
                                    mCombinationObject.remove(i);
                                }
                            }
                            if (wearMap.containsKey(deleteType)) {
                                wearMap.remove(deleteType);
                            }
                            if (clickType.containsKey(deleteType)) {
                                clickType.clear();
                                mGetGoodsOne.clear();
                                clickWearType = null;
                                btnColor.setImageResource(R.mipmap.color);
                            }
                            mClearAdapter.notifyDataSetChanged();
                        }

                        Toast.makeText(DressingAct.this, "不符合穿搭規則", Toast.LENGTH_SHORT).show();

                    } else {
                        // Any accepted change means the outfit no longer matches a stored
                        // favorite.
                        cancelGoodsComboFavorite();

                        if (action == 0) {
                            if (clickType.containsKey(deleteType)) {
                                clickType.clear();
                                mGetGoodsOne.clear();
                                clickWearType = null;
                                btnColor.setImageResource(R.mipmap.color);
                            }
                            mClearAdapter.notifyDataSetChanged();
                        } else if (action == 1) {
                            // The new row is built from the scratch fields set by the tap that
                            // started the request, starting at variant 2 until the reply sets one.
                            WearCompos w = new WearCompos();
                            w.GoodsId = GoodsId;
                            w.SN = SN;
                            w.type = type;
                            w.Pic2 = Pic2;
                            w.Pic3 = Pic3;
                            w.Pic4 = Pic4;
                            w.Pic5 = Pic5;
                            w.Pic6 = Pic6;
                            w.hasRule = hasRule;
                            w.code = code;
                            w.data = mAllData;
                            mCombinationObject.add(w);
                            wearMap.put(type, 2);
                        } else if (action == 2) {
                            // type, code and hasRule of the row are left alone. The caller already
                            // set the new code on this row before the request.
                            mCombinationObject.get(pos).setGoodsId(GoodsId);
                            mCombinationObject.get(pos).setSN(SN);
                            mCombinationObject.get(pos).setPic2(Pic2);
                            mCombinationObject.get(pos).setPic3(Pic3);
                            mCombinationObject.get(pos).setPic4(Pic4);
                            mCombinationObject.get(pos).setPic5(Pic5);
                            mCombinationObject.get(pos).setPic6(Pic6);
                            mCombinationObject.get(pos).setData(mAllData);
                        }

                        ArrayList<String> codeList = new ArrayList<>();
                        String pattern = data.getString("pattern");
                        // The reply pattern has its '+' signs removed and is cut into 4-character
                        // codes: the first character is a Pattern letter and the fourth a variant
                        // digit. For example, "T252+P214" becomes "T252" and "P214", giving TOP
                        // variant 2 and PANT variant 4. Characters past the last full group of
                        // four are ignored.
                        String rePattern = pattern.replace("+", "");
                        int num = rePattern.length() / 4;
                        for (int i = 0; i < num; i++) {
                            String deCode = rePattern.substring(4 * i, 4 * (i + 1));
                            codeList.add(deCode);
                        }

                        boolean hasTop = false;
                        boolean hasPant = false;
                        boolean hasDress = false;
                        boolean hasSkirt = false;
                        boolean hasCoat = false;

                        // Only the letters T, P, D, S and C update wearMap. Codes with other
                        // letters are skipped.
                        for (int i = 0; i < codeList.size(); i++) {
                            if (codeList.get(i).substring(0, 1).equals("T")) {
                                wearMap.put(WearType.TOP, Integer.parseInt(codeList.get(i).substring(3, 4)));
                                hasTop = true;
                            } else if (codeList.get(i).substring(0, 1).equals("P")) {
                                wearMap.put(WearType.PANT, Integer.parseInt(codeList.get(i).substring(3, 4)));
                                hasPant = true;
                            } else if (codeList.get(i).substring(0, 1).equals("D")) {
                                wearMap.put(WearType.DRESS, Integer.parseInt(codeList.get(i).substring(3, 4)));
                                hasDress = true;
                            } else if (codeList.get(i).substring(0, 1).equals("S")) {
                                wearMap.put(WearType.SKIRT, Integer.parseInt(codeList.get(i).substring(3, 4)));
                                hasSkirt = true;
                            } else if (codeList.get(i).substring(0, 1).equals("C")) {
                                wearMap.put(WearType.COAT, Integer.parseInt(codeList.get(i).substring(3, 4)));
                                hasCoat = true;
                            }
                        }

                        // Except for the initial outfit, a rule-bound type still worn but absent
                        // from the reply is taken off. For example, if top and dress are worn and
                        // the pattern lists only D, the top row and its wearMap entry are removed.
                        if (action != 3) {

                            if (!(hasTop) && wearMap.containsKey(WearType.TOP)) {
                                for (int i = 0; i < mCombinationObject.size(); i++) {
                                    if (mCombinationObject.get(i).type == WearType.TOP) {
                                        mCombinationObject.remove(i);
                                        wearMap.remove(WearType.TOP);
                                    }
                                }
                            }
                            if (!(hasPant) && wearMap.containsKey(WearType.PANT)) {
                                for (int i = 0; i < mCombinationObject.size(); i++) {
                                    if (mCombinationObject.get(i).type == WearType.PANT) {
                                        mCombinationObject.remove(i);
                                        wearMap.remove(WearType.PANT);
                                    }
                                }
                            }
                            if (!(hasDress) && wearMap.containsKey(WearType.DRESS)) {
                                for (int i = 0; i < mCombinationObject.size(); i++) {
                                    if (mCombinationObject.get(i).type == WearType.DRESS) {
                                        mCombinationObject.remove(i);
                                        wearMap.remove(WearType.DRESS);
                                    }
                                }
                            }
                            if (!(hasSkirt) && wearMap.containsKey(WearType.SKIRT)) {
                                for (int i = 0; i < mCombinationObject.size(); i++) {
                                    if (mCombinationObject.get(i).type == WearType.SKIRT) {
                                        mCombinationObject.remove(i);
                                        wearMap.remove(WearType.SKIRT);
                                    }
                                }
                            }
                            if (!(hasCoat) && wearMap.containsKey(WearType.COAT)) {
                                for (int i = 0; i < mCombinationObject.size(); i++) {
                                    if (mCombinationObject.get(i).type == WearType.COAT) {
                                        mCombinationObject.remove(i);
                                        wearMap.remove(WearType.COAT);
                                    }
                                }
                            }

                            // Tips and the color icon describe the pending garment in mAllData, so
                            // they are used only after an addition or a replacement. A tip needs
                            // both text and picture, and it hides after 2000 ms.
                            if (action != 0) {
                                String tipText = SimpleUtil.getString(mAllData, "TipText");
                                String tipPicUrl = SimpleUtil.getString(mAllData, "TipPicUrl");

                                if (!tipText.equals("null") && !tipPicUrl.equals("null")) {
                                    showGlide(tipPicUrl, tipImage);
                                    tipWord.setText(tipText);
                                    boxTip.setVisibility(View.VISIBLE);

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            boxTip.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                }

                                // The color button shows the new piece's color only when its type
                                // is the selected one.
                                if (clickType.containsKey(type)) {
                                    String picColor = SimpleUtil.getString(mAllData, "PicColor");
                                    if (picColor.equals("null")) {
                                        btnColor.setImageResource(R.mipmap.color);

                                    } else {
                                        showGlide(picColor, btnColor);
                                    }
                                }
                            }
                        }
                    }

                    // Accepted and rejected replies both end with a full redraw, which also closes
                    // the progress dialog.
                    showModelWearStatus();

                    Log.d("TotalCount", String.valueOf(mCombinationObject.size()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String errorBody) {

            }
        });

    }

    /**
     * Clears the model and hair layers, then loads them from every MODEL row.
     */
    public void showModel() {
        imgModel.setImageResource(0);
        imgHair.setImageResource(0);
        for (int i = 0; i < mCombinationObject.size(); i++) {
            if (mCombinationObject.get(i).type == WearType.MODEL) {
                String hairUrl = mCombinationObject.get(i).hair;
                showGlide(hairUrl, imgHair);
                String tUrl = mCombinationObject.get(i).model;
                showGlide(tUrl, imgModel);
            }
        }


    }

    /**
     * Repaints every garment layer from scratch. Each layer is cleared, then filled from the rows
     * by the variant in wearMap. The model layers are left to showModel.
     */
    private void showModelWearStatus() {
        mClearAdapter.notifyDataSetChanged();

        imgTop.setImageResource(0);
        imgTop4.setImageResource(0);
        imgPant.setImageResource(0);
        imgCoat.setImageResource(0);
        imgSkirt.setImageResource(0);
        imgDress.setImageResource(0);
        imgShoes.setImageResource(0);
        imgScarf.setImageResource(0);
        imgGlasses.setImageResource(0);
        imgBag.setImageResource(0);


        for (int i = 0; i < mCombinationObject.size(); i++) {
            if (mCombinationObject.get(i).type == WearType.TOP) {
                // A top at variant 2 fills two layers: Pic2 on the top layer and Pic4 on the
                // second top layer. Variants 3 to 6 fill only the first.
                int kinds = wearMap.get(WearType.TOP);
                switch (kinds) {
                    case 2: {
                        String tUrl2 = mCombinationObject.get(i).Pic2;
                        showGlide(tUrl2, imgTop);
                        String tUrl24 = mCombinationObject.get(i).Pic4;
                        showGlide(tUrl24, imgTop4);
                        break;
                    }
                    case 3: {
                        String tUrl3 = mCombinationObject.get(i).Pic3;
                        showGlide(tUrl3, imgTop);
                        break;
                    }
                    case 4: {
                        String tUrl4 = mCombinationObject.get(i).Pic4;
                        showGlide(tUrl4, imgTop);
                        break;
                    }
                    case 5: {
                        String tUrl5 = mCombinationObject.get(i).Pic5;
                        showGlide(tUrl5, imgTop);
                        break;
                    }
                    case 6: {
                        String tUrl6 = mCombinationObject.get(i).Pic6;
                        showGlide(tUrl6, imgTop);
                        break;
                    }
                }
            } else if (mCombinationObject.get(i).type == WearType.PANT) {
                int kinds = wearMap.get(WearType.PANT);
                // Pants and coats are drawn only at variant 2, skirts at 2 or 4, and dresses at 2,
                // 4 or 6. Any other value leaves that layer empty; for example, a pant at variant
                // 3 shows nothing.
                switch (kinds) {
                    case 2: {
                        String tUrl2 = mCombinationObject.get(i).Pic2;
                        showGlide(tUrl2, imgPant);
                        break;
                    }
                }
            } else if (mCombinationObject.get(i).type == WearType.COAT) {
                int kinds = wearMap.get(WearType.COAT);
                switch (kinds) {
                    case 2: {
                        String tUrl2 = mCombinationObject.get(i).Pic2;
                        showGlide(tUrl2, imgCoat);
                        break;
                    }
                }
            } else if (mCombinationObject.get(i).type == WearType.SKIRT) {
                int kinds = wearMap.get(WearType.SKIRT);
                switch (kinds) {
                    case 2: {
                        String tUrl2 = mCombinationObject.get(i).Pic2;
                        showGlide(tUrl2, imgSkirt);
                        break;
                    }
                    case 4: {
                        String tUrl4 = mCombinationObject.get(i).Pic4;
                        showGlide(tUrl4, imgSkirt);
                        break;
                    }
                }
            } else if (mCombinationObject.get(i).type == WearType.DRESS) {
                int kinds = wearMap.get(WearType.DRESS);
                switch (kinds) {
                    case 2: {
                        String tUrl2 = mCombinationObject.get(i).Pic2;
                        showGlide(tUrl2, imgDress);
                        break;
                    }
                    case 4: {
                        String tUrl4 = mCombinationObject.get(i).Pic4;
                        showGlide(tUrl4, imgDress);
                        break;
                    }
                    case 6: {
                        String tUrl6 = mCombinationObject.get(i).Pic6;
                        showGlide(tUrl6, imgDress);
                        break;
                    }
                }
            } else if (mCombinationObject.get(i).type == WearType.SHOES) {
                // Accessories always draw Pic2, whatever wearMap holds for them.
                String tUrl2 = mCombinationObject.get(i).Pic2;
                showGlide(tUrl2, imgShoes);
            } else if (mCombinationObject.get(i).type == WearType.SCARF) {
                String tUrl2 = mCombinationObject.get(i).Pic2;
                showGlide(tUrl2, imgScarf);
            } else if (mCombinationObject.get(i).type == WearType.GLASSES) {
                String tUrl2 = mCombinationObject.get(i).Pic2;
                showGlide(tUrl2, imgGlasses);
            } else if (mCombinationObject.get(i).type == WearType.BAG) {
                String tUrl2 = mCombinationObject.get(i).Pic2;
                showGlide(tUrl2, imgBag);
            }

        }

        // Most outfit changes end here, so this is where their progress dialog is closed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Draws the picture of one type into the given view, taking Pic2 to Pic6 from the variant in
     * wearMap. It does nothing when the type has no wearMap entry.
     */
    public void showModelImage(WearType wearType, ImageView imageView) {

        if (wearMap.containsKey(wearType)) {
            for (int i = 0; i < mCombinationObject.size(); i++) {
                if (mCombinationObject.get(i).type == wearType) {
                    int kinds = wearMap.get(wearType);
                    switch (kinds) {
                        case 2: {
                            String tUrl2 = mCombinationObject.get(i).Pic2;
                            showGlide(tUrl2, imageView);
                            break;
                        }
                        case 3: {
                            String tUrl3 = mCombinationObject.get(i).Pic3;
                            showGlide(tUrl3, imageView);
                            break;
                        }
                        case 4: {
                            String tUrl4 = mCombinationObject.get(i).Pic4;
                            showGlide(tUrl4, imageView);
                            break;
                        }
                        case 5: {
                            String tUrl5 = mCombinationObject.get(i).Pic5;
                            showGlide(tUrl5, imageView);
                            break;
                        }
                        case 6: {
                            String tUrl6 = mCombinationObject.get(i).Pic6;
                            showGlide(tUrl6, imageView);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one image from the background and the model-set view and writes it as a JPEG. Returns
     * null when the file cannot be written, or when the storage permission is not yet granted; the
     * request result comes back under MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, and the
     * caller has to call again after the grant.
     */
    public File createSendFile() {
        overlayBitmap = null;
        mSaveImage = null;

        // The background is the bottom layer and the model area is drawn over it, in the same
        // order btnZoomIn uses.
        Bitmap b2 = takeScreenshot(imgBackground);
        Bitmap b1 = takeScreenshot(findViewById(R.id.box_model_set));
        overlayBitmap = overlay(b2, b1);


        // The runtime permission check applies from API 23. Below that the file is written
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permission = ActivityCompat.checkSelfPermission(DressingAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        DressingAct.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
                try {
                    mSaveImage = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                try (FileOutputStream outStream = new FileOutputStream(mSaveImage)) {
                    // Quality 100 gives the least JPEG loss. The flush runs before
                    // try-with-resources closes the stream.
                    overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); //向緩沖區之中壓縮圖片
                    outStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    mSaveImage = null;
                }
            }
        } else {
            try {
                mSaveImage = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try (FileOutputStream outStream = new FileOutputStream(mSaveImage)) {
                overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); //向緩沖區之中壓縮圖片
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                mSaveImage = null;
            }
        }
        return mSaveImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share result: share_do defaults to 0 when the extra is missing, and -1 means the user
        // chose nothing.
        if (requestCode == ACTIVITY_RESULT_SHARE) {
            int do_what = data.getIntExtra("share_do", 0);
            //進行分享
            if (do_what != -1) {
                File sendImage = createSendFile();
                Uri imageUri = null;
                if (sendImage != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(DressingAct.this, "com.selsaria.heng.mith3.fileprovider", sendImage);
                    } else {
                        imageUri = Uri.fromFile(sendImage);
                    }

                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                // Each known share-target constant limits the intent to one app package. Any other
                // value leaves the chooser open to every app that accepts images.
                if (do_what == AppUtils.SHARE_IMAGE_LINE) {
                    shareIntent.setPackage("jp.naver.line.android");
                } else if (do_what == AppUtils.SHARE_IMAGE_FACEBOOK) {
                    shareIntent.setPackage("com.facebook.katana");
                } else if (do_what == AppUtils.SHARE_IMAGE_INSTAGRAM) {
                    shareIntent.setPackage("com.instagram.android");
                } else if (do_what == AppUtils.SHARE_IMAGE_WECHAT) {
                    shareIntent.setPackage("com.tencent.mm");
                }
                startActivity(Intent.createChooser(shareIntent, "分享"));
            }
        }

        if (requestCode == PICK_PHOTO
                && resultCode == Activity.RESULT_OK) {

            // The picked image's path comes from the MediaStore DATA column. Without a cursor the
            // Uri's own path is used, and without a Uri the temp file pickPhoto named as
            // EXTRA_OUTPUT is read.
            String picturePath = null;
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                } else picturePath = selectedImage.getPath();
            } else {
                try {
                    picturePath = SimpleUtil.getTempFile().getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Decoding is subsampled toward 500 by 500 before the bitmap becomes the background.
            Bitmap bmp = SimpleUtil.decodeSampledBitmapFromFile(this, picturePath, 500, 500);

            imgBackground.setImageBitmap(bmp);
            if (bmp != null && !bmp.isRecycled()) {
            }
        }


        if (requestCode == PICK_MODEL) {
            int pos = data.getIntExtra("msg", 0);
            //重繪人物
            if (pos != -1) {
                try {
                    // The displayed images come from mReModel, while the stored combination below
                    // uses mModel at the same index. The two lists must stay aligned by position.
                    String Pic1 = mReModel.get(pos).getString("Pic1");
                    String Pic2 = mReModel.get(pos).getString("Pic2");
                    Glide.with(this).load(new File(Pic1)).into(imgHair);
                    Glide.with(this).load(new File(Pic2)).into(imgModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Row 0 is taken as the model row. It stores the remote URLs and SN, which the
                    // favorite request sends as SN_M.
                    mCombinationObject.get(0).setHair(mModel.get(pos).getString("Pic1"));
                    mCombinationObject.get(0).setModel(mModel.get(pos).getString("Pic2"));
                    mCombinationObject.get(0).setSN(mModel.get(pos).getString("SN"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                modelPos = pos;
                // A new model changes the outfit, so any stored favorite state is cleared.
                cancelGoodsComboFavorite();
            } else {
                try {
                    String tUrl1 = mModel.get(modelPos).getString("Pic1");
                    showGlide(tUrl1, imgHair);

                    String tUrl = mModel.get(modelPos).getString("Pic2");
                    showGlide(tUrl, imgModel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // Hides the loading box that btnChangeModel showed before building the previews.
            boxLoading.setVisibility(View.GONE);
        }
    }

    public void pickPhoto() {
        // Opens a picker on internal media storage. EXTRA_OUTPUT names the temp file that
        // onActivityResult falls back to when no Uri comes back.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, SimpleUtil.getTempUri());//Save image to the Uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each case repeats the action that was waiting for the permission. A denial, or an empty
        // result from a cancelled request, does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // createSendFile checks the grant again and this time writes the file. On
                    // failure the save is dropped without a toast.
                    mSaveImage = createSendFile();
                    if (mSaveImage == null) {
                        break;
                    }
                    Uri imageUri = Uri.parse(mSaveImage.toString());
                    String filePath = imageUri.getPath();
                    // The scan adds the saved JPEG to the device's media index so gallery apps can
                    // show it.
                    MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    openMenu = false;
                    boxMenu.setVisibility(View.GONE);
                    Toast.makeText(this, "儲存成功", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                break;
            }
            case AppUtils.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SHARE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intentShare = new Intent(DressingAct.this, ShareAct.class);
                    startActivityForResult(intentShare, ACTIVITY_RESULT_SHARE);
                    openMenu = false;
                    boxMenu.setVisibility(View.GONE);
                }
                break;
            }
            case 555: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            case AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_II: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boxChange.setVisibility(View.GONE);
                    if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                        takeSaveBg = null;
                    }
                    if (takePicBmp != null && !takePicBmp.isRecycled()) {
                        takePicBmp = null;
                    }
                    // A copy of the current background, kept so the close button can put it back.
                    takeSaveBg = takeBgScreenshot(imgBackground);
                    openChange = false;
                    boxButtonSet.setVisibility(View.GONE);
                    mClearList.setVisibility(View.GONE);
                    bgFrame.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnPicture.setTextColor(getResources().getColor(R.color.light_black));
                    btnLibrary.setTextColor(getResources().getColor(R.color.light_black));
                    btnTakePhoto.setTextColor(getResources().getColor(R.color.red));
                    linePicture.setVisibility(View.GONE);
                    lineTakePhoto.setVisibility(View.VISIBLE);
                    lineLibrary.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                    boxTake.setVisibility(View.VISIBLE);
                    btnSaveBg.setVisibility(View.GONE);
                    btnCloseBg.setVisibility(View.GONE);
                    btnCloseTakePhoto.setVisibility(View.VISIBLE);
                    imgForbid.setVisibility(View.VISIBLE);
                    materialHorizontalListView.setVisibility(View.GONE);
                    // Same as opening the camera view directly, except that the flash mode is not
                    // set here.
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        camera.setParameters(params);
                        camera.startPreview();
                    }
                }
                break;
            }
        }

    }

    private String getSavePath() {
        // mkdirs makes the folder under external storage if it is missing, and its result is
        // ignored. The path returned ends with a slash.
        new File(Environment.getExternalStorageDirectory() + "/MithImage/").mkdirs();
        String mSavePath = Environment.getExternalStorageDirectory()
                + "/MithImage/";
        return mSavePath;
    }


    /**
     * Makes a new, uniquely named JPEG file in the public Pictures directory. createTempFile adds
     * random digits between the time prefix and ".jpg", so two files made within the same second
     * do not collide. It throws IOException when the directory is missing or cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg",        /* suffix */
                storageDir     /* directory */
        );

        // Stored with a "file:" prefix, unlike the plain path of the returned File.
        mCurrentPath = "file:" + image.getAbsolutePath();
        return image;
    }


    /**
     * Returns the view's own drawing cache. Turning the cache off and on drops the old one, so
     * getDrawingCache renders the view as it is now. The bitmap is owned by the view and rebuilt
     * on the next capture, so callers that keep it must copy it, as takeBgScreenshot does.
     */
    public Bitmap takeScreenshot(View myView) {
        // 關閉快取截圖
        myView.setDrawingCacheEnabled(false);
        // 允許當前視圖創建快取截圖
        myView.setDrawingCacheEnabled(true);
        // 獲取快取的截圖
        Bitmap myBitmap = myView.getDrawingCache(true);

        // 返回 Bitmap
        return myBitmap;

    }

    public Bitmap takeBgScreenshot(View myView) {
        // 關閉快取截圖
        myView.setDrawingCacheEnabled(false);
        // 允許當前視圖創建快取截圖
        myView.setDrawingCacheEnabled(true);
        // 返回快取截圖的複本
        return Bitmap.createBitmap(myView.getDrawingCache(true));

    }


    /**
     * The result has the size and config of the bottom bitmap. The top bitmap is drawn unscaled at
     * the top-left corner, not at its position on screen, and any part beyond the bottom's bounds
     * is cut off.
     */
    public Bitmap overlay(Bitmap downBmp, Bitmap topBmp) {
        Bitmap bmOverlay = Bitmap.createBitmap(downBmp.getWidth(), downBmp.getHeight(),
                downBmp.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(downBmp, new Matrix(), null);
        canvas.drawBitmap(topBmp, 0, 0, null);

        return bmOverlay;
    }

    /**
     * Asks the media scanner, by broadcast, to index one file.
     */
    private void sentBroadcast(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * clickBlank true shows the toolbar, the bottom buttons and the outfit list; false hides them.
     * The rotate buttons stay hidden either way. Every call also closes the menu, change, item and
     * color popups.
     */
    private void btnStatus() {
        if (clickBlank) {
            btnMore.setVisibility(View.VISIBLE);
            btnRating.setVisibility(View.VISIBLE);
            btnHistory.setVisibility(View.VISIBLE);
            btnChange.setVisibility(View.VISIBLE);
            btnBackMain.setVisibility(View.VISIBLE);
            boxUnderneath.setVisibility(View.VISIBLE);
            btnClockwise.setVisibility(View.GONE);
            btnCounterClockwise.setVisibility(View.GONE);
            btnZoomIn.setVisibility(View.VISIBLE);
            boxListView.setVisibility(View.VISIBLE);
        } else {
            btnMore.setVisibility(View.GONE);
            btnRating.setVisibility(View.GONE);
            btnHistory.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);
            btnBackMain.setVisibility(View.GONE);
            boxUnderneath.setVisibility(View.GONE);
            btnClockwise.setVisibility(View.GONE);
            btnCounterClockwise.setVisibility(View.GONE);
            btnZoomIn.setVisibility(View.GONE);
            boxListView.setVisibility(View.GONE);
        }
        openMenu = false;
        boxMenu.setVisibility(View.GONE);
        openChange = false;
        boxChange.setVisibility(View.GONE);
        openMItem = false;
        boxMItem.setVisibility(View.GONE);
        boxFlower.setVisibility(View.GONE);
    }

    /**
     * Loads the whole catalog in one request and sorts it by Pattern letter. After parsing it
     * starts caching the models, builds the first outfit and refreshes the background list. The
     * dialog shown here is normally closed by the redraw at the end of the first wearLogic reply.
     */
    public void loadAllPicture() {
        Map<String, String> p = new HashMap<>();
        p.put("Pic_Size", Pic_Size);
        p.put("Version", "1");
        p.put("CompanyId", AppUtils.CompanyId);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(p);
        RemoteClient.post(this, "https://dressing-api.example/webapi/Get_WearClothesList", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                try {
                    JSONArray arr = data.getJSONArray("list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        String pattern = jo.getString("Pattern");
                        // T, P, C, S and D records are tagged hasRule 1, meaning changes to them
                        // go through the wear-logic check. Every other kept letter gets 0.
                        if (pattern.equals("T")) {
                            jo.put("hasRule", 1);
                            mTop.add(jo);
                        } else if (pattern.equals("P")) {
                            jo.put("hasRule", 1);
                            mPant.add(jo);
                        } else if (pattern.equals("C")) {
                            jo.put("hasRule", 1);
                            mCoat.add(jo);
                        } else if (pattern.equals("S")) {
                            jo.put("hasRule", 1);
                            mSkirt.add(jo);
                        } else if (pattern.equals("D")) {
                            jo.put("hasRule", 1);
                            mDress.add(jo);
                        }
                        // This chain is separate from the one above, but the letters differ, so
                        // each record lands in at most one list. Letters that match neither chain
                        // are dropped.
                        if (pattern.equals("X")) {
                            jo.put("hasRule", 0);
                            mShoes.add(jo);
                        } else if (pattern.equals("W")) {
                            jo.put("hasRule", 0);
                            mScarf.add(jo);
                        } else if (pattern.equals("B")) {
                            jo.put("hasRule", 0);
                            mBag.add(jo);
                        } else if (pattern.equals("G")) {
                            jo.put("hasRule", 0);
                            mGlasses.add(jo);
                        } else if (pattern.equals("Z")) {
                            jo.put("hasRule", 0);
                            mBackground.add(jo);
                        } else if (pattern.equals("M")) {
                            jo.put("hasRule", 0);
                            mModel.add(jo);
                        }
                    }

                    // Every record with Default true is loaded into the background view in turn,
                    // so the last one wins. A record without the Default key throws and ends the
                    // loop.
                    for (int i =0; i<mBackground.size(); i++){
                        JSONObject bg = mBackground.get(i);
                        boolean Default = bg.getBoolean("Default");
                        if (Default){
                            String tUrl = bg.getString("Pic2");
                            showGlide(tUrl, imgBackground);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //預讀模特兒圖片的執行緒
                ModelJpg h2 = new ModelJpg();
                h2.start();

                setInitialStyle();
                mBgHrListAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Adds one catalog record as an outfit row at variant 2.
     */
    public void initClothes(JSONObject m, WearType type) {
        try {
            WearCompos w = new WearCompos();
            w.type = type;
            w.GoodsId = m.getString("GoodsId");
            w.SN = m.getString("SN");
            if (m.has("Pic2")) w.Pic2 = m.getString("Pic2");
            if (m.has("Pic3")) w.Pic3 = m.getString("Pic3");
            if (m.has("Pic4")) w.Pic4 = m.getString("Pic4");
            if (m.has("Pic5")) w.Pic5 = m.getString("Pic5");
            if (m.has("Pic6")) w.Pic6 = m.getString("Pic6");
            w.hasRule = m.getInt("hasRule");
            // The code is the three characters at indexes 11 to 13 of GoodsSN. For a 14-character
            // GoodsSN that is its last three characters; a shorter GoodsSN leaves the code unset.
            if (m.getString("GoodsSN").length() >= 14) {
                w.code = m.getString("GoodsSN").substring(11, 14);
            }
            w.data = AppUtils.toMap(m);
            mCombinationObject.add(w);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is outside the try, so the wearMap entry is made even when the row could not be
        // built.
        wearMap.put(type, 2);
    }

    /**
     * Maps a Pattern letter to a garment type in the same way as whichPatternList. Z, M and any
     * other letter give null.
     */
    public WearType whichType(String pattern) {
        WearType wearType = null;
        if (pattern.equals("T")) {
            wearType = WearType.TOP;
        } else if (pattern.equals("P")) {
            wearType = WearType.PANT;
        } else if (pattern.equals("C")) {
            wearType = WearType.COAT;
        } else if (pattern.equals("S")) {
            wearType = WearType.SKIRT;
        } else if (pattern.equals("D")) {
            wearType = WearType.DRESS;
        } else if (pattern.equals("X")) {
            wearType = WearType.SHOES;
        } else if (pattern.equals("W")) {
            wearType = WearType.SCARF;
        } else if (pattern.equals("B")) {
            wearType = WearType.BAG;
        } else if (pattern.equals("G")) {
            wearType = WearType.GLASSES;
        }
        return wearType;
    }

    /**
     * Builds the first outfit: the Default model as row 0, then either the garments of the passed
     * set or every Default item in each catalog list. When anything besides the model is worn, the
     * rule codes are checked with wearLogic action 3.
     */
    private void setInitialStyle() {
        wearMap.clear();
        mCombinationObject.clear();

        JSONObject m;
        boolean Default;
        String Pic1, Pic2;
        JSONArray arr;

        try {
            wearMap.put(WearType.MODEL, 2);
            WearCompos w = new WearCompos();
            w.type = WearType.MODEL;

            // The model row is made only for a Default model, and modelPos records its index.
            for (int i = 0; i < mModel.size(); i++) {
                m = mModel.get(i);
                Default = m.getBoolean("Default");
                if (Default) {
                    modelPos = i;
                    Pic1 = m.getString("Pic1");
                    Pic2 = m.getString("Pic2");
                    w.SN = m.getString("SN");
                    w.model = Pic2;
                    w.hair = Pic1;
                    w.hasRule = 0;
                    mCombinationObject.add(w);
                }
            }
            // A non-empty set must contain goodsList. Its items are tagged hasRule the same way
            // loadAllPicture tags catalog records.
            if (mSelectSet != null && mSelectSet.length() != 0) {
                arr = mSelectSet.getJSONArray("goodsList");

                for (int j=0; j<arr.length(); j++) {
                    JSONObject jo1 = arr.getJSONObject(j);
                    String pattern = jo1.getString("Pattern");
                    // The result is discarded. The call only confirms the key exists, since a
                    // missing GoodsId throws and ends the whole load.
                    jo1.getString("GoodsId");
                    if (pattern.equals("T") || pattern.equals("P") || pattern.equals("C") || pattern.equals("S") || pattern.equals("D")) {
                        jo1.put("hasRule", 1);
                    } else {
                        jo1.put("hasRule", 0);
                    }
                    initClothes(jo1, whichType(pattern));
                }
            } else {
                for (int j = 0; j < mTop.size(); j++) {
                    m = mTop.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.TOP);
                    }
                }

                for (int j = 0; j < mPant.size(); j++) {
                    m = mPant.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.PANT);
                    }
                }

                for (int j = 0; j < mCoat.size(); j++) {
                    m = mCoat.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.COAT);
                    }
                }

                for (int j = 0; j < mSkirt.size(); j++) {
                    m = mSkirt.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.SKIRT);
                    }
                }

                for (int j = 0; j < mDress.size(); j++) {
                    m = mDress.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.DRESS);
                    }
                }

                for (int j = 0; j < mShoes.size(); j++) {
                    m = mShoes.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.SHOES);
                    }
                }

                for (int j = 0; j < mScarf.size(); j++) {
                    m = mScarf.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.SCARF);
                    }
                }

                for (int j = 0; j < mGlasses.size(); j++) {
                    m = mGlasses.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.GLASSES);
                    }
                }

                for (int j = 0; j < mBag.size(); j++) {
                    m = mBag.get(j);
                    Default = m.getBoolean("Default");
                    if (Default) {
                        initClothes(m, WearType.BAG);
                    }
                }
            }

            System.out.print(mCombinationObject);
            Log.d("TotalCount", String.valueOf(mCombinationObject.size()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mCombinationObject.size() > 1) {
            // Rule codes are joined with '+', skipping row 0 and accessory rows. For example, rows
            // [model, top 250, shoes, pant 021] give "250+021". If row 1 is an accessory, q stays
            // empty until the first rule row, which then starts q without a '+'.
            String q = "";
            for (int i = 1; i < mCombinationObject.size(); i ++) {
                int rule = mCombinationObject.get(i).hasRule;
                if (rule == 1) {
                    String part = mCombinationObject.get(i).code;
                    if (i == 1) {
                        q = part;
                    } else {
                        if (q.length() != 0) {
                            q = q + '+' + part;
                        } else {
                            q = part;
                        }
                    }
                }
            }
            // The model is drawn before the request, so it is visible while the garments wait for
            // the reply.
            showModel();
            wearLogic(3, q, 0, null);
        }
    }

    /**
     * Runs on the ModelJpg thread. It downloads each model's Pic1 and Pic2 into the app's private
     * Images directory and adds their local paths to mReModel. An entry is added only when both
     * downloads finish, and the model picker reads these local files.
     */
    public void setPreReadModel() {
        if (mModel.size() != 0) {
            for (int i = 0; i < mModel.size(); i++) {
                try {
                    String Pic1 = mModel.get(i).getString("Pic1");
                    final File file1 = getNewFile(this, Pic1);
                    try {
                        // URL.getContent returns an InputStream for image content. It is copied to
                        // the file in 2 KB blocks until read returns -1.
                        URL url1 = new URL(Pic1);
                        InputStream input1 = (InputStream) url1.getContent();
                        OutputStream output1 = new FileOutputStream(file1);
                        byte[] buffer1 = new byte[1024 * 2];
                        int readCount1 = 0;

                        while ((readCount1 = input1.read(buffer1)) != -1) {
                            output1.write(buffer1, 0, readCount1);
                        }
                        input1.close();
                        output1.close();

                        String Pic2 = mModel.get(i).getString("Pic2");
                        final File file2 = getNewFile(this, Pic2);
                        URL url2 = new URL(Pic2);
                        InputStream input2 = (InputStream) url2.getContent();
                        OutputStream output2 = new FileOutputStream(file2);
                        byte[] buffer2 = new byte[1024 * 2];
                        int readCount2 = 0;

                        while ((readCount2 = input2.read(buffer2)) != -1) {
                            output2.write(buffer2, 0, readCount2);
                        }
                        input2.close();
                        output2.close();

                        JSONObject jo = new JSONObject();
                        jo.put("Pic1", file1.getAbsolutePath());
                        jo.put("Pic2", file2.getAbsolutePath());
                        mReModel.add(jo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter for the click-history drawer. A tap puts the clicked product on the model through
     * the same add or replace paths the catalog uses.
     */
    public class RecordRecycleViewAdapter extends RecyclerView.Adapter<RecordRecycleViewAdapter.ViewHolder> {
        Context mContext;
        List<Map<String, Object>> mList;

        public RecordRecycleViewAdapter(Context ctx) {
            mContext = ctx;
            mList = new ArrayList<>();
        }
        public void setList(List<Map<String, Object>> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public RecordRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView catalog;
            public RelativeLayout boxCatalog;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                catalog = (ImageView) itemLayoutView.findViewById(R.id.catalog);
                boxCatalog = (RelativeLayout) itemLayoutView.findViewById(R.id.box_catalog);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Map<String, Object> m = mList.get(position);
            String Pic_Middle = SimpleUtil.getString(m, "Pic_Middle");
            final String goodsSN = SimpleUtil.getString(m, "GoodsSN");
            // The character at index 11 of GoodsSN is taken as the Pattern letter, the same
            // position where the rule code begins.
            final String seePattern = goodsSN.substring(11,12);
            ViewGroup.LayoutParams par = holder.boxCatalog.getLayoutParams();
            // Square cells at 95% of the section width.
            par.width = (int)(nWidth *0.95);
            par.height = par.width;
            holder.boxCatalog.setLayoutParams(par);

            ViewGroup.LayoutParams pic = holder.catalog.getLayoutParams();
            pic.width = (int)(nWidth *0.95);
            pic.height = pic.width;
            holder.catalog.setLayoutParams(pic);

            holder.catalog.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (!Pic_Middle.equals("null") && Pic_Middle.length() > 0) {
                showGlide(Pic_Middle, holder.catalog);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    List<JSONObject> mSeeGoods = new ArrayList<>();
                    // The scratch fields are cleared first, so nothing from an earlier tap leaks
                    // into this one. If no catalog record matches, nothing further happens.
                    GoodsId = null;
                    SN = null;
                    Pic2 = null;
                    Pic3 = null;
                    Pic4 = null;
                    Pic5 = null;
                    Pic6 = null;
                    type = null;
                    hasRule = 0;
                    code = null;
                    mAllData = new HashMap<>();

                    if (seePattern.equals("T")) {
                        mSeeGoods = mTop;
                        type = WearType.TOP;
                    } else if (seePattern.equals("P")) {
                        mSeeGoods = mPant;
                        type = WearType.PANT;
                    } else if (seePattern.equals("C")) {
                        mSeeGoods = mCoat;
                        type = WearType.COAT;
                    } else if (seePattern.equals("S")) {
                        mSeeGoods = mSkirt;
                        type = WearType.SKIRT;
                    } else if (seePattern.equals("D")) {
                        mSeeGoods = mDress;
                        type = WearType.DRESS;
                    } else if (seePattern.equals("X")) {
                        mSeeGoods = mShoes;
                        type = WearType.SHOES;
                    } else if (seePattern.equals("W")) {
                        mSeeGoods = mScarf;
                        type = WearType.SCARF;
                    } else if (seePattern.equals("B")) {
                        mSeeGoods = mBag;
                        type = WearType.BAG;
                    } else if (seePattern.equals("G")) {
                        mSeeGoods = mGlasses;
                        type = WearType.GLASSES;
                    }


                    for (int j=0; j<mSeeGoods.size(); j++) {
                        JSONObject jo = mSeeGoods.get(j);
                        String sn;
                        try {
                            sn = jo.getString("SN");
                            // The history GoodsSN is compared with the catalog record's SN field.
                            if (goodsSN.equals(sn)) {
                                if (jo.has("GoodsId")) {
                                    GoodsId = jo.getString("GoodsId");
                                }

                                if (jo.has("GoodsSN")) {
                                    SN = jo.getString("SN");
                                }

                                if (jo.has("Pic2")) {
                                    Pic2 = jo.getString("Pic2");
                                }
                                if (jo.has("Pic3")) {
                                    Pic3 = jo.getString("Pic3");
                                }
                                if (jo.has("Pic4")) {
                                    Pic4 = jo.getString("Pic4");
                                }
                                if (jo.has("Pic5")) {
                                    Pic5 = jo.getString("Pic5");
                                }
                                if (jo.has("Pic6")) {
                                    Pic6 = jo.getString("Pic6");
                                }

                                hasRule = jo.getInt("hasRule");
                                if (hasRule == 1) {
                                    code = jo.getString("GoodsSN").substring(11,14);
                                }

                                mAllData = AppUtils.toMap(jo);

                                // When this type is the one selected, its product details are
                                // refreshed silently for the shopping and info buttons.
                                if(clickType != null && clickType.containsKey(type)) {
                                    goodsOne(GoodsId,0);

                                }

                                // Accessories skip the rule check: the existing row of the type is
                                // overwritten, or a row is added at variant 2.
                                if (hasRule == 0) {
                                    if (wearMap.containsKey(type)) {
                                        int pos = -1;
                                        for (int i=0; i< mCombinationObject.size(); i++) {
                                            if (mCombinationObject.get(i).type.equals(type)) {
                                                pos = i;
                                            }
                                        }
                                        if (pos != -1) {
                                            mCombinationObject.get(pos).setGoodsId(GoodsId);
                                            mCombinationObject.get(pos).setSN(SN);
                                            mCombinationObject.get(pos).setPic2(Pic2);
                                            mCombinationObject.get(pos).setPic3(Pic3);
                                            mCombinationObject.get(pos).setPic4(Pic4);
                                            mCombinationObject.get(pos).setPic5(Pic5);
                                            mCombinationObject.get(pos).setPic6(Pic6);
                                            mCombinationObject.get(pos).setCode(code);
                                            mCombinationObject.get(pos).setData(mAllData);

                                        }
                                    } else {
                                        WearCompos w = new WearCompos();
                                        w.GoodsId = GoodsId;
                                        w.SN = SN;
                                        w.type = type;
                                        w.Pic2 = Pic2;
                                        w.Pic3 = Pic3;
                                        w.Pic4 = Pic4;
                                        w.Pic5 = Pic5;
                                        w.Pic6 = Pic6;
                                        w.hasRule = hasRule;
                                        w.code = code;
                                        w.data = mAllData;
                                        mCombinationObject.add(w);
                                        wearMap.put(type, 2);
                                    }
                                    cancelGoodsComboFavorite();
                                    showModelWearStatus();
                                } else {
                                    String q ="";
                                    if (wearMap.containsKey(type)) {

                                        // The copy is taken before the new code is written, so a
                                        // rejection brings back the old code as well.
                                        if (mTransitionObject.size() != 0) {
                                            mTransitionObject.clear();
                                            mTransitionObject = new ArrayList<>();
                                        }

                                        if (mTransitionWearMap.size() != 0) {
                                            mTransitionWearMap.clear();
                                            mTransitionWearMap = new HashMap<>();
                                        }

                                        for (int k = 0; k < mCombinationObject.size(); k++) {
                                            WearCompos w = new WearCompos();
                                            w.GoodsId = mCombinationObject.get(k).GoodsId;
                                            w.SN = mCombinationObject.get(k).SN;
                                            w.type = mCombinationObject.get(k).type;
                                            w.Pic2 = mCombinationObject.get(k).Pic2;
                                            w.Pic3 = mCombinationObject.get(k).Pic3;
                                            w.Pic4 = mCombinationObject.get(k).Pic4;
                                            w.Pic5 = mCombinationObject.get(k).Pic5;
                                            w.Pic6 = mCombinationObject.get(k).Pic6;
                                            w.hasRule = mCombinationObject.get(k).hasRule;
                                            w.code = mCombinationObject.get(k).code;
                                            if (k == 0) {
                                                w.model = mCombinationObject.get(k).model;
                                                w.hair = mCombinationObject.get(k).hair;
                                            }
                                            w.data = mCombinationObject.get(k).data;
                                            mTransitionObject.add(w);
                                        }
                                        Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                                        for (Map.Entry<WearType, Integer> entry : entrySet) {
                                            mTransitionWearMap.put(entry.getKey(), entry.getValue());
                                        }

                                        int pos = -1;
                                        for (int i=0; i< mCombinationObject.size(); i++) {
                                            if (mCombinationObject.get(i).type.equals(type)) {
                                                pos = i;
                                            }
                                        }
                                        if (pos != -1) {
                                            // The replacement code goes into the row before the
                                            // request, so q carries it, and action 2 then fills
                                            // the row's pictures and data from the scratch fields.
                                            mCombinationObject.get(pos).setCode(jo.getString("GoodsSN").substring(11,14));
                                        }

                                        for (int i=1; i<mCombinationObject.size(); i++) {
                                            int rule = mCombinationObject.get(i).hasRule;
                                            if (rule == 1) {
                                                String part = mCombinationObject.get(i).code;
                                                if (i == 1) {
                                                    q = part;
                                                } else {
                                                    if (q.length() != 0) {
                                                        q = q + '+' + part;
                                                    } else {
                                                        q = part;
                                                    }
                                                }
                                            }
                                        }

                                        wearLogic(2, q, pos, null);
                                    } else {
                                        mTransitionObject.clear();
                                        mTransitionWearMap.clear();
                                        for (int k = 0; k < mCombinationObject.size(); k++) {
                                            WearCompos w = new WearCompos();
                                            w.GoodsId = mCombinationObject.get(k).GoodsId;
                                            w.SN = mCombinationObject.get(k).SN;
                                            w.type = mCombinationObject.get(k).type;

                                            w.Pic2 = mCombinationObject.get(k).Pic2;
                                            w.Pic3 = mCombinationObject.get(k).Pic3;
                                            w.Pic4 = mCombinationObject.get(k).Pic4;
                                            w.Pic5 = mCombinationObject.get(k).Pic5;
                                            w.Pic6 = mCombinationObject.get(k).Pic6;
                                            w.hasRule = mCombinationObject.get(k).hasRule;
                                            w.code = mCombinationObject.get(k).code;
                                            if (k == 0) {
                                                w.model = mCombinationObject.get(k).model;
                                                w.hair = mCombinationObject.get(k).hair;
                                            }
                                            w.data = mCombinationObject.get(k).data;
                                            mTransitionObject.add(w);
                                        }
                                        Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                                        for (Map.Entry<WearType, Integer> entry : entrySet) {
                                            mTransitionWearMap.put(entry.getKey(), entry.getValue());
                                        }
                                        // Only the model row exists, so the new code is the whole
                                        // query. For example, outfit [model, top 250] plus pant
                                        // 021 gives "250", then "250+021".
                                        if (mCombinationObject.size()-1 == 0) {
                                            q = code;
                                        } else {
                                            for (int l = 1; l<mCombinationObject.size(); l++) {
                                                int rule = mCombinationObject.get(l).hasRule;
                                                if (rule == 1) {
                                                    String part = mCombinationObject.get(l).code;
                                                    if (l == 1) {
                                                        q = part;
                                                    } else {
                                                        if (q.length() != 0) {
                                                            q = q + '+' + part;
                                                        } else {
                                                            q = part;
                                                        }
                                                    }
                                                }
                                            }

                                            if (q.length() != 0) {
                                                q = q + '+' + code;
                                            } else {
                                                q = code;
                                            }
                                        }
                                        wearLogic(1, q, 0, null);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Glide.with(this) ties the load to this activity's lifecycle. A new load into the same view
     * replaces the previous request.
     */
    public void showGlide(String url, ImageView ig) {
        Glide.with(this).load(url).into(ig);
    }

    public File getNewFile(Context ctx, String url) {
        // Only the last path segment is kept as the file name; Uri excludes the query. For
        // example, a URL ending in "/img/m01.png?v=2" gives "m01.png". Models whose URLs share a
        // name overwrite each other's file.
        String fileName = new File(Uri.parse(url).getLastPathSegment()).getName();
        File file = new File(ctx.getDir("Images", Context.MODE_PRIVATE), fileName);
        return file;
    }

    /**
     * Adapter for the catalog grid of the current tab. A tap puts that item on the model:
     * accessories directly, rule-bound garments through wearLogic.
     */
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {

        Context mContext;

        List<JSONObject> mList;

        public CatalogRecycleViewAdapter(Context context) {
            this.mContext = context;
        }

        public void setList(List<JSONObject> list)
        {
            this.mList = list;
            this.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView catalog;
            public RelativeLayout boxCatalog;
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                catalog = (ImageView)itemLayoutView.findViewById(R.id.catalog);
                boxCatalog = (RelativeLayout)itemLayoutView.findViewById(R.id.box_catalog);
            }
        }

        @Override
        public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder ;
        }

        @Override
        public int getItemCount() {
            // mList is set in initAdapter before the adapter is attached, so it is never null
            // here.
            return mList.size();
        }

        @Override
        public void onBindViewHolder(CatalogRecycleViewAdapter.ViewHolder viewHolder, final int position) {

            //实现解析
            final JSONObject item = mList.get(position);

            Map<String,Object> map = null;
            try {
                map = AppUtils.toMap(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams BoxCatalog = viewHolder.boxCatalog.getLayoutParams();
            // The cell is 95% of the section width and the thumbnail 90%. The Pic1 thumbnail is
            // scaled to fit inside.
            BoxCatalog.width = (int) (nWidth * 0.95);
            BoxCatalog.height = (int) (nWidth * 0.95);
            viewHolder.boxCatalog.setLayoutParams(BoxCatalog);

            ViewGroup.LayoutParams Catalog = viewHolder.catalog.getLayoutParams();
            Catalog.width = (int) (nWidth * 0.9);
            Catalog.height = (int) (nWidth * 0.9);
            viewHolder.catalog.setLayoutParams(Catalog);
            viewHolder.catalog.setScaleType(ImageView.ScaleType.FIT_CENTER);

            //实现解析数据
            String tUrl = SimpleUtil.getString(map, "Pic1");
            ImageView tImg = viewHolder.catalog;
            showGlide(tUrl, tImg);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * 目录点击相关数据
                     */
                    GoodsId = null;
                    SN = null;
                    Pic2 = null;
                    Pic3 = null;
                    Pic4 = null;
                    Pic5 = null;
                    Pic6 = null;

                    type = null;
                    hasRule = 0;
                    code = null;
                    mAllData = new HashMap<>();

                    try
                    {
                        if (item.has("GoodsId")) GoodsId = item.getString("GoodsId");
                        if (item.has("SN"))  SN = item.getString("SN");
                        if (item.has("Pic2"))  Pic2 = item.getString("Pic2");
                        if (item.has("Pic3"))  Pic3 = item.getString("Pic3");
                        if (item.has("Pic4"))  Pic4 = item.getString("Pic4");
                        if (item.has("Pic5"))  Pic5 = item.getString("Pic5");
                        if (item.has("Pic6"))  Pic6 = item.getString("Pic6");
                        // If hasRule is missing this throws and jumps to the catch, and the tap
                        // does nothing.
                        hasRule = item.getInt("hasRule");

                        if (hasRule == 1)
                        {
                            code = item.getString("GoodsSN").substring(11,14);
                        }

                        /**************************************************************************************************************************/
                        pattern = item.getString("Pattern");
                        switch(pattern){
                            case "T":
                                type = WearType.TOP;
                                break;
                            case "P":
                                type = WearType.PANT;
                                break;
                            case "C":
                                type = WearType.COAT;
                                break;
                            case "S":
                                type = WearType.SKIRT;
                                break;
                            case "D":
                                type = WearType.DRESS;
                                break;
                            case "X":
                                type = WearType.SHOES;
                                break;
                            case "W":
                                type = WearType.SCARF;
                                break;
                            case "B":
                                type = WearType.BAG;
                                break;
                            case "G":
                                type = WearType.GLASSES;
                                break;
                            default:
                                break;
                        }
                        // Reached only when every read above succeeded.
                        mAllData = AppUtils.toMap(item);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return;
                    }

                    // A product click is recorded only for a real product id.
                    if(GoodsId != null && !GoodsId.equals("0"))
                    {
                        goodsClick(GoodsId);
                        //遍历查看是否有此单品
                        if(clickType != null && clickType.containsKey(type))
                        {
                            goodsOne(GoodsId,0);
                        }
                    }

                    if (hasRule == 0)
                    {
                        if (wearMap.containsKey(type))
                        {
                            int pos = -1;
                            for (int i = 0; i <mCombinationObject.size(); i++)
                            {
                                if (mCombinationObject.get(i).type.equals(type))
                                {
                                    pos = i;
                                }
                            }

                            if(pos != -1) {
                                mCombinationObject.get(pos).setGoodsId(GoodsId);
                                mCombinationObject.get(pos).setSN(SN);
                                mCombinationObject.get(pos).setPic2(Pic2);
                                mCombinationObject.get(pos).setPic3(Pic3);
                                mCombinationObject.get(pos).setPic4(Pic4);
                                mCombinationObject.get(pos).setPic5(Pic5);
                                mCombinationObject.get(pos).setPic6(Pic6);
                                mCombinationObject.get(pos).setCode(code);
                                mCombinationObject.get(pos).setData(mAllData);
                            }
                        }
                        else
                        {
                            WearCompos wearCompos = new WearCompos();
                            wearCompos.GoodsId = GoodsId;
                            wearCompos.SN = SN;
                            wearCompos.type = type;
                            wearCompos.Pic2 = Pic2;
                            wearCompos.Pic3 = Pic3;
                            wearCompos.Pic4 = Pic4;
                            wearCompos.Pic5 = Pic5;
                            wearCompos.Pic6 = Pic6;
                            wearCompos.hasRule = hasRule;
                            wearCompos.code = code;
                            wearCompos.data = mAllData;
                            mCombinationObject.add(wearCompos);
                            wearMap.put(type,2);
                        }

                        cancelGoodsComboFavorite();
                        showModelWearStatus();
                    }
                    else
                    {
                        if (wearMap.containsKey(type))
                        {
                            if (mTransitionObject.size() != 0) {
                                mTransitionObject.clear();
                                mTransitionObject = new ArrayList<>();
                            }

                            if (mTransitionWearMap.size() != 0) {
                                mTransitionWearMap.clear();
                                mTransitionWearMap = new HashMap<>();
                            }

                            for (int i=0; i<mCombinationObject.size(); i++)
                            {
                                WearCompos wearCompos = new WearCompos();
                                wearCompos.GoodsId = mCombinationObject.get(i).GoodsId;
                                wearCompos.SN = mCombinationObject.get(i).SN;
                                wearCompos.type = mCombinationObject.get(i).type;
                                wearCompos.Pic2 = mCombinationObject.get(i).Pic2;
                                wearCompos.Pic3 = mCombinationObject.get(i).Pic3;
                                wearCompos.Pic4 = mCombinationObject.get(i).Pic4;
                                wearCompos.Pic5 = mCombinationObject.get(i).Pic5;
                                wearCompos.Pic6 = mCombinationObject.get(i).Pic6;
                                wearCompos.hasRule = mCombinationObject.get(i).hasRule;
                                wearCompos.code = mCombinationObject.get(i).code;

                                if (i == 0)
                                {
                                    wearCompos.model = mCombinationObject.get(i).model;
                                    wearCompos.hair = mCombinationObject.get(i).hair;
                                }

                                wearCompos.data = mCombinationObject.get(i).data;
                                mTransitionObject.add(wearCompos);
                            }

                            Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                            Iterator<Map.Entry<WearType, Integer>> iterator = entrySet.iterator();
                            while (iterator.hasNext())
                            {
                                Map.Entry<WearType, Integer> temp = iterator.next();
                                mTransitionWearMap.put(temp.getKey(),temp.getValue());
                            }

                            // The row is found by cate, the current tab. moveTab sets the list and
                            // cate together, so a tapped item's type matches cate.
                            String q = "";
                            int pos = -1;
                            for (int i = 0; i <mCombinationObject.size(); i++)
                            {
                                if (mCombinationObject.get(i).type.equals(cate))
                                {
                                    pos = i;
                                }
                            }

                            if(pos != -1)
                            {
                                mCombinationObject.get(pos).setCode(code);
                            }

                            for (int i=1; i<mCombinationObject.size(); i++)
                            {
                                if(mCombinationObject.get(i).hasRule == 1)
                                {
                                    String eCode =  mCombinationObject.get(i).code;
                                    if (i == 1) {
                                        q = eCode;
                                    } else {
                                        if (q.length() != 0) {
                                            q = q + "+" + eCode;
                                        } else {
                                            q = eCode;
                                        }
                                    }
                                }
                            }

                            // Replaces the row at pos once the service accepts the combination.
                            // The backup restores it if the service rejects it.
                            wearLogic(2,q,pos,null);  //2表示替换已有的单品
                        }
                        else
                        {
                            mTransitionObject.clear();
                            mTransitionWearMap.clear();

                            for (int i=0; i<mCombinationObject.size(); i++)   //mTransitionObject数据赋值
                            {
                                WearCompos wearCompos = new WearCompos();
                                wearCompos.GoodsId = mCombinationObject.get(i).GoodsId;
                                wearCompos.SN = mCombinationObject.get(i).SN;
                                wearCompos.type = mCombinationObject.get(i).type;
                                wearCompos.Pic2 = mCombinationObject.get(i).Pic2;
                                wearCompos.Pic3 = mCombinationObject.get(i).Pic3;
                                wearCompos.Pic4 = mCombinationObject.get(i).Pic4;
                                wearCompos.Pic5 = mCombinationObject.get(i).Pic5;
                                wearCompos.Pic6 = mCombinationObject.get(i).Pic6;
                                wearCompos.hasRule = mCombinationObject.get(i).hasRule;
                                wearCompos.code = mCombinationObject.get(i).code;

                                if (i == 0)
                                {
                                    wearCompos.model = mCombinationObject.get(i).model;
                                    wearCompos.hair = mCombinationObject.get(i).hair;
                                }

                                wearCompos.data = mCombinationObject.get(i).data;
                                mTransitionObject.add(wearCompos);
                            }

                            Set<Map.Entry<WearType, Integer>> entrySet = wearMap.entrySet();
                            Iterator<Map.Entry<WearType, Integer>> iterator = entrySet.iterator();
                            while(iterator.hasNext())
                            {
                                Map.Entry<WearType, Integer> temp = iterator.next();

                                mTransitionWearMap.put(temp.getKey(),temp.getValue());  //mTransitionWearMap数据赋值
                            }

                            String q = "";
                            // With only the model row worn, the new code is the whole query.
                            if (mCombinationObject.size()-1 == 0)   //身上没有其他单品
                            {
                                q = code;
                            }
                            else
                            {
                                for (int i=1; i<mCombinationObject.size(); i++)
                                {
                                    if(mCombinationObject.get(i).hasRule == 1)
                                    {
                                        String eCode =  mCombinationObject.get(i).code;
                                        if (i == 1) {
                                            q = eCode;
                                        } else {
                                            if (q.length() != 0) {
                                                q = q + "+" + eCode;
                                            } else {
                                                q = eCode;
                                            }
                                        }
                                    }
                                }

                                if (q.length() != 0) {
                                    q = q + "+" + code;
                                } else {
                                    q = code;
                                }
                            }

                            //直接贴  即1  q表示要穿上的code拼接（例如250+021）
                            wearLogic(1,q,0,null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Adapter for the color popup of the selected garment. A tap swaps that row to the chosen
     * color variant in place, without a wear-logic check.
     */
    public class ColorRecycleViewAdapter extends RecyclerView.Adapter<ColorRecycleViewAdapter.ViewHolder> {

        Context mContext;

        List<Map<String,Object>> mList;

        public ColorRecycleViewAdapter(Context context) {
            this.mContext = context;
            mList = new ArrayList<>();
        }

        public void setList(List<Map<String,Object>> list)
        {
            this.mList = list;
            this.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView color;
            public RelativeLayout boxColor;
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                color = (ImageView)itemLayoutView.findViewById(R.id.color);
                boxColor = (RelativeLayout)itemLayoutView.findViewById(R.id.box_color);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder ;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            //实现解析
            Map<String,Object> item = mList.get(position);

            final String picColor = SimpleUtil.getString(item, "PicColor");

            final String goodsSN = SimpleUtil.getString(item, "GoodsSN");

            final String pattern = SimpleUtil.getString(item, "Pattern");

            ViewGroup.LayoutParams BoxColor = viewHolder.boxColor.getLayoutParams();
            // Square swatches one fifteenth of the screen width, for example 72 px at width 1080.
            // Any background from a recycled cell is cleared.
            BoxColor.width = width/15;
            BoxColor.height = width/15;
            viewHolder.boxColor.setLayoutParams(BoxColor);
            viewHolder.boxColor.setBackgroundResource(0);

            //实现解析数据
            showGlide(picColor,viewHolder.color);

            // clickType.get returns an Integer that is unboxed into clickPos. If clickWearType is
            // not a key, this throws NullPointerException. The entry of clickWearType is then looked
            // up again, because a removal moves the rows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * 获取类别的位置 例如类别选择为上衣
                     * 上衣对应的box就是clickWearType
                     */
                    int clickPos = selectedRow();

                    /**
                     * 单品内容
                     */
                    Map<String,Object> data = mCombinationObject.get(clickPos).data;

                    // Choosing the color already worn only closes the popup.
                    if (goodsSN.equals(SimpleUtil.getString(data, "GoodsSN"))) {

                        /**
                         * 颜色选择的小花不显示
                         */
                        boxFlower.setVisibility(View.GONE);
                    } else {

                        /***************************************************************************************************/

                        /****************************************单品搜索*******************************************/
                        //搜索对应pattern （例如导入的是T 表示是上衣） ret就是上衣的列表
                        List<JSONObject> ret = whichPatternList(pattern);
                        // The catalog list for the swatch's Pattern is searched for the record
                        // with the same GoodsSN.
                        for (int i=0; i<ret.size(); i++)    //遍历上衣列表
                        {
                            //获取每条数据
                            JSONObject item = ret.get(i);

                            try {
                                //获取GoodsSN
                                String GoodsSN = item.getString("GoodsSN");

                                /**
                                 *  找到对应的GoodsSN （已选择）
                                 */
                                if (GoodsSN.equals(goodsSN))
                                {
                                    /**
                                     * 目录点击相关数据
                                     */
                                    GoodsId = null;
                                    SN = null;
                                    Pic2 = null;
                                    Pic3 = null;
                                    Pic4 = null;
                                    Pic5 = null;
                                    Pic6 = null;

                                    code = null;
                                    mAllData = new HashMap<>();

                                    if (item.has("GoodsId")) GoodsId = item.getString("GoodsId");
                                    if (item.has("GoodsSN")) SN = item.getString("GoodsSN");
                                    if (item.has("Pic2"))  Pic2 = item.getString("Pic2");
                                    if (item.has("Pic3"))  Pic3 = item.getString("Pic3");
                                    if (item.has("Pic4"))  Pic4 = item.getString("Pic4");
                                    if (item.has("Pic5"))  Pic5 = item.getString("Pic5");
                                    if (item.has("Pic6"))  Pic6 = item.getString("Pic6");
                                    hasRule = item.getInt("hasRule");

                                    if (hasRule == 1)
                                    {
                                        code = item.getString("GoodsSN").substring(11,14);
                                    }
                                    /*******************************************************************************************/

                                    mAllData = AppUtils.toMap(item);  //将当前单品转换为map类型

                                    String itemColor = item.getString("PicColor");
                                    if (itemColor.equals("null"))
                                    {

                                        btnColor.setImageResource(R.mipmap.color);
                                    }
                                    else
                                    {
                                        showGlide(itemColor,btnColor);
                                    }

                                    /**
                                     *  数据设置最新单品信息
                                     */
                                    mCombinationObject.get(clickPos).setGoodsId(GoodsId);
                                    mCombinationObject.get(clickPos).setSN(SN);
                                    mCombinationObject.get(clickPos).setPic2(Pic2);
                                    mCombinationObject.get(clickPos).setPic3(Pic3);
                                    mCombinationObject.get(clickPos).setPic4(Pic4);
                                    mCombinationObject.get(clickPos).setPic5(Pic5);
                                    mCombinationObject.get(clickPos).setPic6(Pic6);

                                    mCombinationObject.get(clickPos).setCode(code);

                                    mCombinationObject.get(clickPos).setData(mAllData);

                                    mClearAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Afterwards the product details are refreshed silently, the click is
                        // recorded, the favorite state is dropped, and the layers are redrawn.
                        goodsOne(GoodsId,0);
                        goodsClick(GoodsId);
                        cancelGoodsComboFavorite();
                        showModelWearStatus();

                        /**
                         * 颜色选择的小花不显示
                         */
                        boxFlower.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Runs setPreReadModel off the UI thread. loadAllPicture starts it once the catalog has been
     * parsed.
     */
    public class ModelJpg extends Thread {
        @Override
        public void run() {
            setPreReadModel();
        }
    }
}
