package com.selsaria.heng.mith3.dressing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.BgHrListAdapter;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.HorizontalListView;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera screen for dressing a model. The combination list, model list, model index, wear map and
 * camera are static, so they outlive this activity and are shared by every instance.
 */
public class DressingAct extends AppCompatActivity implements SurfaceHolder.Callback, ClearListAdapter.Callback {

    String pattern;
    static Camera camera = null;
    RelativeLayout boxFlower;
    RelativeLayout boxMItem;
    RelativeLayout bgFrame;
    RelativeLayout boxButtonSet;
    RelativeLayout boxChange;
    RelativeLayout boxMenu;
    RelativeLayout boxTake;
    RelativeLayout boxLoading;
    /**
     * Entry 0 is read as the hair/model slot when a model is chosen, so this list must be
     * non-empty before a request 300 result arrives.
     */
    public static List<WearCompos> mCombinationObject = new ArrayList<>();
    HorizontalListView materialHorizontalListView;
    ProgressDialog dialog;
    String Pic_Size;
    ImageView btnZoomIn;
    ImageView btnClockwise;
    ImageView btnCounterClockwise;
    ImageView imgForbid;
    boolean clickBlank;
    ImageView btnHistory;
    ImageView btnRating;
    ImageView btnMore;
    ImageView btnChange;
    ImageView btnBackMain;
    RelativeLayout boxListView;
    LinearLayout boxUnderneath;
    TextView lineTakePhoto;
    TextView linePicture;
    TextView lineLibrary;
    boolean openMItem;
    boolean openMenu;
    boolean openChange;
    String Pic1, Pic2;
    private ImageView imgHair, imgModel;
    private ImageView imgBackground;
    private SurfaceView surfaceView;
    static HashMap<WearType, Integer> wearMap = new HashMap<>();
    TextView btnTakePhoto, btnLibrary, btnPicture;
    ImageView btnSaveBg, btnCloseBg, btnCloseTakePhoto;
    Bitmap takeSaveBg;
    File mSaveImage;
    BgHrListAdapter mBgHrListAdapter;

    ListView mClearList;

    Bitmap takePicBmp;

    /**
     * Index into mModel. It is used as the fallback when the model picker returns -1.
     */
    public static int modelPos = 0;
    String mCurrentPath;

    public static List<JSONObject> mModel = new ArrayList<>();

    List<JSONObject> mTop, mPant, mCoat, mSkirt, mDress;
    List<JSONObject> mShoes, mScarf, mBag, mGlasses, mBackground, mReModel;


    /**
     * Runs setPreReadModel off the UI thread.
     */
    public class ModelJpg extends Thread {
        public void run() {
            setPreReadModel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400) {
            // -1 means no share. A missing extra reads as 0 and still opens the chooser, with no
            // package pinned.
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
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                // Codes 1, 2, 3 and 5 pin the chooser to one fixed package. Any other value, such
                // as 0 or 4, leaves every app eligible.
                if (do_what == 1) {
                    shareIntent.setPackage("jp.naver.line.android");
                } else if (do_what == 2) {
                    shareIntent.setPackage("com.facebook.katana");
                } else if (do_what == 3) {
                    shareIntent.setPackage("com.instagram.android");
                } else if (do_what == 5) {
                    shareIntent.setPackage("com.tencent.mm");
                }
                startActivity(Intent.createChooser(shareIntent, "分享"));
            }
        }

        if (requestCode == 200
                && resultCode == Activity.RESULT_OK) {

            String picturePath = null;
            Uri selectedImage = data.getData();
            // With no URI in the result, the picker is taken to have written into the temp file
            // passed as EXTRA_OUTPUT.
            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    // Only the first row is read.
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

            // Decoded downsampled to roughly 500x500 bounds to keep memory low.
            Bitmap bmp = SimpleUtil.decodeSampledBitmapFromFile(this, picturePath, 500, 500);

            imgBackground.setImageBitmap(bmp);
            if (bmp != null && !bmp.isRecycled()) {
            }
        }


