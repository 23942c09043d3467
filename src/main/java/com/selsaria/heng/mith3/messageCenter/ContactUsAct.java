/*
 * Shows a two-sided message thread with the server and sends new messages to it as text, a photo
 * or a chosen collection item. listMessage fetches page after page into mDataList, the same list
 * the adapter draws, and only refreshes the view once a page comes back empty. insertMessage
 * empties that list, resets currentPage to 1, posts the new message and then calls listMessage, so
 * the whole history is reloaded after every send. Camera, gallery, crop and collection choices all
 * return through onActivityResult, which turns each result into an insertMessage call. The camera
 * and gallery first pass through a runtime permission check on Android M and later.
 */
package com.selsaria.heng.mith3.messageCenter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Activity that holds the message list, the attach panel and the text field, and acts as the
 * single receiver for every picker result and permission reply started from here.
 */
public class ContactUsAct extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult. They must stay distinct from each other and from
     * the cropper's code, because onActivityResult tells the sources apart only by this number.
     */
    final private static int TAKE_PHOTO = 100;
    final private static int PICK_PHOTO = 200;
    final private static int PICK_COLLECTION = 500;
    /**
     * Permission request code for the camera button. It is handled in onRequestPermissionsResult,
     * not in onActivityResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 222;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it back to null
     * each time.
     */
    public static Bitmap chooseBitmap;
    ImageView btnBack;
    ImageView btnPlus;
    RecyclerView mRecyclerView;
    RelativeLayout btnCamera;
    RelativeLayout btnPicture;
    RelativeLayout btnCollection;
    LinearLayout boxImage;
    TextView words;
    LinearLayoutManager mLinearLayoutManager;
    MessageRecycleViewAdapter mMessageRecycleViewAdapter;
    /**
     * Avatar shown beside own messages. onBindViewHolder treats the text "null" or an empty value
     * as no avatar.
     */
    String avatarUrl;
    /**
     * Progress dialog shared by insertMessage and listMessage. listMessage makes one only while
     * this field is null, and nothing shown here sets it back to null after a dismiss.
     */
    ProgressDialog dialog;
    /**
     * A "file:" URI string that createImageFile writes before the camera starts. The TAKE_PHOTO
     * branch of onActivityResult reads it back.
     */
    String mCurrentPath = null;
    String picturePath = null;
    Bitmap pickBitmap;
    /**
     * Page number sent as "p" by listMessage. It starts at 1 and rises by one after each non-empty
     * page.
     */
    int currentPage = 1;
    /**
     * The same list object is handed to the adapter, so clearing or appending here and then
     * calling notifyDataSetChanged is what updates the screen.
     */
    List<Object> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        // Clears any bitmap left in the static field by an earlier instance.
        chooseBitmap = null;
        // Read once here. Avatar changes made later in this session are not seen until the
        // activity is recreated.
        avatarUrl = AppUtils.getSP(this, "volunteers_image");
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPlus = (ImageView) findViewById(R.id.btn_plus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button toggles the attach panel between shown and gone.
                if (boxImage.getVisibility() == View.VISIBLE) {
                    boxImage.setVisibility(LinearLayout.GONE);
                } else {
                    boxImage.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });
        btnCamera = (RelativeLayout) findViewById(R.id.camera);
        btnPicture = (RelativeLayout) findViewById(R.id.picture);
        btnCollection = (RelativeLayout) findViewById(R.id.collection);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks apply only from Android M. Older versions launch the
                // camera directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ActivityCompat.checkSelfPermission(ContactUsAct.this, Manifest.permission.CAMERA);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // Both permissions are requested under one code, but
                        // onRequestPermissionsResult checks only the first result, which is
                        // CAMERA.
                        ActivityCompat.requestPermissions(ContactUsAct.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
            }
        });
        btnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the camera button: the picker opens now if read access is
                // already granted, or later from onRequestPermissionsResult once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ActivityCompat.checkSelfPermission(ContactUsAct.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ContactUsAct.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        pickPhoto();
                    }
                } else {
                    pickPhoto();
                }
            }
        });
        btnCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message list is emptied before picking. It is refilled when insertMessage
                // reloads all pages, or when the picker is left without a choice.
                mDataList.clear();
                mMessageRecycleViewAdapter.notifyDataSetChanged();
                // Opens the collection screen with action 1. Its goodsId result is handled under
                // PICK_COLLECTION in onActivityResult.
                Intent intent = new Intent(ContactUsAct.this, SingleCollectionAct.class);
                intent.putExtra("action", 1);
                startActivityForResult(intent, PICK_COLLECTION);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter keeps a reference to mDataList, not a copy.
        mMessageRecycleViewAdapter = new MessageRecycleViewAdapter(this, mDataList);
        mRecyclerView.setAdapter(mMessageRecycleViewAdapter);
        // The first load starts before boxImage and words are looked up. This is harmless, because
        // those views are used only inside listeners.
        listMessage();
        boxImage = (LinearLayout) findViewById(R.id.box_image);
        words = (TextView) findViewById(R.id.words);
        //對單列的EditText設置此監聽
        words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action sends. The text goes out as message type 0, and an empty
                // field is sent as well, since its length is not checked.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //對事件進行處理
                    insertMessage(0, ContactUsAct.this.words.getText().toString(), null, null);
                    //隱藏鍵盤
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(words.getWindowToken(), 0);
                    words.setText("");
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Draws each message map with one of two layouts, chosen by whether its VolunteersId reads as
     * the text "null". Inside each layout, MsgType picks text (0), picture (1) or collection item
     * (2).
     */
    public class MessageRecycleViewAdapter extends RecyclerView.Adapter<MessageRecycleViewAdapter.ViewHolder> {
        private static final int OWN_SIDE = 0;
        private static final int OTHER_SIDE = 1;
        Context mContext;
        List<Object> mList;

        public MessageRecycleViewAdapter(Context context, List<Object> list) {
            mContext = context;
            mList = list;
        }

        /**
         * Replaces the adapter's list reference. After this call, changes to the activity's
         * mDataList no longer reach the adapter.
         */
        public void setList(List<Object> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = mList.get(position);
            return SimpleUtil.getString((Map) obj, "VolunteersId").equals("null") ? OTHER_SIDE : OWN_SIDE;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // getItemViewType returns only OWN_SIDE or OTHER_SIDE, so the switch always replaces
            // this 0 with a real layout.
            int layoutId = 0;
            switch (viewType) {
                case OWN_SIDE:
                    layoutId = R.layout.list_item_event_chat_self;
                    break;
                case OTHER_SIDE:
                    layoutId = R.layout.list_item_event_chat_other;
                    break;
            }
            // create a new view
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(layoutId, viewGroup, false);
            // create ViewHolder
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Each type branch sets the visibility of all content views, because recycled holders
            // keep the state of the last row they showed. A MsgType other than 0, 1 or 2 keeps
            // that earlier state and only updates the time.
            final Object obj = mList.get(position);
            final Map<String, Object> m = (Map) obj;
            final int msgType = SimpleUtil.getInt(m, "MsgType");
            final String picBig = SimpleUtil.getString(m, "Pic_Big");
            final String createTimeString = SimpleUtil.getString(m, "CreateTimeString");
            if (SimpleUtil.getString(m, "VolunteersId").equals("null")) {
                viewHolder.txt_other_time.setVisibility(TextView.VISIBLE);
                viewHolder.txt_other_time.setText(createTimeString);
                if (msgType ==0) {
                    viewHolder.other_talk_img.setVisibility(ImageView.GONE);
                    viewHolder.otherFavoriteImg.setVisibility(ImageView.GONE);
                    viewHolder.msgBoxOther.setVisibility(RelativeLayout.VISIBLE);
                    viewHolder.txt_other_speech.setVisibility(TextView.VISIBLE);
                    viewHolder.txt_other_speech.setText(SimpleUtil.getString(m, "MsgText"));
                } else if (msgType ==1) {
                    viewHolder.other_talk_img.setVisibility(ImageView.VISIBLE);
                    viewHolder.otherFavoriteImg.setVisibility(ImageView.GONE);
                    viewHolder.msgBoxOther.setVisibility(RelativeLayout.GONE);
                    viewHolder.txt_other_speech.setVisibility(TextView.GONE);
                    Glide.with(ContactUsAct.this).load(picBig).into(viewHolder.other_talk_img);
                } else if (msgType ==2) {
                    viewHolder.other_talk_img.setVisibility(ImageView.GONE);
                    viewHolder.otherFavoriteImg.setVisibility(ImageView.VISIBLE);
                    viewHolder.msgBoxOther.setVisibility(RelativeLayout.GONE);
                    viewHolder.txt_other_speech.setVisibility(TextView.GONE);
                    Glide.with(ContactUsAct.this).load(picBig).into(viewHolder.otherFavoriteImg);
                }
            } else {
                // Only own-side rows show the avatar. The stub image is used when the stored URL
                // is the text "null" or is empty.
                if (!avatarUrl.equals("null") && avatarUrl.length() > 0) {
                    Glide.with(ContactUsAct.this).load(avatarUrl).into(viewHolder.img_pic);
                } else {
                    viewHolder.img_pic.setImageResource(R.mipmap.stub);
                }
                viewHolder.txt_time.setVisibility(TextView.VISIBLE);
                viewHolder.txt_time.setText(createTimeString);
                if (msgType ==0) {
                    viewHolder.talk_img.setVisibility(ImageView.GONE);
                    viewHolder.favoriteImg.setVisibility(ImageView.GONE);
                    viewHolder.msgBox.setVisibility(RelativeLayout.VISIBLE);
                    viewHolder.txt_speech.setVisibility(TextView.VISIBLE);
                    viewHolder.txt_speech.setText(SimpleUtil.getString(m, "MsgText"));
                } else if (msgType ==1) {
                    viewHolder.talk_img.setVisibility(ImageView.VISIBLE);
                    viewHolder.favoriteImg.setVisibility(ImageView.GONE);
                    viewHolder.msgBox.setVisibility(RelativeLayout.GONE);
                    viewHolder.txt_speech.setVisibility(TextView.GONE);
                    Glide.with(ContactUsAct.this).load(picBig).into(viewHolder.talk_img);
                } else if (msgType ==2) {
                    viewHolder.talk_img.setVisibility(ImageView.GONE);
                    viewHolder.favoriteImg.setVisibility(ImageView.VISIBLE);
                    viewHolder.msgBox.setVisibility(RelativeLayout.GONE);
                    viewHolder.txt_speech.setVisibility(TextView.GONE);
                    Glide.with(ContactUsAct.this).load(picBig).into(viewHolder.favoriteImg);
                }
            }
            // Tapping a picture or collection row, meaning any MsgType except 0, opens
            // ContactZoomAct with the large image URL. Tapping a text row does nothing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgType !=0) {
                        Intent intent = new Intent(ContactUsAct.this, ContactZoomAct.class);
                        intent.putExtra("Pic_Big", picBig);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Looks up the views of both sides from whichever layout was inflated. A field whose id is
         * missing from that layout is left null, and onBindViewHolder touches only the set that
         * belongs to the side it chose.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView img_read;
            public TextView read;
            public TextView txt_time;
            public TextView txt_other_time;
            public TextView txt_speech;
            public TextView txt_other_speech;
            public ImageView talk_img;
            public ImageView other_talk_img;
            public ImageView favoriteImg;
            public ImageView otherFavoriteImg;
            public RelativeLayout msgBox;
            public RelativeLayout msgBoxOther;
            public CircleImageView img_pic;
            public TextView txt_user_name;
            public LinearLayout otherBox;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                txt_speech = (TextView) itemLayoutView.findViewById(R.id.txt_speech);
                txt_time = (TextView) itemLayoutView.findViewById(R.id.txt_time);
                talk_img = (ImageView) itemLayoutView.findViewById(R.id.talk_img);
                favoriteImg = (ImageView) itemLayoutView.findViewById(R.id.favorite_img);
                msgBox = (RelativeLayout) itemLayoutView.findViewById(R.id.msg_box);
                img_pic = (CircleImageView) itemLayoutView.findViewById(R.id.img_pic);
                txt_other_speech = (TextView) itemLayoutView.findViewById(R.id.txt_other_speech);
                txt_other_time = (TextView) itemLayoutView.findViewById(R.id.txt_other_time);
                other_talk_img = (ImageView) itemLayoutView.findViewById(R.id.other_talk_img);
                otherFavoriteImg = (ImageView) itemLayoutView.findViewById(R.id.other_favorite_img);
                msgBoxOther = (RelativeLayout) itemLayoutView.findViewById(R.id.msg_box_other);
                otherBox = (LinearLayout) itemLayoutView.findViewById(R.id.other_box);
            }
        }
    }

    /**
     * Builds the request by type: 0 sends MsgText, 1 sends a Base64 picture under the file name
     * "image", and any other value sends GoodsId. The list is cleared and paging reset before
     * posting, so the reply path must always call listMessage, or the screen stays empty.
     */
    public void insertMessage(int msgType, String msgText, String pic, String goodsId) {
        mDataList.clear();
        mMessageRecycleViewAdapter.notifyDataSetChanged();
        currentPage = 1;
        Map<String, String> p = new HashMap<>();
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        p.put("CompanyId", AppUtils.CompanyId);
        p.put("MsgType", String.valueOf(msgType));
        if (msgType == 0) {
            p.put("MsgText", msgText);
        } else if (msgType == 1) {
            p.put("Pic", pic);
            p.put("FileName", "image");
        } else {
            p.put("GoodsId", goodsId);
        }
        System.out.println(p);
        // The dialog is assigned before listMessage runs, so listMessage finds it non-null and
        // does not open a second one.
        dialog = ProgressDialog.show(this, null, "讀取中", true);
        dialog.setCancelable(true);
        System.out.println(p);
        RemoteClient.post(this, "https://api.example/webapi/Insert_Message", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                if (dialog != null)
                    dialog.dismiss();
                // The history was emptied before sending, so it is reloaded whatever the reply.
                listMessage();
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null)
                    dialog.dismiss();
                listMessage();
            }
        });
    }

    /**
     * Fetches the page in currentPage, appends it to mDataList and, while pages keep coming back
     * non-empty, raises currentPage and calls itself. For example, with two pages of history it
     * requests p=1, p=2 and then p=3. When p=3 comes back empty, the dialog is dismissed and the
     * whole list is shown at once.
     */
    public void listMessage() {
        Map<String, String> p = new HashMap<>();
        p.put("VolunteersId", AppUtils.getSP(this, "volunteers_id"));
        p.put("CompanyId", AppUtils.CompanyId);
        p.put("p", String.valueOf(currentPage));
        System.out.println(p);
        if (dialog == null) {
            dialog = ProgressDialog.show(this, null, "讀取中", true);
            dialog.setCancelable(true);
        }
        System.out.println(p);
        RemoteClient.post(this, "https://api.example/webapi/List_Message", p, new RemoteClient.RemoteCallback() {
            @Override
            public void success(JSONObject data) {
                System.out.println(data);
                try {
                    // If Success is false, the dialog is dismissed and nothing is appended. If
                    // Success is true but "list" is missing, or parsing throws, the dialog stays
                    // up.
                    boolean success = data.getBoolean("Success");
                    if (success) {
                        if (data.has("list")) {
                            JSONArray arr = data.getJSONArray("list");
                            List<Object> list = AppUtils.toList(arr);
                            mDataList.addAll(list);
                            if (list.size() == 0) {
                                if (dialog != null)
                                    dialog.dismiss();
                                // A fresh layout manager with stackFromEnd makes the list open at
                                // its last, newest item. It is rebuilt every time loading
                                // finishes.
                                mLinearLayoutManager = new LinearLayoutManager(ContactUsAct.this);
                                mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                mLinearLayoutManager.setStackFromEnd(true);
                                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                                mMessageRecycleViewAdapter.notifyDataSetChanged();
                            } else {
                                currentPage++;
                                listMessage();
                            }
                        }
                    } else {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String errorBody) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Starts the cropper with guidelines shown. Its result comes back under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Opens the image picker with square crop hints, a 256 by 256 output size and a temp output
     * URI. When the picker returns no data URI, onActivityResult falls back to SimpleUtil's temp
     * file.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("output", SimpleUtil.getTempUri());
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file path is resolved in order: the DATA column of the returned URI, then the URI's
        // own path if the query gives no cursor, then the temp file if there is no URI at all.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                } else {
                    picturePath = selectedImage.getPath();
                }
            } else {
                try {
                    picturePath = SimpleUtil.getTempFile().getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The image is decoded with 500 by 500 passed as the target. A null result is reported
            // with a toast and nothing is sent.
            pickBitmap = SimpleUtil.decodeSampledBitmapFromFile(this, picturePath, 500, 500);
            if (pickBitmap == null) {
                Toast.makeText(this, "圖片擷取失敗", Toast.LENGTH_SHORT).show();
            } else {
                // Turns the bitmap by the rotation read from the file, so the sent image is
                // upright. A value of 0 leaves it as it is.
                int imageRotation = SimpleUtil.getImageRotation(new File(picturePath));
                if (imageRotation != 0)
                    pickBitmap = SimpleUtil.getBitmapRotatedByDegree(pickBitmap, imageRotation);

                SimpleUtil.saveToTmpFile(pickBitmap);
                String imageBase64 = getStringImage(pickBitmap);
                insertMessage(1, null, imageBase64, null);
            }
        }
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // mCurrentPath has the form "file:/…/DCIM/Camera/JPEG_…jpg". getPath drops the scheme
            // and leaves the absolute file path for decoding.
            Uri imageUri = Uri.parse(mCurrentPath);
            Bitmap photoBitmap = SimpleUtil.decodeSampledBitmapFromFile(this, imageUri.getPath(), 500, 500);
            if (photoBitmap == null) {
                Toast.makeText(this, "圖片擷取失敗", Toast.LENGTH_SHORT).show();
            } else {
                String imageBase64 = getStringImage(photoBitmap);
                insertMessage(1, null, imageBase64, null);
            }
            // Media scan
            MediaScannerConnection.scanFile(this,
                    new String[]{imageUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropper returns a URI to the cropped file, and its path is decoded and sent
                // the same way as a picked photo.
                String picturePath = result.getUri().getPath();
                Bitmap cropBitmap = SimpleUtil.decodeSampledBitmapFromFile(this, picturePath, 500, 500);
                String imageBase64 = getStringImage(cropBitmap);
                insertMessage(1, null, imageBase64, null);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
        // A returned goodsId is sent as a type 2 message. insertMessage then reloads the history
        // that was emptied when the picker opened.
        if (requestCode == PICK_COLLECTION && data != null) {
            if (data.getExtras() != null && data.getExtras().containsKey("goodsId")) {
                String goodsId = data.getStringExtra("goodsId");
                insertMessage(2, null, null, goodsId);
            }
        }
        // Backing out of the picker sends nothing, so the history emptied before picking is
        // loaded again.
        if (requestCode == PICK_COLLECTION && (data == null || !data.hasExtra("goodsId"))) {
            currentPage = 1;
            listMessage();
        }
    }

    // Encodes the bitmap as a Base64 JPEG string
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * An IOException from the camera setup is only printed, so the user sees no error.
     */
    public void takePhoto() {
        try {
            dispatchTakePictureIntent();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If no app can handle the capture intent, or the target file cannot be created, the method
     * returns without starting anything.
     */
    private void dispatchTakePictureIntent() throws  IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Continue only if the File can be created
            File photoFile;
            try {
                if ((photoFile = createImageFile()) == null) {
                    return;
                }
            } catch (IOException ex) {
                return;
            }
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI =  FileProvider.getUriForFile(this, "com.selsaria.heng.mith3.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO);
            } else {
                photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO);
            }
        }
    }

    /**
     * Creates an empty JPEG in DCIM/Camera named from the time to the second, plus random digits
     * that createTempFile adds, so two shots in one second still get separate files.
     * createTempFile throws if the Camera folder does not exist, because it is not created here.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPath = "file:" + image.getAbsolutePath();
        return image;
    }

    // getSavePath()：取得存放圖片的目錄路徑
    private String getSavePath()  {
        // The result of mkdirs is ignored, so the same path is returned whether or not the folder
        // could be made.
        File directory = new File(Environment.getExternalStorageDirectory()+"/MithImage/");
        directory.mkdirs();
        String mSavePath = Environment.getExternalStorageDirectory()
                + "/MithImage"+"/";
        return mSavePath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted request resumes the action that asked for it. A denial leaves the screen
        // unchanged, with no message.
        switch (requestCode) {
            // Only the first result, which is CAMERA, is checked. An empty result array means the
            // request was cancelled.
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            case AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                break;
        }
    }
}
