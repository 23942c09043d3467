package com.selsaria.heng.mith3.dressing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.ClearListAdapter;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.stores.StoreListAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class DressingAct extends AppCompatActivity implements
        SurfaceHolder.Callback, ClearListAdapter.Callback {

    String SN;

    /**
     * Keyed by type, so it holds at most one entry per type.
     */
    static HashMap<WearType, Integer> wearMap = new HashMap<>();  // wearMap判別人形穿著

    /**
     * LinkUrl for the shopping link is read from this map.
     */
    public static Map<String, Object> mGetGoodsOne = new HashMap<String, Object>();

    /**
     * Maps a type to its index in mCombinationObject; clickWearType is the key currently selected.
     */
    public static HashMap<WearType, Integer> clickType = new HashMap<>();
    public static WearType clickWearType = null;

    public static List<WearCompos> mCombinationObject = new ArrayList<>();

    TextView boxLeftBlank, boxRightBlank;

    RelativeLayout boxBgModelSet, boxApparelSet, boxMItem,
            boxChange, boxMenu, boxShopping, boxStore, boxFlower;

    /**
     * Index into mBackground; it also selects the SN_Z value sent with a favorite.
     */
    public static int modelPos = 0;

    ImageView imgRatingGrade, btnLove, btnZoomIn, btnInfo, btnColor, btnM, btnBackMain;

    private ImageView imgModel, imgTop, imgCoat, imgGlasses,imgBackground;

    TextView txtScore;

    ColorRecycleViewAdapter mColorRecycleViewAdapter;

    WearType type;

    List<JSONObject> mBackground;

    ProgressDialog dialog;

    boolean openApparel = false;
    boolean clickBlank = false;
    boolean openMItem = false;

    /**
     * Set true only after the favorite insert succeeds, and false after cancel or a successful
     * delete.
     */
    boolean hasCollection = false;  // 判斷是否收藏過

    // View Zoom function
    public static Bitmap zoomBitmap;

    /**
     * Screen width in pixels. Every blank, panel and model offset is derived from it, so it must
     * be set before these sizes are applied.
     */
    int width;

    private void btnShowAllButtonClick() {
        boxLeftBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the apparel panel is open, a tap on either blank closes it and moves the
                // model back to x = 0. Otherwise the tap only toggles clickBlank.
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
        // Tapping the model or any worn item toggles the same apparel panel.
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
            boxBgModelSet.setX((float)(width * 0.35 * 0.5));
        }


    }

    private void btnUnderneathClick() {
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty clickType means no item has been selected yet.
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
                    // non-empty. The value is an index into mCombinationObject, and unboxing it to
                    // int needs a non-null value.
                    int pos = clickType.get(clickWearType);
                    Map<String, Object> map = mCombinationObject.get(pos).data;
                    if (map.size() != 0) {
                        // Compared with the text "null", not a null reference. An item with no
                        // other colours is marked that way.
                        if (SimpleUtil.getString(map, "PicColor").equals("null")) {
                            boxFlower.setVisibility(View.GONE);
                            Toast.makeText(DressingAct.this, "此款式無其他花色", Toast.LENGTH_SHORT).show();
                        } else {
                            // Unchecked cast: CsnGroup must hold a list of maps for the colour
                            // adapter.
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

                // The background and the model set are captured separately and merged. The intent
                // below carries no extras; the merged image is left in the static zoomBitmap.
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
                // Needs at least two entries in wearMap. With one or none, the toast says an
                // outfit with no clothes cannot be collected.
                if (wearMap.size() > 1) {
                    Log.d("wearMap", String.valueOf(wearMap.size()));
                    new AlertDialog.Builder(DressingAct.this)
                            .setMessage(R.string.str_whether_collection)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Bitmap bmp = takeScreenshot(findViewById(R.id.box_bg_model_set));
                                    // Scaled to a fixed 351x625 whatever the screen size, so every
                                    // uploaded picture has the same pixel size.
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
                // Toggles the menu. The colour, change and menu boxes are always hidden, so only
                // this overlay can stay open.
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
                // The menu is closed after the store list is started.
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
                // The menu closes whether or not a link was opened.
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

        // One serial per type; a later entry of the same type overwrites an earlier one. Types
        // without a case here, such as MODEL, are not scored.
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

        p.put("FileName", "image"); // 總表是圖名 要加

        // Null or empty serials are left out of the request rather than sent as empty values.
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

        // Any earlier progress dialog is dismissed before the field is replaced, so it is not left
        // on screen without a reference.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中...", true);
        // Cancelling hides the dialog only; the request still runs and its callback still updates
        // the views.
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
                            // Only the presence of the Success key is checked, not its value. A
                            // missing item or Score throws JSONException, and nothing is shown.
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
                                // The score and rating image are hidden again after 5000 ms, that
                                // is 5 seconds.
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

    public String getStringImage(Bitmap bmp){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // JPEG at quality 100. Base64.DEFAULT also inserts line breaks every 76 characters, and
        // the server receives them as part of Pic.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    public void cancelGoodsComboFavorite() {
        // Clears the stored favorite id locally only; no request is sent.
        AppUtils.setSP(this, "favorite_id", "");
        hasCollection = false;
    }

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

        // Unlike the score request, the favorite also records the MODEL serial as SN_M.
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

        try {
            // modelPos selects the background whose SN is sent as SN_Z. Only JSONException is
            // caught, so modelPos must be a valid index into mBackground. A missing SN leaves SN_Z
            // null, and it is then omitted.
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
                                // deleteGoodsComboFavorite reads this stored id when removing the
                                // favorite.
                                AppUtils.setSP(DressingAct.this, "favorite_id", id);
                                hasCollection = true;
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
     * Shows no progress dialog of its own, yet its callbacks dismiss whatever dialog the field
     * currently holds. It sends favorite_id as stored, which is empty after
     * cancelGoodsComboFavorite.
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
                        // The stored favorite_id is left in place here; among these methods only
                        // cancelGoodsComboFavorite clears it.
                        if (data.has("Success")) {
                            //Set false for the posting
                            hasCollection = false;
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
        // Each side blank takes a third of the width. With width 1080 each is 359 px, leaving 362
        // px for the middle.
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
        im.width = width;
        boxBgModelSet.setLayoutParams(im);
        // 設右衣服分類框
        ViewGroup.LayoutParams ia = boxApparelSet.getLayoutParams();
        // Must match the 0.35 factor used in btnShowApparelAction, or the model shift no longer
        // equals half the panel.
        ia.width = (int)(width * 0.35);
        boxApparelSet.setLayoutParams(ia);
        // Starts hidden so the view agrees with openApparel starting false.
        boxApparelSet.setVisibility(View.GONE);
    }
}
