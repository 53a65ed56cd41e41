package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.view.WheelView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the app's screens in the tests: log in, read a toast, pick from a popup. */
final class Screens {

    private Screens() {
    }

    /** Fills the login screen, ticks the privacy box and taps the login button. */
    static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.user_activity_login)).setText(name);
        ((EditText) login.findViewById(R.id.password_activity_login)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_user_private)).setChecked(true);
        login.findViewById(R.id.login_activity_login).performClick();
    }

    /** From the app's start: logs in and returns the home screen that opens. */
    static MainActivity home(String name, String password) {
        LoginActivity login = Backend.openLogin();
        logIn(login, name, password);
        Intent main = Backend.nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps the view and builds the screen it starts, which must be the one expected. */
    static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return next(from, screen);
    }

    /** Builds the screen that the activity starts next, which must be the one expected. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = Backend.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the home screen's side menu, taps the item and builds the screen it starts. */
    static <T extends Activity> T menu(MainActivity home, int item, Class<T> screen) {
        ListView menu = home.findViewById(R.id.lv_menu);
        home.findViewById(R.id.iv_menu).performClick();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitForToast(String text) {
        Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Taps the row that opens a list popup, waits for the list to fill and taps the row that shows the text. */
    static void pick(Activity screen, int opener, String text) {
        screen.findViewById(opener).performClick();
        ListView list = latestPopup().getContentView().findViewById(R.id.popu_listview);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the address wheels of the latest popup to the given rows, as a drag would, and
     * confirms. Provinces are in id order, cities and counties in the server's order.
     */
    static void chooseArea(int province, int city, int county) {
        View view = latestPopup().getContentView();
        ((WheelView) view.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) view.findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) view.findViewById(R.id.id_district)).setCurrentItem(county);
        view.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Waits for the QR popup to show the picture that it loads (run with native graphics) and
     * reads the text of the QR code in it.
     */
    static String qrCode(PopupWindow popup) throws Exception {
        ImageView image = popup.getContentView().findViewById(R.id.iv_qrcord);
        Backend.waitUntil(() -> image.getDrawable() instanceof TransitionDrawable || image.getDrawable() instanceof GlideDrawable);
        Drawable shown = image.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) image.getDrawable()).getDrawable(1) : image.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(shown.getIntrinsicWidth(), shown.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shown.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource luminance = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText();
    }
}
