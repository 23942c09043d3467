// A small replacement for the Android Image Cropper library (com.theartofdev.edmodo.cropper), written for
// this project. The app never uses the crop view as a view, only its Guidelines option, so this class just
// holds that enum.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window's guidelines are shown; passed on to CropImageActivity as an option. */
    public enum Guidelines {
        /**
         * The library also has OFF and ON_TOUCH.
         */
        ON
    }
}
