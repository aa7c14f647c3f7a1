/*
 * Presents a bottom-anchored, full-width dialog with number pickers for hours, minutes and
 * seconds, and reports the chosen duration in milliseconds through a listener. The caller creates
 * it with newIntance, registers an OnDoSomethingListener with toSetListener and shows it as a
 * DialogFragment. onCreateDialog inflates the pickers, onResume sizes the window, and the OK
 * button converts the picker values before dismissing. Cancel, a back press or a touch outside
 * closes it without calling the listener.
 */
package com.telvaza.timerapplication;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Screen height in pixels, filled in onCreate from the host activity's display metrics.
     */
    private int height = 100;
    private OnDoSomethingListener mListener;
    private NumberPicker pick_hour;
    private NumberPicker pick_minute;
    private NumberPicker pick_second;

    public static TimePickerDialog newIntance() {
        return new TimePickerDialog();
    }

    public interface OnDoSomethingListener {
        /**
         * Receives the total in milliseconds; this dialog always passes an empty string as the
         * second argument.
         */
        void doSomething(Long msTime, String result);
    }

    /**
     * Must be called before OK is pressed; with no listener, OK just closes the dialog.
     */
    public void toSetListener(OnDoSomethingListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        // Keeps the host activity's soft keyboard hidden so it does not cover the pickers.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Stretches the dialog to full width and pins it to the bottom of the screen each time the
        // fragment resumes.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = initView();
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            dismiss();
        } else if (id == R.id.button_ok) {
            toClickOK();
            dismiss();
        }
    }

    private void toClickOK() {
        if (mListener != null) {
            // For example, 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 s, then 3 723 000 ms; the
            // seconds sum is at most 24·3600 + 59·60 + 59 = 89 999, so the int part fits before
            // the cast to long.
            Long totalTime = (long)(pick_hour.getValue() * 60 * 60 + pick_minute.getValue() * 60 + pick_second.getValue())*1000;
            mListener.doSomething(totalTime, "");
        }
    }

    private View initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.timepicker_layout, null);

        pick_hour = view.findViewById(R.id.pick_hour);
        // Hours run from 0 to 24, and minutes and seconds from 0 to 59; wrapping is off, so
        // scrolling stops at the ends instead of cycling.
        pick_hour.setMaxValue(24);
        pick_hour.setMinValue(0);
        pick_hour.setWrapSelectorWheel(false);

        pick_minute = view.findViewById(R.id.pick_minute);
        pick_minute.setMaxValue(59);
        pick_minute.setMinValue(0);
        pick_minute.setWrapSelectorWheel(false);

        pick_second = view.findViewById(R.id.pick_second);
        pick_second.setMaxValue(59);
        pick_second.setMinValue(0);
        pick_second.setWrapSelectorWheel(false);

        AppCompatImageButton button_cancel = view.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        AppCompatImageButton buttonOK = view.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(this);

        return view;
    }

}
