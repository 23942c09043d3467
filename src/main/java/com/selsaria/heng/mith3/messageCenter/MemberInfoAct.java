/*
 * Shows and edits a volunteer's profile. onCreate wires the views, then loads the saved profile
 * with updateData(0) and the city and area lists with getRegiserOptionList. Tapping a field box
 * opens a text, date or number dialog that writes only into the on-screen TextView. Nothing is
 * sent until the user confirms the submit button, when updateData(1) posts every field with cityId
 * and areaId. A cropped picture goes through onActivityResult to updateData(2) as Base64 JPEG
 * text. Every reply refills the views and memberData, which the two spinner listeners read on
 * their first selection to preselect the saved city and area.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.selsaria.heng.mith3.utils.CircleImageView;
import com.selsaria.heng.mith3.utils.RemoteClient;
import com.selsaria.heng.mith3.utils.SimpleUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoAct extends AppCompatActivity implements View.OnClickListener {
    ImageView btnBack;
    TextView title;
    TextView btnSubmit;
    Spinner spinnerCity, spinnerArea;

    /**
     * Tappable rows; onClick maps each click, by view id, to a dialog that edits the matching
     * TextView below.
     */
    LinearLayout boxName, boxMail, boxPhone, boxAddress;
    RelativeLayout boxBirthday, boxHeight, boxWeight, boxAge, boxBust, boxWaist, boxHip;
    RelativeLayout btnEdit;
    TextView txtName, txtMail, txtPhone, txtAddress, txtBirthday, txtHeight, txtWeight, txtAge, txtBust,  textWaist, txtHip;
    CircleImageView image;

    /**
     * A single progress dialog shared by all requests: updateData replaces it, and the callbacks
     * of both requests dismiss whatever it holds at that moment.
     */
    ProgressDialog dialog;
    /**
     * The last Volunteer object returned by the server, as a map. It stays null until the first
     * updateData reply arrives. The spinner listeners read the saved CityId and AreaId from it.
     */
    Map<String, Object> memberData;
    /**
     * Display names for the city and area spinners. areaArray holds only the areas whose CityId
     * equals the current cityId, in mAreaList order.
     */
    ArrayList<String> cityArray, areaArray;
    /**
     * Raw city and area records from the option list. Each area record carries a CityId that links
     * it to a city's Id.
     */
    List<Object> mCityList, mAreaList;
    /**
     * loadCityId and loadAreaId are the saved ids read from memberData. cityId and areaId are the
     * current picks sent on submit. imageBase64 holds the cropped picture for updateData(2).
     */
    String loadCityId, loadAreaId, cityId, areaId, imageBase64;
    /**
     * Each flag stays true until its spinner's first selection event. That first event restores
     * the saved choice instead of keeping the default first item.
     */
    boolean isFirstLoadCity, isFirstLoadArea;
    final Calendar mCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_info);
        // Both flags are set before any listener is attached, so the selection events fired when
        // adapters are first set go down the restore path.
        isFirstLoadCity = true;
        isFirstLoadArea = true;

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = findViewById(R.id.title);
        title.setText(R.string.title_member_information);
        image = findViewById(R.id.image);
        btnSubmit = findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Asks before submitting. Only the positive button sends the edited fields,
                // through updateData(1).
                new AlertDialog.Builder(MemberInfoAct.this)
                        .setTitle(R.string.str_confirm_message)
                        .setMessage(R.string.str_whether_update)
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                updateData(1);
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the confirm dialog, and the edited values
                                // stay on screen unsent.
                                return;
                            }
                        }).show();
            }
        });

        spinnerArea = findViewById(R.id.spinner_area);
        spinnerCity = findViewById(R.id.spinner_city);
        btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts the square crop flow, whose result comes back in onActivityResult.
                onSelectImageClick(v);
            }
        });

        boxName = findViewById(R.id.box_name);
        boxMail = findViewById(R.id.box_mail);
        boxPhone = findViewById(R.id.box_phone);
        boxAddress = findViewById(R.id.box_address);
        boxBirthday = findViewById(R.id.box_birthday);
        boxHeight = findViewById(R.id.box_height);
        boxWeight = findViewById(R.id.box_weight);
        boxAge = findViewById(R.id.box_age);
        boxBust = findViewById(R.id.box_bust);
        boxWaist = findViewById(R.id.box_waist);
        boxHip = findViewById(R.id.box_hip);

        // Every registered box shares this activity's onClick, which switches on the view id.
        boxName.setOnClickListener(this);
        boxMail.setOnClickListener(this);
        boxPhone.setOnClickListener(this);
        boxAddress.setOnClickListener(this);
        boxBirthday.setOnClickListener(this);
        boxHeight.setOnClickListener(this);
        boxWeight.setOnClickListener(this);
        boxBust.setOnClickListener(this);
        boxWaist.setOnClickListener(this);
        boxHip.setOnClickListener(this);

        txtName = findViewById(R.id.txt_name);
        txtMail = findViewById(R.id.txt_mail);
        txtPhone = findViewById(R.id.txt_phone);
        txtAddress = findViewById(R.id.txt_address);
        txtBirthday = findViewById(R.id.txt_birthday);
        txtHeight = findViewById(R.id.txt_height);
        txtWeight = findViewById(R.id.txt_weight);
        txtAge = findViewById(R.id.txt_age);
        txtBust = findViewById(R.id.txt_bust);
        textWaist = findViewById(R.id.text_waist);
        txtHip = findViewById(R.id.txt_hip);

        // The profile request and the option list request run side by side. The first city
        // selection reads memberData from the first and mCityList from the second.
        updateData(0);
        getRegiserOptionList();

        // Setting the city adapter in getRegiserOptionList fires a selection at the default
        // position. On that first call the saved city is looked up in place of the default.
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isFirstLoadCity)
                {
                    isFirstLoadCity = false;
                    // The code treats the text "null" as meaning no saved value here and
                    // throughout this class.
                    loadCityId = SimpleUtil.getString(memberData,"CityId");

                    // With no saved city, the city at the reported position becomes cityId.
                    if(!loadCityId.equals("null")){
                        // Scans every city for the saved id. When setSelection(i) changes the
                        // selection, the listener is called again and handled by the else branch
                        // with the new position.
                        for(int i=0; i < mCityList.size(); i++){
                            Map<String, Object> city = (Map<String, Object>) mCityList.get(i);
                            if(SimpleUtil.getString(city,"Id").equals(loadCityId)){
                                cityId = SimpleUtil.getString(city,"Id");
                                spinnerCity.setSelection(i);
                            }
                        }
                    }
                    else{
                        Map<String, Object> c = (Map<String, Object>) mCityList.get(position);
                        cityId = SimpleUtil.getString(c,"Id");
                    }


                    //Area
                    areaArray.clear();
                    // Rebuilds areaArray from the areas whose CityId equals cityId, keeping
                    // mAreaList order. For example, areas A (city 1), B (city 2) and C (city 1)
                    // with cityId 1 give [A, C].
                    for(Object area:mAreaList){
                        Map<String, Object> aObj = (Map<String, Object>) area;
                        if(SimpleUtil.getString(aObj,"CityId").equals(cityId)){
                            areaArray.add(SimpleUtil.getString(aObj,"Name"));
                        }
                    }
                    // A fresh adapter replaces the old one, and setting it lets the area spinner
                    // fire a selection for the rebuilt list.
                    ArrayAdapter<String > mAreaArray = new ArrayAdapter<String >(MemberInfoAct.this,R.layout.spinner_item1,areaArray);
                    mAreaArray.setDropDownViewResource(R.layout.spinner_item1);
                    spinnerArea.setAdapter(mAreaArray);

                }
                else{
                    // For later picks, position indexes mCityList directly, because cityArray was
                    // built from mCityList in the same order.
                    Map<String, Object> c = (Map<String, Object>) mCityList.get(position);
                    cityId = SimpleUtil.getString(c,"Id");

                    //Area
                    areaArray.clear();
                    // Uses the same filtering as the first-load branch, so the area list follows
                    // the city just picked.
                    for(Object area:mAreaList){
                        Map<String, Object> aObj = (Map<String, Object>) area;
                        if(SimpleUtil.getString(aObj,"CityId").equals(cityId)){
                            areaArray.add(SimpleUtil.getString(aObj,"Name"));
                        }
                    }
                    ArrayAdapter<String > mAreaArray = new ArrayAdapter<String >(MemberInfoAct.this,R.layout.spinner_item1,areaArray);
                    mAreaArray.setDropDownViewResource(R.layout.spinner_item1);
                    spinnerArea.setAdapter(mAreaArray);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first area selection restores the saved AreaId. Later selections map the
                // position through areaAt.
                if(isFirstLoadArea)
                {
                    isFirstLoadArea = false;
                    loadAreaId = SimpleUtil.getString(memberData,"AreaId");
                    // With no saved area, the area at the reported position within the current
                    // city becomes areaId.
                    if(loadAreaId.equals("null")){
                        Map<String, Object> a = areaAt(position);
                        areaId = SimpleUtil.getString(a,"Id");
                    }
                    else{
                        // Searches all areas for the saved id, then selects it by the index of its
                        // name in areaArray, since the spinner lists only the current city's
                        // areas.
                        for(int i = 0; i < mAreaList.size(); i++){
                            Map<String, Object> area = (Map<String, Object>) mAreaList.get(i);
                            if(SimpleUtil.getString(area,"Id").equals(loadAreaId)){
                                areaId = SimpleUtil.getString(area,"Id");
                                spinnerArea.setSelection(areaArray.indexOf(SimpleUtil.getString(area,"Name")));
                            }
                        }
                    }

                }
                else{
                    // The position counts only within the filtered list, so areaAt walks mAreaList
                    // again to find the matching record.
                    Map<String, Object> a = areaAt(position);
                    areaId = SimpleUtil.getString(a,"Id");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }

    // The area spinner lists only the areas of cityId, so its position counts among those.
    Map<String, Object> areaAt(int position){
        // Example: areas A (city 1), B (city 2) and C (city 1), with cityId 1 and position 1. A
        // matches and position drops to 0, B is skipped, and C matches at 0 and is returned.
        for(Object area:mAreaList){
            Map<String, Object> aObj = (Map<String, Object>) area;
            // The && short-circuits, so position is decremented only for areas of cityId, and only
            // those are counted.
            if(SimpleUtil.getString(aObj,"CityId").equals(cityId) && position-- == 0){
                return aObj;
            }
        }
        // Reached when position lies past the last area of cityId.
        return null;
    }

    /**
     * type 0 only loads the profile, type 1 sends the edited text fields with the chosen city and
     * area, and type 2 uploads imageBase64. Every type sends VolunteersId and gets the same
     * Volunteer reply.
     */
    public void updateData(final int type){
        Map<String, String> p = new HashMap<>();
        // Identifies the volunteer by the value AppUtils.getSP returns for the key volunteers_id.
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));

        if(type == 1){
            // Values are read from the TextViews as shown, so whatever the dialogs last wrote is
            // submitted. Birthday goes in the yyyy-MM-dd form that the date picker writes.
            p.put("RealName", txtName.getText().toString());
            p.put("CityId", cityId);
            p.put("AreaId", areaId);
            p.put("Address", txtAddress.getText().toString());
            p.put("Email", txtMail.getText().toString());
            p.put("ContactTel", txtPhone.getText().toString());
            p.put("Birthday", txtBirthday.getText().toString());
            p.put("Height", txtHeight.getText().toString());
            p.put("Weight", txtWeight.getText().toString());
            p.put("Bust", txtBust.getText().toString());
            p.put("Waist", textWaist.getText().toString());
            p.put("Hips", txtHip.getText().toString());
        }
        else if(type == 2){
            p.put("Pic", imageBase64);
            p.put("FileName", "image");
        }

        // Closes any progress dialog still showing before opening a new one, so the dialog field
        // refers to the newest request.
        if(dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, "更新中...", true);
        // Cancelable, so back can close it. The callbacks still run and dismiss whatever the
        // dialog field holds then.
        dialog.setCancelable(true);

        RemoteClient.post(this, "https://app.example/webapi/Update_Volunteers", p, new RemoteClient.RemoteCallback(){
            @Override
            public void success(JSONObject data) {
                System.out.println(data);

                try {
                    // A reply without Volunteer leaves the views and memberData as they were.
                    if(data.has("Volunteer")){
                        JSONObject jo = data.getJSONObject("Volunteer");
                        // memberData is replaced on every reply, including type 0, so later reads
                        // see the latest saved ids.
                        memberData = AppUtils.toMap(jo);

                        String realName = SimpleUtil.getString(memberData,"RealName");
                        String email = SimpleUtil.getString(memberData,"Email");
                        String contactTel = SimpleUtil.getString(memberData,"ContactTel");
                        String address = SimpleUtil.getString(memberData,"Address");

                        // A value longer than ten characters is cut to its first ten, the
                        // yyyy-MM-dd part that the birthday dialog can parse.
                        String birthday = SimpleUtil.getString(memberData,"BirthdayString");
                        if(birthday.length() > 10){
                            birthday = birthday.substring(0, 10);
                        }

                        String age = SimpleUtil.getString(memberData,"Age");
                        String height = SimpleUtil.getString(memberData,"Height");
                        String weight = SimpleUtil.getString(memberData,"Weight");
                        String bust = SimpleUtil.getString(memberData,"Bust");
                        String waist = SimpleUtil.getString(memberData,"Waist");
                        String hips = SimpleUtil.getString(memberData,"Hips");
                        String pic = SimpleUtil.getString(memberData,"Pic");
                        // A field whose text is "null" keeps what its view already shows, so an
                        // empty server value never overwrites a local edit.
                        if(!realName.equals("null")){
                            txtName.setText(SimpleUtil.getString(memberData,"RealName"));
                        }
                        if(!email.equals("null")){
                            txtMail.setText(email);
                        }
                        if(!contactTel.equals("null")){
                            txtPhone.setText(contactTel);
                        }
                        if(!address.equals("null")){
                            txtAddress.setText(address);
                        }
                        if(!birthday.equals("null")){
                            txtBirthday.setText(birthday);
                        }
                        if(!age.equals("null")){
                            txtAge.setText(age);
                        }
                        if(!height.equals("null")){
                            txtHeight.setText(height);
                        }
                        if(!weight.equals("null")){
                            txtWeight.setText(weight);
                        }
                        if(!bust.equals("null")){
                            txtBust.setText(bust);
                        }
                        if(!waist.equals("null")){
                            textWaist.setText(waist);
                        }
                        if(!hips.equals("null")){
                            txtHip.setText(hips);
                        }
                        // Glide loads the picture from the Pic value into the round image view.
                        if(!pic.equals("null")){
                            Glide.with(MemberInfoAct.this).load(pic).into(image);
                        }

                        // Only a submit shows the success toast. After an upload, the returned Pic
                        // value is stored with AppUtils.setSP under volunteers_image.
                        if(type == 1){
                            Toast.makeText(MemberInfoAct.this,"已成功更新",Toast.LENGTH_SHORT).show();
                        }
                        else if(type == 2){
                            AppUtils.setSP(MemberInfoAct.this, "volunteers_image", pic);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing, including when a JSONException was caught above.
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void failure(String errorBody) {
                if(dialog != null) {
                    dialog.dismiss();
                }
                // A submit or a picture upload that did not get through says so.
                if(type != 0){
                    Toast.makeText(MemberInfoAct.this,"更新失敗",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the city and area lists and fills the city spinner. The lists are recreated first,
     * so the listeners find empty lists, not null ones, until the reply arrives.
     */
    public void getRegiserOptionList(){
        mCityList = new ArrayList<>();
        mAreaList = new ArrayList<>();
        cityArray = new ArrayList<>();
        areaArray = new ArrayList<>();

        Map<String, String> p = new HashMap<>();
        RemoteClient.post(this, "https://app.example/webapi/Get_RegiserOptionList", p, new RemoteClient.RemoteCallback(){
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                // Also dismisses the shared progress dialog, which may belong to the profile
                // request started just before this one.
                if(dialog != null) {
                    dialog.dismiss();
                }

                try {
                    // Both arrays must be present. A missing key throws JSONException, and the
                    // city spinner then gets no adapter.
                    JSONArray ja = data.getJSONArray("CityList");
                    mCityList.addAll(AppUtils.toList(ja));

                    JSONArray ja1 = data.getJSONArray("AreaList");
                    mAreaList.addAll(AppUtils.toList(ja1));

                    // cityArray is built in mCityList order, so a spinner position is also an
                    // index into mCityList.
                    for(Object city:mCityList){
                        Map<String, Object> cityObj = (Map<String, Object>) city;
                        cityArray.add(SimpleUtil.getString(cityObj,"Name"));
                    }
                    ArrayAdapter<String > mCityArray = new ArrayAdapter<String >(MemberInfoAct.this,R.layout.spinner_item1,cityArray);
                    mCityArray.setDropDownViewResource(R.layout.spinner_item1);
                    // Setting the adapter fires the city listener's first selection, which begins
                    // restoring the saved city and then the area.
                    spinnerCity.setAdapter(mCityArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(String errorBody) {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        // Text boxes open showEnterDialog with the current text, and the birthday box opens a date
        // picker. Measurement boxes open showNumberDialog. The type number passed selects which
        // TextView the dialog writes back to.
        switch (v.getId()) {
            case R.id.box_name:
                showEnterDialog(1,txtName.getText().toString());
                break;
            case R.id.box_mail:
                showEnterDialog(2,txtMail.getText().toString());
                break;
            case R.id.box_phone:
                showEnterDialog(3,txtPhone.getText().toString());
                break;
            case R.id.box_address:
                showEnterDialog(4,txtAddress.getText().toString());
                break;
            case R.id.box_birthday:
                // Dashes are removed, so yyyy-MM-dd becomes yyyyMMdd and can be cut at fixed
                // offsets 0-4, 4-6 and 6-8.
                String birthday = txtBirthday.getText().toString().replace("-","");

                View dialogView = View.inflate(this, R.layout.date_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);

                // With a stored value, the picker gets the year, the month minus 1 (DatePicker
                // months start at 0, so 05 becomes 4) and the day. An empty field leaves the
                // picker on its default date.
                if(birthday.length() > 0){
                    datePicker.updateDate(
                            Integer.parseInt(birthday.substring(0,4)),
                            Integer.parseInt(birthday.substring(4,6)) -1,
                            Integer.parseInt(birthday.substring(6,8)));
                }


                datePicker.setVisibility(View.VISIBLE);

                dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year =  datePicker.getYear();

                        // Stores the picked day in mCalendar with hour and minute set to 0.
                        mCalendar.set(year, month, day,0, 0);

                        String sYear = String.valueOf(year);
                        String sMonth, sDay;
                        // The month is turned back to 1-based, and month and day are zero-padded.
                        // Month index 2 and day 7 give -03-07, the yyyy-MM-dd form that this case
                        // and updateData read back.
                        if(month + 1 < 10){
                            sMonth = "0" + String.valueOf(month + 1);
                        }
                        else{
                            sMonth = String.valueOf(month + 1);
                        }
                        if(day < 10){
                            sDay = "0" + String.valueOf(day);
                        }
                        else{
                            sDay = String.valueOf(day);
                        }
                        txtBirthday.setText(sYear + "-" + sMonth + "-" + sDay);
                        alertDialog.dismiss();
                    }
                });

                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
                break;
            case R.id.box_height:
                // parseNumber turns an empty or non-numeric field into 0, which becomes the
                // picker's start value.
                showNumberDialog(6,parseNumber(txtHeight.getText().toString()));
                break;
            case R.id.box_weight:
                showNumberDialog(7,parseNumber(txtWeight.getText().toString()));
                break;
            case R.id.box_age:
                showNumberDialog(8,parseNumber(txtAge.getText().toString()));
                break;
            case R.id.box_bust:
                showNumberDialog(9,parseNumber(txtBust.getText().toString()));
                break;
            case R.id.box_waist:
                showNumberDialog(10,parseNumber(textWaist.getText().toString()));
                break;
            case R.id.box_hip:
                showNumberDialog(11,parseNumber(txtHip.getText().toString()));
                break;

            default:
                break;
        }
    }

    // Returns 0 when the field is empty or not a whole number.
    int parseNumber(String text){
        // Decimal text such as 65.5 also throws here and so gives 0.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * type 6 to 11 selects the TextView that OK writes the picked value into: height, weight, age,
     * bust, waist or hip. num is the starting value.
     */
    public void showNumberDialog(final int type, int num){
        final Dialog d = new Dialog(this);
        d.setTitle("Please enter");
        d.setContentView(R.layout.number_picker);
        Button b1 = (Button) d.findViewById(R.id.btn_set);
        Button b2 = (Button) d.findViewById(R.id.btn_cancel);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        // Only the maximum is set. NumberPicker's minimum defaults to 0, giving a range of 0 to
        // 200.
        np.setMaxValue(200);

        np.setValue(num);
        // Stops scrolling from wrapping from 200 back to 0 or the other way.
        np.setWrapSelectorWheel(false);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is written as plain digits, which parseNumber reads back the next time
                // the dialog opens.
                switch(type) {
                    case 6:
                        txtHeight.setText(String.valueOf(np.getValue()));
                        break;
                    case 7:
                        txtWeight.setText(String.valueOf(np.getValue()));
                        break;
                    case 8:
                        txtAge.setText(String.valueOf(np.getValue()));
                        break;
                    case 9:
                        txtBust.setText(String.valueOf(np.getValue()));
                        break;
                    case 10:
                        textWaist.setText(String.valueOf(np.getValue()));
                        break;
                    case 11:
                        txtHip.setText(String.valueOf(np.getValue()));
                        break;
                }
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * type 1 to 5 chooses the keyboard and the TextView that confirm writes to: name, email,
     * phone, address or birthday. value is the field's current text.
     */
    public void showEnterDialog(final int type, String value) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_text, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final EditText editText = dialogView.findViewById(R.id.reason);
        editText.setText(value);

        // The keyboard follows the field type. Any type outside 1 to 5 falls back to a number
        // keyboard.
        switch(type) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_CLASS_PHONE);
                break;
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                break;
            case 5:
                editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty input is refused with a notice, and the editing dialog stays open.
                if(editText.getText().toString().length() > 0){
                    switch(type) {
                        case 1:
                            txtName.setText(editText.getText().toString());
                            alertDialog.dismiss();
                            break;
                        case 2:
                            // An email that fails isValidEmail shows a toast and keeps the dialog
                            // open so it can be corrected.
                            if(isValidEmail(editText.getText().toString())){
                                txtMail.setText(editText.getText().toString());
                                alertDialog.dismiss();
                            }
                            else{
                                Toast.makeText(MemberInfoAct.this,"您填入的E-mail格式不正確",Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            txtPhone.setText(editText.getText().toString());
                            alertDialog.dismiss();
                            break;
                        case 4:
                            txtAddress.setText(editText.getText().toString());
                            alertDialog.dismiss();
                            break;
                        case 5:
                            txtBirthday.setText(editText.getText().toString());
                            alertDialog.dismiss();
                            break;
                    }
                }
                else{
                    new AlertDialog.Builder(MemberInfoAct.this)
                            .setTitle(R.string.str_please_enter_data)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();

    }

    /**
     * Empty or null text is rejected first. Otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * On edit image button click, start the crop image activity.
     */
    public void onSelectImageClick(View view) {
        // The 1:1 aspect ratio fits the round profile image. start(this) delivers the result to
        // this activity's onActivityResult.
        CropImage.activity()
                .setAspectRatio(1,1)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Handles the crop result and uploads the cropped image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Decodes the cropped file from its path, encodes it with getStringImage and
                // uploads it at once through updateData(2). A cancelled crop matches neither
                // branch and does nothing.
                String picturePath = result.getUri().getPath();
                Bitmap pickBitmap = BitmapFactory.decodeFile(picturePath);

                imageBase64 = getStringImage(pickBitmap);
                updateData(2);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the bytes with DEFAULT flags, which insert
     * line breaks, giving the text sent as Pic.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }
}
