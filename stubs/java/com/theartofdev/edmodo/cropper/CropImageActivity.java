// A small replacement for the Android Image Cropper library's crop activity
// (com.theartofdev.edmodo.cropper.CropImageActivity), written for this project. It has no crop window:
// it asks for an image (ACTION_GET_CONTENT, image/*), cuts the largest centred piece of the requested
// aspect ratio out of it (the whole picture when no ratio was set), writes that as a JPEG in the cache dir
// and returns its file Uri with RESULT_OK. A picture that cannot be read or written returns result code 204
// with the error; a cancelled pick returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends AppCompatActivity {

    static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the pick is already under way; its result still arrives here.
        if (savedInstanceState == null) {
            // Only a content pick is offered, whereas the library's picker chooser also lists
            // camera apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri output = cropToFile(data.getData());
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private Uri cropToFile(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open image: " + source);
        }
        try {
            // The whole picture is decoded at full size and not turned by its EXIF orientation,
            // unlike the library, which samples large images down and applies that rotation.
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write image: " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
