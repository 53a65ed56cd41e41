/*
 * Shows a two-button hint dialog with a title and a second title, shared as one instance per
 * Context. getInstance hands out that instance, showDialog stores the texts and shows it, and
 * onCreate inflates the layout, widens the window to 80% of the screen and fills in the texts. A
 * tap on either button dismisses the dialog and then reports POSITIIVE or NEGATIVE to the
 * listener; dismiss also clears the statics, so the next getInstance builds a new dialog.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

public class SimpleHintDialog extends Dialog implements View.OnClickListener{
    public static final int POSITIIVE = 0;
    public static final int NEGATIVE = 1;

    /**
     * Becomes true once onCreate has looked up the views; until then showDialog only stores the
     * texts, because the TextViews are still null and init applies the texts itself.
     */
    private boolean mCreatFlag = false;
    private TextView mPositive;
    private TextView mNegative;

    /**
     * Static and compared by identity in getInstance: any Context other than the stored one
     * replaces the shared dialog.
     */
    private static Context mContext;
    private String mTitle, mSecTitle;
    private TextView mTitleView, mSecTitleView;
    private OnClickListener mListener;

    private static SimpleHintDialog dialog;

    public interface OnClickListener{
        void onClick(View view, int flag);
    }

    private SimpleHintDialog(@NonNull Context context) {
        this(context, 0);
    }

    private SimpleHintDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Checks once without the lock and again under the class lock, so a second caller that waited
     * on the lock reuses the dialog the first one built instead of building another.
     */
    public static SimpleHintDialog getInstance(Context context) {
        if (dialog == null || context != mContext) {
            synchronized (SimpleHintDialog.class) {
                if (dialog == null || context != mContext) {
                    dialog = new SimpleHintDialog(context, R.style.SimpleHintDialog);
                    mContext = context;
                }
            }
        }
        return dialog;
    }

    public SimpleHintDialog showDialog(String title, String secTitle) {
        mTitle = title;
        mSecTitle = secTitle;
        if (mCreatFlag)
            setDialogText();
        // show() is called on the static dialog, not necessarily on this instance; the first show
        // of a dialog runs onCreate, which applies the stored texts.
        dialog.show();
        return dialog;
    }

    private void setDialogText() {
        mTitleView.setText(mTitle);
        mSecTitleView.setText(mSecTitle);
    }

    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple);
        mCreatFlag = true;
        init();
    }

    private void init() {
        mPositive = (TextView) this.findViewById(R.id.dialog_simple_pos);
        mNegative = (TextView) this.findViewById(R.id.dialog_simple_nega);
        mTitleView = (TextView) this.findViewById(R.id.dialog_simple_title);
        mSecTitleView = (TextView) this.findViewById(R.id.dialog_simple_sec_title);
        mPositive.setOnClickListener(this);
        mNegative.setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp= dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // Width is 80% of the screen, truncated: a 1080-pixel-wide screen gives 864 pixels.
        lp.width = (int)(d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        setDialogText();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_simple_nega:
                // Dismissing first clears the statics, so a listener that calls getInstance again
                // gets a new dialog rather than this closing one.
                dismiss();
                if (mListener!=null)
                    mListener.onClick(v, NEGATIVE);
                break;
            case R.id.dialog_simple_pos:
                dismiss();
                if (mListener!=null)
                    mListener.onClick(v, POSITIIVE);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // the statics let go of the screen, so a closed screen is not kept; the next
        // getInstance builds a new dialog
        dialog = null;
        mContext = null;
    }
}
