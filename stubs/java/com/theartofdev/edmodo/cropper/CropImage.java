// A small replacement for the Android Image Cropper library (com.theartofdev.edmodo.cropper), written for
// this project. CropImage.activity() gives a builder that starts CropImageActivity for result (request code
// 203) with its options as intent extras; getActivityResult reads the returned cropped file's Uri, or the
// error sent with result code 204.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    static final String EXTRA_GUIDELINES = "com.theartofdev.edmodo.cropper.GUIDELINES";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result carried by CropImageActivity's result intent, or null when there is none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {

        // 0 means no fixed ratio: the whole picture is kept.
        private int mAspectX;
        private int mAspectY;
        private CropImageView.Guidelines mGuidelines;

        private ActivityBuilder() {
        }

        /**
         * Values are stored without a range check, and zero or less later means no fixed ratio,
         * while the library rejects an aspect ratio of 0 or less with IllegalArgumentException.
         */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            mAspectX = aspectX;
            mAspectY = aspectY;
            return this;
        }

        /**
         * CropImageActivity never reads this extra, so the guidelines setting has no effect in
         * this stub.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        /** The intent that start(Activity) sends: CropImageActivity with this builder's options. */
        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            if (mGuidelines != null) {
                intent.putExtra(EXTRA_GUIDELINES, mGuidelines);
            }
            return intent;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Only the cropped Uri and the error are carried, whereas the library's result also gives the
     * original Uri, crop rectangle, rotation and sample size.
     */
    public static final class ActivityResult {

        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        /** The cropped JPEG file's Uri (file scheme); null on an error. */
        public Uri getUri() {
            return mUri;
        }

        /** What went wrong when the result code is CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE; null otherwise. */
        public Exception getError() {
            return mError;
        }
    }
}
