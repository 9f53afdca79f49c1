/*
 * Shows a date picker dialog from a fragment whose start date and optional earliest and latest
 * dates travel in the fragment's argument Bundle. Callers chain the builder's setters and then
 * call show, which writes the values under the builder's keys, hands the listener straight to the
 * new fragment and shows it. onCreateDialog later reads the same keys back, each with -1 as its
 * fallback, and builds the platform dialog from them.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DatePickerDialogFragment extends DialogFragment {

    /**
     * Filled only through setDateSetListener and never written to the Bundle; the platform dialog
     * calls it with the chosen date.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;

    public static void setDateSetListener(DatePickerDialogFragment dialog, DatePickerDialog.OnDateSetListener listener) {
        dialog.dateSetListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the fragment works only when
        // created the way show creates it.
        Bundle args = requireArguments();

        int year = args.getInt(DatePickerDialogBuilder.KEY_YEAR, -1);
        int month = args.getInt(DatePickerDialogBuilder.KEY_MONTH, -1);
        int dayOfMonth = args.getInt(DatePickerDialogBuilder.KEY_DAY_OF_MONTH, -1);
        long maxDate = args.getLong(DatePickerDialogBuilder.KEY_MAX_DATE, -1L);
        long minDate = args.getLong(DatePickerDialogBuilder.KEY_MIN_DATE, -1L);
        // The month is passed through unchanged, so it follows DatePickerDialog's zero-based
        // months, where 0 is January.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateSetListener, year, month, dayOfMonth);
        // Only a positive maxDate or minDate is applied. The builder's default of -1 leaves the
        // picker without that limit.
        if (maxDate > 0) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        if (minDate > 0) {
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }

        return datePickerDialog;
    }

    @SuppressWarnings("unused")
    /** DatePickerDialogBuilder under the name that the account screen uses. */
    public static class Builder extends DatePickerDialogBuilder {
    }

    /**
     * Every field starts at -1, and a min or max date left at -1 is skipped by onCreateDialog. The
     * dates are millisecond timestamps, the form DatePicker's setMinDate and setMaxDate take.
     */
    public static class DatePickerDialogBuilder {
        private static final String KEY_YEAR = "key_year";
        private static final String KEY_MONTH = "key_month";
        private static final String KEY_DAY_OF_MONTH = "key_day_of_month";
        private static final String KEY_MAX_DATE = "key_max_date";
        private static final String KEY_MIN_DATE = "key_min_date";

        public DatePickerDialog.OnDateSetListener dateSetListener;

        public int year;
        public int month;
        public int dayOfMonth;
        public long minDate;
        public long maxDate;

        public DatePickerDialogBuilder() {
            year = -1;
            month = -1;
            dayOfMonth = -1;
            minDate = -1;
            maxDate = -1;
        }

        public DatePickerDialogBuilder setYear(int year) {
            this.year = year;
            return this;
        }

        public DatePickerDialogBuilder setMonth(int month) {
            this.month = month;
            return this;
        }

        public DatePickerDialogBuilder setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
            return this;
        }

        public DatePickerDialogBuilder setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
            return this;
        }

        public DatePickerDialogBuilder setMinDate(long minDate) {
            this.minDate = minDate;
            return this;
        }

        /**
         * Sets the latest selectable date, stored under the max-date key.
         */
        public DatePickerDialogBuilder setMaxDate2(long maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        /**
         * Each call creates a new fragment. The listener is attached after setArguments and before
         * show, so it is in place when onCreateDialog runs; the fragment is shown under the tag
         * "DatePickerDialogFragment".
         */
        public void show(FragmentManager fragmentManager) {
            DatePickerDialogFragment dialog = new DatePickerDialogFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_YEAR, year);
            args.putInt(KEY_MONTH, month);
            args.putInt(KEY_DAY_OF_MONTH, dayOfMonth);
            args.putLong(KEY_MAX_DATE, maxDate);
            args.putLong(KEY_MIN_DATE, minDate);
            dialog.setArguments(args);
            DatePickerDialogFragment.setDateSetListener(dialog, dateSetListener);
            dialog.show(fragmentManager, "DatePickerDialogFragment");
        }
    }

}
