package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts a button down: from start() the button is disabled and shows the seconds left; when the
 * time is up it shows the given text again, is enabled and tells the finish listener.
 */
public class CountDownButtonHelper {
    private final Button button;
    private final CountDownTimer countDownTimer;
    private OnFinishListener onFinishListener;

    /**
     * @param defaultString text the button shows once the count is over
     * @param max           seconds to count down
     * @param interval      seconds between two updates of the button
     */
    public CountDownButtonHelper(final Button button, final String defaultString, int max, int interval) {
        this.button = button;
        countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(defaultString);
                if (onFinishListener != null) {
                    onFinishListener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public interface OnFinishListener {
        void finish();
    }
}
