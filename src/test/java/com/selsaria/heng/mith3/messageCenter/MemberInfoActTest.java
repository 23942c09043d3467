/*
 * Tests the member profile screen MemberInfoAct. Text boxes are edited in dialogs, birthday and
 * body sizes in pickers, and city and area in linked spinners; everything is submitted after a
 * confirm dialog and read back from the server with Update_Volunteers. A second test follows the
 * avatar through the cropper library's CropImageActivity, the upload, the volunteers_image pref
 * and the image view. Helpers open the screen and wait for its area spinner, fill a box's dialog,
 * answer the submit dialog and run the crop flow; Host.stop at the end makes one submit fail.
 */
package com.selsaria.heng.mith3.messageCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoActTest {

    private String volunteer;

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        volunteer = Host.volunteer();
    }

    private static MemberInfoAct open() throws InterruptedException {
        MemberInfoAct info = Robolectric.buildActivity(MemberInfoAct.class).setup().get();
        Spinner area = info.findViewById(R.id.spinner_area);
        // The wait ends once the area spinner has an adapter; the 200 ms settle follows so the
        // tests read spinners that have stopped changing.
        Host.until(() -> area.getAdapter() != null);
        Host.settle(200);
        return info;
    }

    /** The profile the stand-in keeps, read as the app reads it (Update_Volunteers with the id only). */
    private JSONObject saved() throws Exception {
        return Host.post("Update_Volunteers", "VolunteersId", volunteer).getJSONObject("Volunteer");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the box's text dialog, types the value and confirms; returns the dialog. */
    private static Dialog enter(MemberInfoAct info, int box, String value) {
        info.findViewById(box).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.reason)).setText(value);
        d.findViewById(R.id.confirm).performClick();
        // A dialog still showing after confirm means the value was rejected.
        return d;
    }

    private static void answerSubmit(MemberInfoAct info, int button) {
        info.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Gives the submit, or its refusal, 300 ms to finish.
        Host.settle(300);
    }

    @Test
    public void theProfileIsEditedInItsDialogsSubmittedAfterConfirmationAndShownAgainOnReopening() throws Exception {
        MemberInfoAct info = open();
        Spinner city = info.findViewById(R.id.spinner_city);
        Spinner area = info.findViewById(R.id.spinner_area);
        // By default the first city is selected and has three areas; the second city has two.
        assertEquals("台北市", city.getSelectedItem());
        assertEquals(3, area.getCount());

        // An empty name keeps the dialog open, and the latest dialog's title asks for data.
        assertTrue(enter(info, R.id.box_name, "").isShowing());
        assertEquals(info.getString(R.string.str_please_enter_data), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // An address with no dot after the @ is refused with a toast, and the dialog stays open.
        assertTrue(enter(info, R.id.box_mail, "ming@example").isShowing());
        assertEquals("您填入的E-mail格式不正確", ShadowToast.getTextOfLatestToast());
        // The concatenation is empty only if both the name and the mail fields are still empty.
        assertEquals("", text(info, R.id.txt_name) + text(info, R.id.txt_mail));

        assertFalse(enter(info, R.id.box_name, "王小明").isShowing());
        enter(info, R.id.box_mail, "ming@example.com");
        enter(info, R.id.box_phone, "0912345678");
        enter(info, R.id.box_address, "市政路1號");
        info.findViewById(R.id.box_birthday).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 4, 7);
        date.findViewById(R.id.btn_ok).performClick();
        int[] boxes = {R.id.box_height, R.id.box_weight, R.id.box_bust, R.id.box_waist, R.id.box_hip};
        for (int i = 0; i < boxes.length; i++) {
            info.findViewById(boxes[i]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(160 - 20 * i);
            d.findViewById(R.id.btn_set).performClick();
        }
        city.setSelection(1);
        Host.settle(100);
        // Choosing the second city reloads the area list to two entries with the first selected;
        // choosing area 1 then saves as CityId 2 and AreaId 202.
        assertEquals(2, area.getCount());
        assertEquals("西屯區", area.getSelectedItem());
        area.setSelection(1);

        answerSubmit(info, DialogInterface.BUTTON_NEGATIVE);
        // Declining the confirm sends nothing, so Email is still null on the server.
        assertTrue(saved().isNull("Email"));
        answerSubmit(info, DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> "已成功更新".equals(ShadowToast.getTextOfLatestToast()));
        // The reply refills the fields: the age is the stand-in's, from the birthday.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 5, 7), LocalDate.now()).getYears()), text(info, R.id.txt_age));
        JSONObject v = saved();
        String[] keys = "RealName Email ContactTel Address BirthdayString CityId AreaId Height Weight Bust Waist Hips".split(" ");
        StringBuilder sent = new StringBuilder();
        for (String key : keys) {
            sent.append(v.getString(key)).append('|');
        }
        // The keys are read in the order the fields were filled, and each value is followed by
        // '|'.
        assertEquals("王小明|ming@example.com|0912345678|市政路1號|1990-05-07|2|202|160|140|120|100|80|", sent.toString());

        MemberInfoAct again = open();
        // Reopening reads the saved profile back into the text fields and both spinners.
        assertEquals("王小明|1990-05-07|80", text(again, R.id.txt_name) + "|" + text(again, R.id.txt_birthday) + "|" + text(again, R.id.txt_hip));
        assertEquals("台中市", ((Spinner) again.findViewById(R.id.spinner_city)).getSelectedItem());
        assertEquals("北區", ((Spinner) again.findViewById(R.id.spinner_area)).getSelectedItem());

        // A submit that does not get through says so.
        Host.stop();
        answerSubmit(again, DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> "更新失敗".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Edit picture: the cropper opens the gallery, where the user picks the given file. */
    private static void crop(MemberInfoAct info, File picked) {
        info.findViewById(R.id.btn_edit).performClick();
        // The crop intent is used to build a real CropImageActivity. Its gallery request is
        // answered with the file Uri, and whatever result the cropper set is handed back to
        // MemberInfoAct.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent gallery = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void theAvatarIsCroppedSquareUploadedAndShownAndAPictureThatCannotBeReadIsReported() throws Exception {
        MemberInfoAct info = open();
        // The gallery hands over a picture that is gone by the time the cropper reads it.
        crop(info, new File(info.getExternalFilesDir(null), "gone.png"));
        // The cropper reports the unreadable file in a toast that starts with "Cropping failed".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed"));
        Host.settle(200);
        // The failed crop stored no picture on the server.
        assertTrue(saved().isNull("Pic"));

        File photo = new File(info.getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400x300 PNG, wider than it is tall.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        crop(info, photo);
        // The pref fills once the upload returns, and it then equals the server's Pic URL.
        Host.until(() -> AppUtils.getSP(info, "volunteers_image").length() > 0);
        String pic = saved().getString("Pic");
        assertEquals(pic, AppUtils.getSP(info, "volunteers_image"));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(pic).openStream());
        // A 400x300 source comes back square at 300 pixels a side.
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
        ImageView image = info.findViewById(R.id.image);
        // The drawable is no longer the one made from R.mipmap.stub, so the downloaded avatar has
        // replaced the default.
        Host.until(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.stub);
    }
}
