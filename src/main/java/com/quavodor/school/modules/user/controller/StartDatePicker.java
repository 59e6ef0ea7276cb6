/*
 * Date-of-birth dialog. newInstance stores the start date in the arguments. onCreateDialog opens a
 * DatePickerDialog on that date and allows no date after today. onDateSet hands the pick to the
 * host activity.
 */
package com.quavodor.school.modules.user.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Date of birth picker. Months are 1 to 12 both in newInstance and in the callback; the host
 * activity must implement DateDialogCallback.
 */
public class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";

    public interface DateDialogCallback {
        void updateDOBDisplay(int year, int month, int day);
    }

    public static StartDatePicker newInstance(int year, int month, int day) {
        StartDatePicker picker = new StartDatePicker();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        picker.setArguments(args);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Example: newInstance(2010, 3, 15) opens on month index 2, March; a month of 0 is clamped
        // to index 0, January, rather than going negative.
        Bundle args = getArguments();
        // DatePicker counts months from 0.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, args.getInt(ARG_YEAR),
                Math.max(args.getInt(ARG_MONTH) - 1, 0), args.getInt(ARG_DAY));
        // Days after the moment the dialog is built cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    /**
     * The host activity is cast to DateDialogCallback, so a host that does not implement it throws
     * ClassCastException here; the 0-based month is turned back to 1 to 12.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ((DateDialogCallback) getActivity()).updateDOBDisplay(year, month + 1, dayOfMonth);
    }
}
