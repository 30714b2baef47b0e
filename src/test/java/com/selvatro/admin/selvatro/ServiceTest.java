package com.selvatro.admin.selvatro;

import static com.selvatro.admin.selvatro.Harness.text;
import static com.selvatro.admin.selvatro.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private Service service;
    private View screen;

    @Before
    public void open() throws Exception {
        Harness.startBackEnd();
        service = Robolectric.setupActivity(Service.class);
        screen = service.getWindow().getDecorView();
    }

    private String pickTime(int hour, int minute) {
        screen.findViewById(R.id.txtSelectTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(screen, R.id.txtSelectTime);
    }

    private void pickDate(int year, int month, int day) throws InterruptedException {
        screen.findViewById(R.id.txtSelectDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(screen, R.id.txtSelectDate).length() > 0);
    }

    private String book() {
        screen.findViewById(R.id.btn).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutLoginGoesToLogin() {
        screen.findViewById(R.id.btn).performClick();
        assertEquals("Please Login first.", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeIsShownOnA12HourClock() {
        assertEquals("12:00 AM", pickTime(0, 0));
        assertEquals("12:30 PM", pickTime(12, 30));
        assertEquals("1:05 PM", pickTime(13, 5));
        assertEquals("9:45 AM", pickTime(9, 45));
    }

    @Test
    public void checksTimeThenDateThenDetailsAndBooksOverHttps() throws Exception {
        Harness.logIn();
        assertEquals("Please select time", book());
        pickTime(10, 30);
        assertEquals("Please select date", book());
        pickDate(2099, 2, 7);
        assertEquals("2099-3-7", text(screen, R.id.txtSelectDate));
        assertEquals("Please provide some details", book());

        ((Spinner) screen.findViewById(R.id.SP)).setSelection(2);
        ((EditText) screen.findViewById(R.id.edit_detail)).setText("Front tyres worn out");
        screen.findViewById(R.id.chk2).performClick();
        screen.findViewById(R.id.btn).performClick();
        until(() -> "Your Service Appointment has been booked.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(service.isFinishing());
    }
}
