// Stand-in for the PictureSelector library (com.wildma, not served from a registry): it lets the
// user pick a picture from the gallery, cuts it to the asked shape and size, and hands the file
// back to the calling activity as a PictureBean in the result extra "picture_result".
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {

    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * Opens the picker. With cropped, the picture is cut to aspectX:aspectY about its centre and
     * scaled to width x height; the result comes back to the activity under the request code.
     */
    public void selectPicture(boolean cropped, int width, int height, int aspectX, int aspectY) {
        Intent intent = new Intent(activity, PictureSelectActivity.class)
                .putExtra(PictureSelectActivity.CROPPED, cropped)
                .putExtra(PictureSelectActivity.SIZE, new int[] {width, height, aspectX, aspectY});
        activity.startActivityForResult(intent, requestCode);
    }
}
