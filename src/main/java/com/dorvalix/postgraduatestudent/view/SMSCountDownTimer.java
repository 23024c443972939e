package com.dorvalix.postgraduatestudent.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Shows the seconds left on the get-code button and keeps it disabled until the count ends.
 */
public class SMSCountDownTimer extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public SMSCountDownTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
