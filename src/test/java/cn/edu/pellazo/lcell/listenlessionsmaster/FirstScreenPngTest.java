/*
 * Starts the launcher activity, WelcomeActivity, with Robolectric's native graphics at a fixed
 * 360x640dp xhdpi screen and draws its window's root view into a bitmap, which it saves as a PNG.
 * The only assertion checks that the centre pixel is fully opaque.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Starts the app at its launcher, WelcomeActivity, against the stand-in server, and writes what
 * the first screen shows to target/screens/welcome.png (the README's command that starts the app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreenPngTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The returned server is not kept; only the start matters, so the welcome screen has a
        // backend to talk to.
        Backend.start();
    }

    @Test
    public void firstScreenIsDrawn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View root = welcome.getWindow().getDecorView().getRootView();
        // ARGB_8888 keeps an alpha channel, which the final check reads.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/welcome.png");
        // Creates target/screens if it is missing; otherwise opening the output stream would throw
        // FileNotFoundException.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("the first guide page fills the screen", 255, Color.alpha(bitmap.getPixel(root.getWidth() / 2, root.getHeight() / 2)));
    }
}
