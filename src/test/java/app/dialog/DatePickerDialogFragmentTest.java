package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialog2.ConfirmDialogTest;

/** The date pickers of the birthday and scheduled-meeting screens: the picker keeps to the given dates and hands back the date set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerDialogFragmentTest {

    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void thePickerStartsOnTheGivenDayWithinTheLimitsAndReportsTheDateSet() {
        ConfirmDialogTest.Host host = Robolectric.buildActivity(ConfirmDialogTest.Host.class).setup().get();
        List<Integer> set = new ArrayList<>();
        new DatePickerDialogFragment.DatePickerDialogBuilder()
                .setYear(2030).setMonth(Calendar.MARCH).setDayOfMonth(14)
                .setMinDate(millis(2030, Calendar.MARCH, 1))
                .setMaxDate2(millis(2031, Calendar.MARCH, 1))
                .setDateSetListener((view, year, month, day) -> set.addAll(Arrays.asList(year, month, day)))
                .show(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        DatePickerDialogFragment fragment = (DatePickerDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("DatePickerDialogFragment");
        DatePickerDialog dialog = (DatePickerDialog) fragment.requireDialog();
        assertEquals(millis(2030, Calendar.MARCH, 1), dialog.getDatePicker().getMinDate());
        assertEquals(millis(2031, Calendar.MARCH, 1), dialog.getDatePicker().getMaxDate());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2030, Calendar.MARCH, 14), set);
    }
}
