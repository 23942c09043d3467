package com.selsaria.heng.mith3.dressing;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;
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

/**
 * Holds the outfit being worn and asks a remote rule service whether each change is allowed; the
 * model and each garment layer are drawn from the state it keeps.
 */
public class DressingAct extends AppCompatActivity implements
        SurfaceHolder.Callback,
        ClearListAdapter.Callback {

    /**
     * These static fields are shared by every instance of the activity and keep their contents
     * when it is recreated in the same process.
     */
    public static Map<String, Object> mGetGoodsOne = new HashMap<>();
    public static HashMap<WearType, Integer> clickType = new HashMap<>();
    public static WearType clickWearType = null;
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    public static List<WearCompos> mCombinationObject = new ArrayList<>();
    /**
     * Maps a garment type to its view kind, 2 to 6, which picks the matching Pic2..Pic6 image.
     * Every TOP, PANT, COAT, SKIRT or DRESS entry in mCombinationObject needs a key here, or
     * showModelWearStatus fails when it unboxes a null.
     */
    static HashMap<WearType, Integer> wearMap = new HashMap<>();

    ProgressDialog dialog;

    int hasRule = 0;
    String GoodsId;
    String SN;
    WearType type;
    String Pic2;
    String Pic3;
    String Pic4;
    String Pic5;
    String Pic6;
    String code;
    String pattern;

    RelativeLayout boxTip;
    ImageView btnColor;
    ImageView tipImage;
    TextView tipWord;
    ClearListAdapter mClearAdapter;

    /**
     * Snapshot of the combination and wearMap taken before a change. A rejection from the rule
     * service restores from it, so both must be non-null whenever the server can answer with
     * result 0.
     */
    List<WearCompos> mTransitionObject;
    HashMap<WearType, Integer> mTransitionWearMap;
    Map<String, Object> mAllData;

    /**
     * Posts the query q and applies the answer. action 0 leaves the list as it is, 1 appends the
     * pending item from the fields above, 2 swaps the goods at pos, and 3 only applies the
     * returned pattern. deleteType is the type being taken off, or null. A failed request is
     * ignored and leaves all state as it was.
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
                    // Result 0 means the outfit breaks the rules: the previous state is rebuilt
                    // from the snapshot and the user is told so.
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
                            // Only the snapshot's first entry carries model and hair over into the
                            // rebuilt list.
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

                        // On rejection the type being removed is still taken out of the restored
                        // state. If the colour selection was on that type, the selection and the
                        // colour button are reset as well.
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

                        // This message reads "does not match the outfit rules" and is shown for
                        // every rejection.
                        Toast.makeText(DressingAct.this, "不符合穿搭規則", Toast.LENGTH_SHORT).show();

                    } else {

                        // For a delete, the colour selection is reset only when it was on the
                        // deleted type.
                        if (action == 0) {
                            if (clickType.containsKey(deleteType)) {
                                clickType.clear();
                                mGetGoodsOne.clear();
                                clickWearType = null;
                                btnColor.setImageResource(R.mipmap.color);
                            }
                            mClearAdapter.notifyDataSetChanged();
                        } else if (action == 1) {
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
                            // A newly added item starts at kind 2 (Pic2). The pattern parsed below
                            // may override this.
                            wearMap.put(type, 2);
                        } else if (action == 2) {
                            mCombinationObject.get(pos).setGoodsId(GoodsId);
                            mCombinationObject.get(pos).setSN(SN);
                            mCombinationObject.get(pos).setId2(Pic2);
                            mCombinationObject.get(pos).setId3(Pic3);
                            mCombinationObject.get(pos).setId4(Pic4);
                            mCombinationObject.get(pos).setId5(Pic5);
                            mCombinationObject.get(pos).setId6(Pic6);
                            mCombinationObject.get(pos).setData(mAllData);
                        }

                        // The pattern is a series of 4-character codes, optionally joined by "+".
                        // The first character names the type, the fourth is its kind digit, and
                        // the middle two are ignored. Example: "T..3+P..2" becomes "T..3P..2", so
                        // TOP is set to kind 3 and PANT to kind 2. A trailing chunk shorter than 4
                        // characters is dropped by the integer division.
                        ArrayList<String> codeList = new ArrayList<>();
                        String pattern = data.getString("pattern");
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

                        // Only T, P, D, S and C codes are recognised. Other letters are skipped.
                        // The fourth character must be a digit, or parseInt throws
                        // NumberFormatException, which the JSONException handler does not catch.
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

                        // Skipped for action 3: the pattern updates kinds but does not take
                        // garments off or show a tip.
                        if (action != 3) {

                            // A worn TOP, PANT, DRESS, SKIRT or COAT that the returned pattern
                            // leaves out is taken off. It is removed from the list and from
                            // wearMap together to keep both in step. Shoes, scarf, glasses and bag
                            // are never affected.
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

                            // Tip and colour-button updates belong to an added or swapped item, so
                            // a delete skips them.
                            if (action != 0) {
                                String tipText = SimpleUtil.getString(mAllData, "TipText");
                                String tipPicUrl = SimpleUtil.getString(mAllData, "TipPicUrl");
                                String url = null;

                                // SimpleUtil results are compared with the literal string "null".
                                // The tip box appears only when both text and picture are present,
                                // and it hides itself after 2000 ms.
                                if (!tipText.equals("null") && !tipPicUrl.equals("null")) {
                                    url = tipPicUrl;
                                    showGlide(url, tipImage);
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

                                // If the colour selection is on the type just changed, the button
                                // shows the new item's PicColor, or the default icon when there is
                                // none.
                                if (clickType.containsKey(type)) {
                                    String picColor = SimpleUtil.getString(mAllData, "PicColor");
                                    if (picColor.equals("null")) {
                                        btnColor.setImageResource(R.mipmap.color);

                                    } else {
                                        url = picColor;
                                        showGlide(url, btnColor);
                                    }
                                }
                            }
                        }
                    }

                    // Redraws in every branch, including a rejection, so the screen matches the
                    // restored or updated state.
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
     * Clears both views first, so with no MODEL entry the model and hair stay empty.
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

    private ImageView imgBackground;
    private ImageView imgModel;

    private ImageView imgTop;
    private ImageView imgTop4;
    private ImageView imgPant;
    private ImageView imgCoat;
    private ImageView imgSkirt;
    private ImageView imgDress;
    private ImageView imgShoes;
    private ImageView imgScarf;
    private ImageView imgGlasses;
    private ImageView imgBag;
    private ImageView imgHair;

    /**
     * Every garment view is blanked before redrawing. A kind that a type's switch does not handle
     * leaves that layer empty, for example a PANT of kind 3.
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
                // Unboxing this value needs a TOP key in wearMap. The same holds for PANT, COAT,
                // SKIRT and DRESS below.
                int kinds = wearMap.get(WearType.TOP);
                switch (kinds) {
                    // Kind 2 draws two layers for a top: Pic2 in imgTop and Pic4 in imgTop4.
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
                // Shoes, scarf, glasses and bag have no kind and always use Pic2.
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

        // The progress dialog is closed after each redraw. It is null if it was never shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Draws one type into the given view. Unlike showModelWearStatus this does not clear the view,
     * so an unknown kind or a type missing from wearMap leaves its current image in place.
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

    // send
    Bitmap overlayBitmap;
    File mSaveImage;

    /**
     * Builds one image from the background and the model-set view and writes it as a JPEG. Returns
     * null when the storage permission is not yet granted; the request result comes back under
     * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, and the caller has to call again after the
     * grant.
     */
    public File createSendFile() {
        // Reset so that a failed or skipped save returns null, not the file from an earlier call.
        overlayBitmap = null;
        mSaveImage = null;

        Bitmap b2 = takeScreenshot(imgBackground);
        Bitmap b1 = takeScreenshot(findViewById(R.id_2.box_model_set));
        // The background capture is passed first and the model-set capture second.
        overlayBitmap = overlay(b2, b1);


        // The runtime permission check applies only from API 24. Below that the file is written
        // directly.
        if (Build.VERSION.SDK_INT >= 24) {

            int permission = ActivityCompat.checkSelfPermission(DressingAct.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        DressingAct.this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
                try {
                    mSaveImage = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream outStream = new FileOutputStream(mSaveImage);
                    // Quality 100 is the highest JPEG quality, with the least compression.
                    overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); //向緩沖區之中壓縮圖片
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                mSaveImage = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileOutputStream outStream = new FileOutputStream(mSaveImage);
                overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); //向緩沖區之中壓縮圖片
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mSaveImage;
    }
}
