package com.selsaria.heng.mith3.dressing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.login.LoginAct;
import com.selsaria.heng.mith3.model.ChangeModelAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.HorizontalListView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class DressingAct extends AppCompatActivity implements SurfaceHolder.Callback, ClearListAdapter.Callback {
    /**
     * This is the request code for camera permission requests sent from this activity.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 888;
    public static List<WearCompos> mCombinationObject = new ArrayList<>();
    /**
     * This is static, so it is shared by every instance of this activity and outlives any one of
     * them. Rating reads only which WearType keys it holds.
     */
    static HashMap<WearType,Integer> wearMap = new HashMap<>();
    private ImageView imgBackground;
    public static Bitmap transcendBackground;
    public static ArrayList<Bitmap> mCombModel = new ArrayList<>();
    static Camera camera = null;
    RelativeLayout bgFrame, boxTake, boxLoading;
    RelativeLayout boxChange, boxMenu, boxMessage, boxSave, boxShare;
    Bitmap takePicBmp, takeSaveBg;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    boolean openFlash;
    int cameraId;
    TextView linePicture, lineTakePhoto, lineLibrary;
    TextView btnLibrary, btnPicture, btnTakePhoto;
    ImageView btnSwitchCamera, imgForbid, btnCloseTakePhoto, btnDoTake, btnSaveBg, btnCloseBg, btnChangeBg;
    ImageView btnChange, btnChangeModel, btnClockwise, btnCounterClockwise, btnMore, btnRating;
    ImageView imgRatingGrade, tipImage;
    TextView txtScore;
    /**
     * openChange and openMenu mirror whether boxChange and boxMenu are visible. Every place that
     * shows or hides those boxes also sets the flag, so the toggle buttons stay in step.
     */
    boolean openChange, openMenu, whetherPositive;
    HorizontalListView materialHorizontalListView;
    RelativeLayout boxButtonSet;
    String Pic1, Pic2;
    List<JSONObject> mReModel;
    private ImageView imgHair, imgModel;
    ProgressDialog dialog;
    ListView mClearList;
    Camera.PictureCallback previewCallback;

    private void btnMoreClick() {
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
                // The user counts as logged out only when both stored ids, fbid and uid, are
                // empty.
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
                //判斷是否開放讀取權限
                if (Build.VERSION.SDK_INT >= 23) {
                    int permission = ActivityCompat.checkSelfPermission(DressingAct.this,
                            "android.permission.READ_EXTERNAL_STORAGE");
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DressingAct.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                                AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_I);
                    } else {
                        Intent intentShare = new Intent(DressingAct.this, ShareAct.class);
                        startActivityForResult(intentShare, 400);
                        // The menu closes only once ShareAct starts; while permission is being
                        // requested it stays open. Request code 400 marks the share result.
                        openMenu = false;
                        boxMenu.setVisibility(View.GONE);
                    }
                } else {
                    Intent intentShare = new Intent(DressingAct.this, ShareAct.class);
                    startActivityForResult(intentShare, 400);
                    openMenu = false;
                    boxMenu.setVisibility(View.GONE);
                }
            }
        });
        boxSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The background and model are captured together, scaled to 351x625 and sent as
                // Base64 with the favorite.
                Bitmap bmp = Bitmap.createScaledBitmap
                        (takeScreenshot(findViewById(R.id_2.box_bg_model_set)), 351, 625, true);
                String imageBase64 = getStringImage(bmp);
                insertGoodsComboFavorite(imageBase64);
            }
        });
        // Tapping outside the menu items closes the menu and resets openMenu.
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
                // Rating needs more than one combination entry, and then either a dress alone, or
                // a top with pants, or a top with a skirt. Only the presence of keys in wearMap is
                // checked.
                if (mCombinationObject.size() > 1) {
                    /*Judge dress rule*/
                    boolean canRating = false;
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
                txtScore.setVisibility(View.GONE);
                imgRatingGrade.setVisibility(View.GONE);
                // Clearing the drawable releases the grade image while it is hidden.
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
                // Both rotate buttons only flip whetherPositive, so pressing either one has the
                // same effect.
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
        // Tapping the overlay closes it and resets openChange, so the next press of the change
        // button opens it again.
        boxChange.setOnClickListener(new View.OnClickListener() {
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
                boxChange.setVisibility(View.GONE);
                boxLoading.setVisibility(View.VISIBLE);
                // The background is captured once, before the loop changes the model views, and
                // kept in a static field so it outlives this click.
                transcendBackground = takeBgScreenshot(imgBackground);
                mCombModel.clear();
                // Each saved model is drawn into imgHair and imgModel in turn, and box_model_set
                // is captured at 540x960, so mCombModel ends with one image per entry of mReModel,
                // in the same order. If mReModel is empty, nothing is captured, ChangeModelAct is
                // not started and boxLoading stays visible.
                for (int i = 0; i < mReModel.size(); i++) { // 依序匹配髮型與人物
                    // Both views are cleared before each entry, so if reading or decoding a
                    // picture fails, that entry's capture shows no hair or model instead of the
                    // one before it.
                    imgModel.setImageResource(0);
                    imgHair.setImageResource(0);
                    try {
                        String Pic1 = mReModel.get(i).getString("Pic1");
                        String Pic2 = mReModel.get(i).getString("Pic2");
                        try {
                            Bitmap bmpHair = BitmapFactory.decodeStream(new FileInputStream(Pic1));
                            Bitmap bmpModel = BitmapFactory.decodeStream(new FileInputStream(Pic2));
                            imgHair.setImageBitmap(bmpHair);
                            imgModel.setImageBitmap(bmpModel);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The capture runs even when the JSON read or file open failed, which keeps
                    // mCombModel index-aligned with mReModel.
                    mCombModel.add(Bitmap.createScaledBitmap
                            (takeScreenshot(findViewById(R.id_2.box_model_set)), 540, 960, true));
                    // Starting ChangeModelAct on the last pass means it only starts after every
                    // capture is in mCombModel. Request code 300 marks its result.
                    if (i == (mReModel.size() - 1)) {
                        Intent intent = new Intent();
                        intent.setClass(DressingAct.this, ChangeModelAct.class);
                        startActivityForResult(intent, 300);
                    }
                }
            }
        });
    }

    private void btnChangeBackgroundClick() {
        btnChangeBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    int permission = ActivityCompat.checkSelfPermission
                            (DressingAct.this, "android.permission.READ_EXTERNAL_STORAGE");
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DressingAct.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                                AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_II);
                    } else {
                        boxChange.setVisibility(View.GONE);
                        // Only the references are dropped here; neither bitmap is recycled.
                        if (takeSaveBg != null && !takeSaveBg.isRecycled()) {
                            takeSaveBg = null;
                        }
                        if (takePicBmp != null && !takePicBmp.isRecycled()) {
                            takePicBmp = null;
                        }
                        // A snapshot of the current background is kept while the frame is open, so
                        // the close button can put it back.
                        takeSaveBg = takeBgScreenshot(imgBackground);
                        openChange = false;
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
                if (Build.VERSION.SDK_INT >= 23) {
                    int permission = ActivityCompat.checkSelfPermission(DressingAct.this,
                            "android.permission.READ_EXTERNAL_STORAGE");
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DressingAct.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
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
                materialHorizontalListView.setVisibility(View.VISIBLE);

            }
        });
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is checked on every API level. Until it is granted, the
                // tab does not switch and the preview does not start.
                int permission = ActivityCompat.checkSelfPermission(DressingAct.this, "android.permission.CAMERA");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DressingAct.this, new String[]{"android.permission.CAMERA"},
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
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (params.getSupportedFocusModes().contains(
                                Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        // TORCH keeps the flash lit during preview, and openFlash is not changed
                        // here.
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                    }
                    camera.startPreview();
                }
            }
        });
        btnDoTake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picture arrives later in previewCallback. Hiding boxTake and showing the
                // dialog keeps the shutter from being pressed again while a capture is pending.
                camera.takePicture(null, null, previewCallback);
                boxTake.setVisibility(View.GONE);
                dialog = ProgressDialog.show(DressingAct.this, null, "照片擷取中", true);
                // The dialog can be cancelled with back, but cancelling does not stop the pending
                // capture.
                dialog.setCancelable(true);
            }
        });
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding and then showing the SurfaceView destroys and recreates its surface, so
                // this activity's SurfaceHolder.Callback methods run again with the new cameraId.
                surfaceView.setVisibility(View.GONE);
                // cameraId only toggles between 0 and 1; the flash handler treats 1 as the front
                // lens.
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
                // Flash is only toggled for cameraId 0. It switches between OFF and ON, not the
                // TORCH mode set when the camera view opens.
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
        btnSaveBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgFrame.setVisibility(View.GONE);
                boxTake.setVisibility(View.GONE);
                materialHorizontalListView.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                boxButtonSet.setVisibility(View.VISIBLE);
                mClearList.setVisibility(View.VISIBLE);
                // Saving keeps whatever imgBackground now shows and discards the snapshot.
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
                // The snapshot must be restored before its reference is dropped below.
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
}
