/*
 * Shows a title-less dialog on a transparent window with a start and a hold button; each tap
 * passes the tapped view and isStart, true for start and false for hold, to the optional listener
 * and then dismisses the dialog.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

public class StartClassDialog extends Dialog {

    private TextView mStartView, mHoldView;

    private OnDialogClickListener mListener;

    public interface OnDialogClickListener {
        void click(View v, boolean isStart);
    }

    public StartClassDialog(@NonNull Context context) {
        super(context);
    }

    public StartClassDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of color 0 is fully transparent, so only the layout's own background
        // shows around the content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_start);
        initView();
    }

    public void setListener(OnDialogClickListener listener) {
        this.mListener = listener;
    }

    private void initView() {
        mStartView = (TextView) this.findViewById(R.id.tv_start);
        mHoldView = (TextView) this.findViewById(R.id.tv_hold);
        mStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike SimpleHintDialog, the listener runs before dismiss, while the dialog is
                // still showing.
                if (mListener != null)
                    mListener.click(v, true);
                dismiss();
            }
        });
        mHoldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener !=null)
                    mListener.click(v, false);
                dismiss();
            }
        });
    }
}
