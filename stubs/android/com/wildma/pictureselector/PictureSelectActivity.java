// Stand-in for the PictureSelector library (com.wildma, not served from a registry): the screen it
// opens. It asks the gallery for a picture (ACTION_PICK), cuts and scales it as asked, saves it
// as a JPEG in the cache folder and returns it; a cancelled pick returns no data.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectActivity extends Activity {

    static final String CROPPED = "cropped";
    /** {width, height, aspectX, aspectY} */
    static final String SIZE = "size";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            file = save(data);
        }
        if (file == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("picture_result", new PictureBean(file.getPath())));
        }
        finish();
    }

    /** The picked picture, cut and scaled as asked, in a new file; null if it can't be read. */
    private File save(Intent data) {
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                return null;
            }
            int[] size = getIntent().getIntArrayExtra(SIZE);
            if (getIntent().getBooleanExtra(CROPPED, false) && size != null) {
                picture = crop(picture, size[0], size[1], size[2], size[3]);
            }
            File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** The largest centred part with the aspect aspectX:aspectY, scaled to width x height. */
    private static Bitmap crop(Bitmap picture, int width, int height, int aspectX, int aspectY) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        Bitmap part = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        return width > 0 && height > 0 ? Bitmap.createScaledBitmap(part, width, height, true) : part;
    }
}
