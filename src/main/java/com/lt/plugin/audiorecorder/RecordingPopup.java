/*
 * Shows a popup with cancel and done buttons, a level icon and an mm:ss timer while recording.
 * Every dismissal tells the one PopupDismissListener whether it counts as cancelled, and only the
 * done button clears that flag.
 */
package com.lt.plugin.audiorecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import widget.BasePopup;

class RecordingPopup extends BasePopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    // a dismissal without pressing the done button counts as canceled
    private boolean canceled = true;
    private PopupDismissListener dismissListener;
    private final ImageView levelIcon;
    private final TextView timeText;

    RecordingPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_audio_record, null);
        setContentView(view);
        setOnDismissListener(this);
        setFocusable(false);
        setOutsideTouchable(false);
        view.setFocusable(true);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);
        this.levelIcon = view.findViewById(android.R.id.progress);
        this.timeText = view.findViewById(android.R.id.text1);
    }

    @Override
    public void onClick(View v) {
        // Any button other than done sets canceled. dismiss then triggers onDismiss, which passes
        // the flag on.
        this.canceled = v.getId() != R.id.btn_done;
        dismiss();
    }

    @Override
    public void onDismiss() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismissed(this.canceled);
        }
    }

    void setAmplitude(int amplitude) {
        // Maps decibels to a drawable level with integer math: 50 gives 50 × 6000 / 100 + 3000 =
        // 6000, and 0 gives 3000.
        this.levelIcon.getDrawable().setLevel(((amplitude * 6000) / 100) + 3000);
    }

    void setListener(PopupDismissListener listener) {
        this.dismissListener = listener;
    }

    void setDuration(long seconds) {
        // Example: 125 seconds shows 02:05. Minutes are not capped at 59, so 6000 seconds shows
        // 100:00.
        long min = seconds / 60;
        long sec = seconds % 60;
        this.timeText.setText((min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec);
    }

    public interface PopupDismissListener {
        void onDismissed(boolean canceled);
    }
}
