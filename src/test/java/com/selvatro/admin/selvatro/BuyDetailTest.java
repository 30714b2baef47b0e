package com.selvatro.admin.selvatro;

import static android.os.Looper.getMainLooper;
import static com.selvatro.admin.selvatro.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyDetailTest {

    private ActivityController<Buy_Detail> controller;

    @Before
    public void startBackEnd() throws Exception {
        Harness.startBackEnd();
    }

    @After
    public void leave() {
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    private Buy_Detail open(String carId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Buy_Detail.class).putExtra("buy_cars_id", carId);
        controller = Robolectric.buildActivity(Buy_Detail.class, intent).setup();
        final Buy_Detail detail = controller.get();
        until(() -> text(detail, R.id.detail_name).length() > 0);
        return detail;
    }

    private static String text(Buy_Detail detail, int id) {
        return Harness.text(detail.getWindow().getDecorView(), id);
    }

    @Test
    public void showsEveryFieldAndASliderOfTheCarsImages() throws Exception {
        Buy_Detail detail = open("4");
        String[] expected = {"Toyota", "420000", "2015", "Comprehensive", "Diesel", "Second owner", "61000", "Madurai", "Manual", "GX"};
        int[] ids = {R.id.detail_name, R.id.price, R.id.yeardetail, R.id.insurancedetail, R.id.fueldetail, R.id.ownerdetail,
                R.id.kmdetail, R.id.registerdetail, R.id.transmisiondetail, R.id.colordetail};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(detail, ids[i]));
        }
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        until(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        detail.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:5550100000", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void sixImagesAllShowAndTheSliderStopsWithTheScreen() throws Exception {
        Buy_Detail detail = open("6");
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        until(() -> pager.getChildCount() > 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(3500); // the slider moves every 3 s
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }

    @Test
    public void enquiryReachesTheDealer() throws Exception {
        Harness.logIn();
        Buy_Detail detail = open("3");
        detail.findViewById(R.id.btn_enquiry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_enquiry)).setText("What is the last price?");
        dialog.findViewById(R.id.submit).performClick();
        until(() -> ShadowToast.shownToastCount() == 3); // login, the click, the dealer's answer
        assertEquals("Your enquiry has been submitted,will get back to you soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enquiryWithoutLoginGoesToLogin() throws Exception {
        Buy_Detail detail = open("1");
        detail.findViewById(R.id.btn_enquiry).performClick();
        assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
