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

public class DressingAct extends AppCompatActivity implements SurfaceHolder.Callback, ClearListAdapter.Callback {

    public static final int PICK_MODEL = 300;
    private static final int PICK_PHOTO = 200;
    private final int ACTIVITY_RESULT_SHARE = 400;
    public static Map<String, Object> mGetGoodsOne = new HashMap<>();
    public static HashMap<WearType, Integer> clickType = new HashMap<>();
    public static WearType clickWearType = null;
    private static final int NUM_COLUMNS = 1;
    String TAG = "DressingAct";
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 888;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    boolean openFlash = false;
    //拍照完成後，存檔並將照片設為背景
    Camera.PictureCallback previewCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // A null capture changes nothing, including the button visibility and the dialog.
            if (data != null) {
                File pictureFile = null;
                try {
                    pictureFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                    fos.close();
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                }
                // The path string has no scheme, so getPath() gives back the same file path.
                Uri imageUri = Uri.parse(pictureFile.toString());
                // Decodes a sample sized toward 540x960 instead of the full capture. The rotation
                // below swaps the width and height of whatever this returns.
                Bitmap image = SimpleUtil.decodeSampledBitmapFromFile(DressingAct.this, imageUri.getPath(), 540, 960);
                Matrix matrix = new Matrix();
                // cameraId 0 is the camera from Camera.open() in surfaceCreated. Its frames come
                // out sideways and need a 90 degree turn to match the portrait preview.
                if (cameraId == 0) {
                    matrix.postRotate(90);
                } else {
                    //前鏡頭需翻轉
                    matrix.postScale(1, -1, width / 2, height / 2);
                    matrix.postRotate(270);
                }
                // The matrix applies to the decoded bitmap, so the front-camera image is flipped
                // and rotated in one pass with filtering on.
                takePicBmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                imgBackground.setImageBitmap(takePicBmp);
                surfaceView.setVisibility(View.GONE);
                btnSaveBg.setVisibility(View.VISIBLE);
                btnCloseBg.setVisibility(View.VISIBLE);
                btnCloseTakePhoto.setVisibility(View.GONE);
                // Resets the flash flag and icon so the next capture starts with flash off.
                openFlash = false;
                imgForbid.setImageResource(R.mipmap.forbid);
                imgForbid.setVisibility(View.GONE);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };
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
    boolean openChange, openApparel, openHistory, openMItem, hasCollection, openMenu, clickBlank;

    String Pic1, Pic2, Pic3, Pic4, Pic5, Pic6, Pic_Size, code, pattern, SN, GoodsId;
    WearType type, cate;
    ListView mClearList;
    ClearListAdapter mClearAdapter;
    public static ArrayList<WearImageView> mWearALL = new ArrayList<>();
    public static List<WearCompos> mCombinationObject = new ArrayList<>();
    static HashMap<WearType, Integer> wearMap = new HashMap<>();
    List<WearCompos> mTransitionObject = new ArrayList<>();
    HashMap<WearType, Integer> mTransitionWearMap = new HashMap<>();
    public static ArrayList<Bitmap> mCombModel = new ArrayList<>();
    public static int modelPos = 0;
    int height, width, nWidth, pWidth, hasRule;
    int cameraId = 0;
    JSONObject mSelectSet = new JSONObject();
    Map<String, Object> mAllData = new HashMap<>();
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
    public static List<JSONObject> mModel = new ArrayList<>();
    Bitmap overlayBitmap, takePicBmp, takeSaveBg;
    public static Bitmap zoomBitmap;
    ProgressDialog dialog;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    ColorRecycleViewAdapter mColorRecycleViewAdapter;
    BgHrListAdapter mBgHrListAdapter;
    String mCurrentPath;
    HorizontalListView materialHorizontalListView;
    RecordRecycleViewAdapter mRecordRecycleViewAdapter;
    MultiViewPager pager;
    List<Map<String, Object>> mClickGoods = new ArrayList<>();

    boolean whetherPositive;

    public static Bitmap transcendBackground;

    File mSaveImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lifts StrictMode checks for disk and network access for everything that later
        // runs on this main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.dressing);

