/*
 * Lists the company's stores with their distance from the device, and opens a detail screen or a
 * map screen on request. When fine-location permission is granted, a GoogleApiClient is built and
 * connected. onConnected then stores the last known latitude and longitude in shared preferences
 * and calls loadStoreList. That method posts the coordinates and CompanyId to the List_Branch
 * endpoint and fills the static mStoreList, which the adapter displays. The client connects in
 * onStart and disconnects in onStop, so the location is read again on each connection.
 */
package com.selsaria.heng.mith3.stores;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.DividerItemDecoration;
import com.selsaria.heng.mith3.utils.RecyclerViewPositionHelper;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListAct extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * This list is public and static, and each onCreate replaces it with a new empty list. The
     * adapter holds this same instance, so the clear and addAll calls in loadStoreList change
     * exactly what it shows.
     */
    public static List<Object> mStoreList;

    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    CatalogRecycleViewAdapter mCatalogRecycleViewAdapter;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    SwipeRefreshLayout mRefreshLayout;
    int nWidth;
    /**
     * With a single column the grid behaves as a plain vertical list.
     */
    private static final int NUM_COLUMNS = 1;

    ProgressDialog dialog;

    GoogleApiClient mGoogleApiClient;

    RelativeLayout btnMap;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_list);

        mStoreList = new ArrayList<Object>();
        mStoreList.clear();

        // If permission is already granted, the client is built now. If not, a request is made
        // with code 9999, and onRequestPermissionsResult builds the client once the user grants
        // it. If the user denies it, no client exists and no list is ever loaded.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }



        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.title_store_info));

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnMap = (RelativeLayout)findViewById(R.id.btn_map);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreListAct.this, StoreMapAct.class);
                startActivity(intent);
            }
        });

        nWidth = AppUtils.getHalfWidthByScreenWidth(this);


        // The adapter is attached to the still-empty list. Rows appear only after loadStoreList
        // fills it.
        initRecycleView();
    }

    /**
     * Instance fields are initialised before onCreate runs, so 9999 is already set when onCreate
     * passes it, even though the field is declared after that method.
     */
    final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 9999;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {

                // The result arrays are empty when the permission dialog is interrupted. That
                // case, and a denial, leave the client unbuilt.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient();
                }
                return;
            }

        }
    }

    protected void onStart() {
        super.onStart();

        // mGoogleApiClient is null until permission has been granted, so this check skips
        // connecting before then.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released while the screen is hidden; onStart connects it again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    // addapter for recycle view
    public class CatalogRecycleViewAdapter extends RecyclerView.Adapter<CatalogRecycleViewAdapter.ViewHolder> {
        List<Object> mList;
        Context mContext;

        public CatalogRecycleViewAdapter(Context context, List<Object> list) {
            this.mContext = context;
            this.mList = list;
        }

        /**
         * The adapter's list is replaced and a full redraw is triggered.
         */
        public void setList(List<Object> list) {
            this.mList = list;
            notifyDataSetChanged();
        }


        @Override
        public CatalogRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_item, null);
            CatalogRecycleViewAdapter.ViewHolder viewHolder = new CatalogRecycleViewAdapter.ViewHolder(itemLayoutView);

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(final CatalogRecycleViewAdapter.ViewHolder viewHolder, final int position) {
            final Object item = mList.get(position);
            // Each entry is expected to be a Map of one store's JSON fields, as produced by
            // SimpleUtil.toList; the cast is unchecked.
            final Map<String, Object> map = (Map) item;

            viewHolder.storeName.setText(SimpleUtil.getString(map, "BranchName"));
            viewHolder.storeAddress.setText(SimpleUtil.getString(map, "Address"));

            // Distance is in metres. Above 1000 it shows in km with at most one decimal: 1234.5
            // gives "1.2km". At 1000 or less the fraction is cut off: 999.9 gives "999m". Rows
            // without the key show no distance.
            if(map.containsKey("distance")) {
                double distance = Double.parseDouble(SimpleUtil.getString(map, "distance"));
                if (distance > 1000) {
                    DecimalFormat df = new DecimalFormat("#.#");
                    viewHolder.distance.setText(df.format(distance / 1000) + "km");
                }else{
                    int dis = (int)distance;
                    viewHolder.distance.setText(String.valueOf(dis) + "m");
                }
            } else {
                viewHolder.distance.setText("");
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, StoreInformationAct.class);
                    // The row's map is serialised back to JSON so StoreInformationAct can parse it
                    // from the "json" extra.
                    intent.putExtra("json", new JSONObject(map).toString());
                    startActivity(intent);
                }
            });

        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView storeName;
            public TextView storeAddress;
            public TextView distance;

            // We also create a constructor that accepts the entire item row and does the view lookups to find each subview
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                storeName = (TextView) itemLayoutView.findViewById(R.id.store_name);
                storeAddress = (TextView) itemLayoutView.findViewById(R.id.store_address);
                distance = (TextView)itemLayoutView.findViewById(R.id.distance);
            }
        }
    }

    private void initRecycleView(){
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The divider reads the manager's orientation before it is set below. GridLayoutManager
        // already defaults to vertical, so both agree.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, mGridLayoutManager.getOrientation()));
        mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(this, mStoreList);
        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
    }

    /**
     * The shared list is cleared before the request is sent. On failure the screen therefore ends
     * up empty rather than showing stale rows. The coordinates come from the "latitude" and
     * "longitude" preferences that onConnected writes just before calling this method.
     */
    public void loadStoreList(){

        mStoreList.clear();

        Map<String,String> params = new HashMap<String,String>();
        params.put("CompanyId", AppUtils.CompanyId);
        params.put("lng", AppUtils.getSP(this, "longitude"));
        params.put("lat", AppUtils.getSP(this, "latitude"));


        dialog = ProgressDialog.show(this, null, "讀取中", true);
        // The user can cancel the dialog with the back key, but the request still finishes and its
        // callback still runs.
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://store-api.example/webapi/List_Branch", params, new RemoteClient.RemoteCallback() {
            public void success(JSONObject data) {
                System.out.println(data);
                if(dialog!=null)
                    dialog.dismiss();

                // The response must carry a "list" array of store objects. When the key is absent,
                // a load-failure toast is shown and the list stays empty.
                if(data.has("list")){
                    try {
                        JSONArray arr = data.getJSONArray("list");

                        List<Object> list = SimpleUtil.toList(arr);
                        mStoreList.addAll(list);

                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(StoreListAct.this, getString(R.string.err_load_fail), Toast.LENGTH_SHORT).show();
                }

                // Both branches end with the adapter bound to mStoreList. When the list is empty,
                // a new adapter is created and attached; otherwise the existing adapter is pointed
                // at the same list.
                if(mStoreList.size()==0){
                    mCatalogRecycleViewAdapter = new CatalogRecycleViewAdapter(StoreListAct.this, mStoreList);
                    mRecyclerView.setAdapter(mCatalogRecycleViewAdapter);
                }else{
                    mCatalogRecycleViewAdapter.setList(mStoreList);
                }

                mCatalogRecycleViewAdapter.notifyDataSetChanged();
            }
            public void failure(String errorBody) {
                if(dialog!=null)
                    dialog.dismiss();
                Toast.makeText(StoreListAct.this, getString(R.string.err_load_fail), Toast.LENGTH_SHORT).show();
                // Because the list was cleared before posting, this refresh shows an empty list.
                mCatalogRecycleViewAdapter.notifyDataSetChanged();
            }
        });

    }


    // Paging state, currently unused
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 0;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int currentPage = 0;


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        System.out.println("onConnected.....");

        // The code proceeds when either fine or coarse location is granted. getLastLocation can
        // return null, for example before the device has any fix, and then no list request is made
        // on this connection.
        if (this == null || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (location != null) {
                System.out.println("last location.." + location);
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());

                // These keys are the ones loadStoreList reads, so they must be written before that
                // method is called below.
                AppUtils.setSP(this, "latitude", lat);
                AppUtils.setSP(this, "longitude", lng);

                loadStoreList();

            }

        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * This listener callback and the others around it are empty. Only the last known location read
     * in onConnected triggers a reload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * The activity serves as both the connection and failure callback, and the location API is
     * added before build. Connecting right away lets onConnected run without waiting for the next
     * onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
}
