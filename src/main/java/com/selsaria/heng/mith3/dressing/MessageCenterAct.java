/*
 * Settings menu screen: a drawer list whose rows open member, collection, contact, news, about,
 * privacy and instruction screens, or log out. Each onResume calls updateData, which fetches the
 * volunteer record into the static mData and stores its Pic in shared preferences. Only after that
 * reply is the list adapter attached, so the menu appears once the fetch succeeds. Logging out
 * posts the company id, signs out of Firebase Auth and Facebook login, stores the new volunteer id
 * the server returns, and closes the screen.
 */
package com.selsaria.heng.mith3.dressing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.adapters.ListViewAdapter;
import com.selsaria.heng.mith3.messageCenter.AboutUsAct;
import com.selsaria.heng.mith3.messageCenter.ContactUsAct;
import com.selsaria.heng.mith3.messageCenter.GroupCollectionAct;
import com.selsaria.heng.mith3.messageCenter.InstructionsAct;
import com.selsaria.heng.mith3.messageCenter.MemberInfoAct;
import com.selsaria.heng.mith3.messageCenter.NewsAct;
import com.selsaria.heng.mith3.messageCenter.PrivacyPolicyAct;
import com.selsaria.heng.mith3.messageCenter.SingleCollectionAct;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterAct extends AppCompatActivity {

    ListViewAdapter adapter;
    ImageView btnDrawerBack;
    ListView mDrawerList;
    List<String> drawerListItems;
    private FirebaseAuth mAuth;
    /**
     * Public and static, so it keeps the last volunteer record from updateData for as long as the
     * process lives, and other classes can read it.
     */
    public static Map<String, Object> mData;
    /**
     * Shared by both requests. updateData never shows a dialog itself; it only dismisses one that
     * insertVolunteers may have left open.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);

        btnDrawerBack = (ImageView) findViewById(R.id.btn_back);
        btnDrawerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAuth = FirebaseAuth.getInstance();

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setSelector(android.R.color.transparent);
        drawerListItems = new ArrayList<String>();
        // The blank first entry takes position 0, so the real menu rows start at 1, matching the
        // switch cases below.
        drawerListItems.add(" ");

        drawerListItems.add("會員資料");
        drawerListItems.add("單品收藏");
        drawerListItems.add("穿搭收藏");
        drawerListItems.add("聯絡我們");
        drawerListItems.add("最新消息");
        drawerListItems.add("關於我們");
        drawerListItems.add("隱私條款");
        drawerListItems.add("操作說明");
        drawerListItems.add("登出");

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = null;

                switch (position) {
                    case 1:
                        intent = new Intent(MessageCenterAct.this, MemberInfoAct.class);
                        break;
                    case 2:
                        intent = new Intent(MessageCenterAct.this, SingleCollectionAct.class);
                        // Passes action 0 to SingleCollectionAct.
                        intent.putExtra("action", 0);
                        break;
                    case 3:
                        intent = new Intent(MessageCenterAct.this, GroupCollectionAct.class);
                        break;
                    case 4:
                        intent = new Intent(MessageCenterAct.this, ContactUsAct.class);
                        break;
                    case 5:
                        intent = new Intent(MessageCenterAct.this, NewsAct.class);
                        break;
                    case 6:
                        intent = new Intent(MessageCenterAct.this, AboutUsAct.class);
                        break;
                    case 7:
                        intent = new Intent(MessageCenterAct.this, PrivacyPolicyAct.class);
                        break;
                    case 8:
                        intent = new Intent(MessageCenterAct.this, InstructionsAct.class);
                        break;
                    case 9:
                        // Logout sends a request instead of opening a screen, so intent stays null
                        // and nothing is started.
                        insertVolunteers();

                        break;
                }
                // Positions 0 (the blank row) and 9 leave intent null, so no activity is started
                // for them.
                if (intent != null) {
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the front, for example after MemberInfoAct closes, so the
        // menu reflects the latest volunteer data.
        updateData();
    }

    public void updateData() {

        Map<String, String> p = new HashMap<String, String>();
        p.put("VolunteersId", AppUtils.getSP(MessageCenterAct.this, "volunteers_id"));

        RemoteClient.post(MessageCenterAct.this, "https://api.example/webapi/Update_Volunteers", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    if (data.has("Volunteer")) {
                        JSONObject jo = data.getJSONObject("Volunteer");
                        mData = AppUtils.toMap(jo);

                        // Keeps the profile picture in shared preferences so it can be read
                        // outside this screen.
                        AppUtils.setSP(MessageCenterAct.this, "volunteers_image", SimpleUtil.getString(mData, "Pic"));

                        // The list gets its adapter only here. If the request fails or the reply
                        // has no Volunteer key, the menu stays empty.
                        adapter = new ListViewAdapter(MessageCenterAct.this, drawerListItems);
                        mDrawerList.setAdapter(adapter);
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

    public void insertVolunteers() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("CompanyId", AppUtils.CompanyId);
        // Any dialog that is still showing is dismissed before a new one is shown, so dialogs do
        // not pile up.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);

        System.out.println(p);
        RemoteClient.post(this, "https://api.example/webapi/Insert_Volunteers_Company", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    mAuth.signOut();
                    LoginManager.getInstance().logOut();
                    // The stored ids are cleared before VolunteersId is read. If the reply lacks
                    // that key, getString throws, volunteers_id stays empty, and the screen stays
                    // open with no toast.
                    AppUtils.setSP(MessageCenterAct.this, "volunteers_id", "");
                    AppUtils.setSP(MessageCenterAct.this, "volunteers_image", "");
                    String VolunteersId = data.getString("VolunteersId");
                    // The server's reply supplies a new volunteer id for the logged-out state,
                    // replacing the cleared one.
                    AppUtils.setSP(MessageCenterAct.this, "volunteers_id", VolunteersId);
                    AppUtils.setSP(MessageCenterAct.this, "fbid", "");
                    AppUtils.setSP(MessageCenterAct.this, "uid", "");
                    // finish only marks the activity to close, so the steps after it still run.
                    // sendTokenToServer gets the application context rather than this finishing
                    // activity.
                    finish();
                    AppUtils.sendTokenToServer(getApplicationContext());
                    Toast.makeText(MessageCenterAct.this, "已成功登出", Toast.LENGTH_SHORT).show();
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
}