        if (requestCode == 300) {
            int pos = data.getIntExtra("msg", 0);
            //重繪人物
            if (pos != -1) {
                try {
                    // The displayed images come from mReModel, while the stored combination at 197
                    // uses mModel at the same index. The two lists must stay aligned by position.
                    String Pic1 = mReModel.get(pos).getString("Pic1");
                    String Pic2 = mReModel.get(pos).getString("Pic2");
                    Glide.with(this).load(new File(Pic1)).into(imgHair);
                    Glide.with(this).load(new File(Pic2)).into(imgModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    mCombinationObject.get(0).setHair(mModel.get(pos).getString("Pic1"));
                    mCombinationObject.get(0).setModel(mModel.get(pos).getString("Pic2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Remembered so a later -1 result can restore this model.
                modelPos = pos;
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
            boxLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the picker for a 1:1 crop of 256x256 JPEG, written to the temp URI. The result returns
     * as request 200.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, SimpleUtil.getTempUri());//Save image to the Uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each request code proceeds only when the first result is granted. An empty array, from a
        // cancelled request, does nothing.
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mSaveImage = createSendFile();
                    // The file path becomes a path-only Uri, so getPath yields the same path
                    // again.
                    Uri imageUri = Uri.parse(mSaveImage.toString());
                    String filePath = imageUri.getPath();
                    // Scanning adds the saved file to the media store, so it shows up in
                    // galleries.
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
            case 333: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                break;
            }
            case 444: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intentShare = new Intent(DressingAct.this, ShareAct.class);
                    startActivityForResult(intentShare, 400);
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
            case 666: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boxChange.setVisibility(View.GONE);
                    // Drops the old references before a fresh screenshot replaces them.
                    if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                        takeSaveBg = null;
                    }
                    if (takePicBmp != null && !takePicBmp.isRecycled()) {
                        takePicBmp = null;
                    }
                    // This bitmap is the view's own drawing cache, not a copy. The next cache
                    // rebuild on imgBackground can change or free it.
                    takeSaveBg = takeScreenshot(imgBackground);
                    openChange = false;
                    boxButtonSet.setVisibility(View.GONE);
                    mClearList.setVisibility(View.GONE);
                    bgFrame.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 888: {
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
                    // The camera is static and may not be open yet. Preview starts only when it
                    // exists.
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        camera.startPreview();
                    }
                }
                break;
            }
        }

    }

    /**
     * Creates the MithImage folder under external storage and returns its path with a trailing
     * slash. mkdirs returns false when the folder already exists, and that result is ignored.
     */
    private String getSavePath() {
        new File(Environment.getExternalStorageDirectory() + "/MithImage/").mkdirs();
        String mSavePath = Environment.getExternalStorageDirectory()
                + "/MithImage/";
        String s = "" + System.currentTimeMillis();
        return mSavePath;
    }


    /**
     * createTempFile adds a random part to the prefix, so two calls in the same second still get
     * different names. mCurrentPath keeps the path with a "file:" prefix.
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

        mCurrentPath = "file:" + image.getAbsolutePath();
        return image;
    }


    /**
     * Switching the cache off and then on throws away any stale cache, so the capture shows the
     * view's current content.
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

    /**
     * Copies the cache, so the result survives the view rebuilding or destroying its drawing
     * cache.
     */
    public Bitmap takeBgScreenshot(View myView) {
        // 關閉快取截圖
        myView.setDrawingCacheEnabled(false);
        // 允許當前視圖創建快取截圖
        myView.setDrawingCacheEnabled(true);
        // 返回快取截圖的複本
        return Bitmap.createBitmap(myView.getDrawingCache(true));

    }


    /**
     * The result takes the size and config of downBmp. topBmp is drawn at the origin, and any part
     * beyond downBmp's bounds is clipped.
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
     * Asks the media scanner to index a single file.
     */
    private void sentBroadcast(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * clickBlank true shows the main controls and false hides them. The rotate buttons are hidden
     * in both cases. Every call also closes the menu, change, item and flower panels and clears
     * their flags.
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
     * Results are appended to the category lists and the static mModel, never cleared here, so a
     * second load adds every item again.
     */
    public void loadAllPicture() {
        Map<String, String> p = new HashMap<>();
        p.put("Pic_Size", Pic_Size);
        p.put("Version", "1");
        p.put("CompanyId", "97");
        // Dismisses any earlier dialog so only one progress dialog is showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(p);
        RemoteClient.post(this, "http://dressing-api.example/webapi/Get_WearClothesList", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                try {
                    JSONArray arr = data.getJSONArray("list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        String pattern = jo.getString("Pattern");
                        // The first chain (T, P, C, S, D) marks items hasRule 1. The second (X, W,
                        // B, G, Z, M) marks them hasRule 0. Other codes are skipped. For example,
                        // "X" goes to mShoes with hasRule 0.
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

                    // Every background flagged Default is loaded into the same view. Glide cancels
                    // the earlier request on a view, so the last default wins.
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
     * Builds one WearCompos from a catalogue item and appends it to the shared combination. The
     * type is marked 2 in wearMap even when parsing fails.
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
            // code is characters 11 to 13 of GoodsSN. A 14-character serial gives its last three
            // characters, and a shorter one leaves code unset.
            if (m.getString("GoodsSN").length() >= 14) {
                w.code = m.getString("GoodsSN").substring(11, 14);
            }
            w.data = AppUtils.toMap(m);
            mCombinationObject.add(w);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wearMap.put(type, 2);
    }

    /**
     * Maps a pattern letter to its wear type. "Z", "M" and unknown letters return null.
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
}
