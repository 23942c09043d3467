/*
 * Shows the choice between the catalog and the dressing flow. Both buttons start hidden and are
 * placed at 36% of the screen height. getCompany then asks the server whether the catalog is
 * hidden, and either jumps straight to DressingAct and closes this screen or reveals both buttons.
 * The dressing button sends first-time users through TourGuideAct, whose creation marks the tour
 * as read. A loading dialog shown before the tour opens is dismissed by onResume when the user
 * comes back.
 */
package com.selsaria.heng.mith3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selsaria.heng.mith3.dressing.DressingAct;
import com.selsaria.heng.mith3.seeCatalog.CatalogAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainChooseAct extends AppCompatActivity{
	
	RecyclerView mRecyclerView;

	private static final int NUM_COLUMNS = 1;
    GridLayoutManager mGridLayoutManager;
    Context mContext;

    TextView btnCatalog,btnDressing,btnLarge;

    int nWidth;
    int aHeight;

    List<String> item = Arrays.asList("2017-04-02", "2017-04-12", "2017-05-02", "2017-05-02");

    ProgressDialog dialog;
    
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        mContext = this;

        nWidth = AppUtils.getHalfWidthByScreenWidth(this);

        aHeight = AppUtils.getScreenHeight(this);

        btnCatalog = (TextView) findViewById(R.id.btn_catalog);

        btnDressing = (TextView) findViewById(R.id.btn_dressing);

        btnCatalog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainChooseAct.this, CatalogAct.class);
                startActivity(intent);
            }
        });

        btnCatalog.setVisibility(View.GONE);

        btnDressing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 已看過導覽則直接進入試穿，否則先顯示導覽
                boolean readTour = AppUtils.getReadDescription(MainChooseAct.this, "read_description");
                // TourGuideAct.onCreate writes read_description as true, so once the tour has
                // opened, taps go straight to DressingAct.
                if(readTour) {
                    Intent intent = new Intent(MainChooseAct.this, DressingAct.class);

                    intent.putExtra("Pic_Size", "Small");
                    startActivity(intent);
                } else {
                    // This dialog stays up while the tour runs; onResume closes it when this
                    // screen comes back to the front.
                    dialog = ProgressDialog.show(MainChooseAct.this, null, "讀取中", true);
                    dialog.setCancelable(true);

                    Intent intent = new Intent(MainChooseAct.this, TourGuideAct.class);
                    startActivity(intent);
                }
            }
        });

        btnDressing.setVisibility(View.GONE);

        // Places both buttons 36% of the way down the screen; for example, a height of 1920 gives
        // 691.2.
        btnCatalog.setY((float) (aHeight * 0.36));

        btnDressing.setY((float) (aHeight * 0.36));

        // Only getCompany's success callback decides whether the buttons become visible.
        getCompany();
	}

    @Override
    protected void onResume() {
        super.onResume();
        checkGooglePlayServicesAvailable();
        // Closes whichever dialog the field holds, including the one shown before opening the
        // tour.
        if(dialog != null ) dialog.dismiss();
    }

    /**
     * Returns true only when Play Services reports SUCCESS; any other status is logged with its
     * error string.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            Log.e("MainChooseAct", "Google Play Services not available: " + GooglePlayServicesUtil.getErrorString(status));
            return false;
        }

        return true;
    }

    /**
     * Posts the company id to read the company's settings. A true item.IsHideCatalog sends the
     * user straight to DressingAct with Pic_Size "Small" and finishes this screen, while false
     * shows both buttons. A missing field or a failed request closes the dialog and leaves both
     * buttons hidden.
     */
    private void getCompany() {
        Map<String, String> params = new HashMap<>();

        params.put("CompanyId", AppUtils.CompanyId);
        if( dialog != null ) dialog.dismiss();
        dialog = ProgressDialog.show(mContext, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(params);
        RemoteClient.post(
                mContext,
                "https://app-server.example/webapi/Get_Company",
                params,
                new RemoteClient.RemoteCallback() {
                    @Override
                    public void success(JSONObject data) {
                        System.out.println(data);
                        if( dialog != null ) dialog.dismiss();
                        try {
                            // 隱藏型錄時直接進入試穿
                            boolean IsHideCatalog = data.getJSONObject("item").getBoolean("IsHideCatalog");
                            if(IsHideCatalog) {
                                Intent intent = new Intent(MainChooseAct.this, DressingAct.class);
                                intent.putExtra("Pic_Size", "Small");
                                startActivity(intent);

                                // Back from DressingAct then does not return to a choice screen
                                // with no buttons.
                                finish();
                            }
                            else {
                                btnDressing.setVisibility(View.VISIBLE);
                                btnCatalog.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failure(String errorBody) {
                        if( dialog != null ) dialog.dismiss();
                    }
                }
        );
    }
}