        if (getIntent() != null && getIntent().hasExtra("Pic_Size")) {
            Pic_Size = getIntent().getStringExtra("Pic_Size");
        }
        if (getIntent() != null && getIntent().hasExtra("json")) {
            String json = getIntent().getStringExtra("json");
            try {
                mSelectSet = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Static fields outlive this activity instance, so mGetGoodsOne, mModel, clickType and
        // clickWearType are cleared here. Otherwise a new instance would start with the previous
        // selection.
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


        nWidth = AppUtils.getSectionWidthByScreenWidth(this);
        pWidth = AppUtils.getQuarterWidthByScreenWidth(this);
        // The screen sizes must be set before any photo is taken, because the front-camera flip
        // centres on them.
        width = AppUtils.getScreenWidth(this);
        height = AppUtils.getScreenHeight(this);

        hasCollection = false;


        // modelPos is static as well and is reset to the first model for each new instance.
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
        super.onResume();
        ListGoodsClick();
    }

    @Override
    protected void onDestroy() {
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

    public void calculateColorMargin() {

        // Integer division comes first, so width 1080 gives 108 * 3 = 324, the point at 30% of the
        // screen width.
        int w1 = width / 10 * 3;

        //等版面配置完成後才能取得boxColor的寬度
        boxColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {

                // The listener removes itself on the first layout pass, so the box is placed once.
                // Later size changes do not move it again.
                boxColor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int w2 = boxColor.getWidth() / 2;

                // Centres boxColor on w1, and clamps to 0 when the box is wider than twice w1. For
                // example, w1 324 and box width 400 give x = 324 - 200 = 124.
                if (w1 - w2 > 0) {
                    boxColor.setX(w1 - w2);
                } else {
                    boxColor.setX(0);
                }
            }
        });

        ViewGroup.MarginLayoutParams lBoxColor = (ViewGroup.MarginLayoutParams) boxColor.getLayoutParams();
        // Sizes here scale with screen height. A height of 1920 gives a bottom margin of 161 and
        // an arrow side of 115.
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
     * Maps one-letter pattern codes to their garment lists. An unknown code returns null, and a
     * null pattern throws.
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
        surfaceView = findViewById(R.id_2.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // cameraId 0 uses Camera.open(), the first back-facing camera. Any other value opens
            // the front camera. Both previews are rotated 90 degrees for portrait.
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
        camera.startPreview();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released when the surface goes away, and the static reference is cleared.
        // The next surfaceCreated then opens it again.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void whetherCollection() {
        if (hasCollection) {
            btnLove.setImageResource(R.mipmap.collection);
        } else {
            btnLove.setImageResource(R.mipmap.no_collection);
        }
    }

    @Override
    public void click(View v, WearCompos c, int position, int action) {
        // Action 0 selects an item and shows its details. Any other action removes the item at
        // position from the combination.
        if (action == 0) {
            //顯示該服飾的商品資訊
            if (c.GoodsId.equals("0")) {
                Toast.makeText(this, "\u7121\u5546\u54c1\u8cc7\u8a0a", Toast.LENGTH_SHORT).show();
                mGetGoodsOne.clear();
            } else {
                goodsOne(c.GoodsId, 1);
            }
            String picColor = SimpleUtil.getString(c.data, "PicColor");
            // The value is checked against both the text "null" and an empty string before it is
            // treated as an image source.
            if (!picColor.equals("null") && picColor.length() != 0) {
                showGlide(picColor, btnColor);
            } else {
                btnColor.setImageResource(R.mipmap.color);
            }
            // clickType holds at most one entry. Tapping a different type replaces it, and tapping
            // the same type keeps the first recorded position.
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
                // Only entry 0 carries the model and hair, so only that entry copies them.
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
            // The item is removed by list position, and its type is removed from wearMap by key.
            mCombinationObject.remove(position);
            if (wearMap.containsKey(c.type)) {
                wearMap.remove(c.type);
            }
            int num = 0;
            for (i = 0; i < mCombinationObject.size(); i++) {
                if (mCombinationObject.get(i).hasRule == 1) {
                    num++;
                }
            }
            Log.d("COUNT", String.valueOf(num));
            // Items other than tops, pants, coats, skirts and dresses are redrawn directly without
            // rule lookup.
            if (c.type != WearType.TOP && c.type != WearType.PANT && c.type != WearType.COAT && c.type != WearType.SKIRT
                    && c.type != WearType.DRESS) {
                mClearAdapter.notifyDataSetChanged();
                showModelWearStatus();
            } else if (mCombinationObject.size() > 1 && num > 0) {
                //以"+"串接剩餘服飾的組合代碼
                String q = "";
                // The loop starts at 1 because entry 0 holds the model. Entries with hasRule 1 at
                // indexes 1 and 3 and codes "a" and "b" give "a+b". A leading entry without a rule
                // leaves q empty, so no "+" comes first.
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
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxHistory.setVisibility(View.VISIBLE);
            }
        });
        boxClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the right drawer of mDrawerLayout. It does not change the visibility
                // of boxHistory.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
    }

    private void showTourGuide() {
    }

}
