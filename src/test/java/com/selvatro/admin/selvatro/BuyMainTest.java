package com.selvatro.admin.selvatro;

import static com.selvatro.admin.selvatro.Harness.text;
import static com.selvatro.admin.selvatro.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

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
public class BuyMainTest {
    private ActivityController<BuyMain> controller;

    @Before
    public void startBackEnd() throws Exception {
        Harness.startBackEnd();
        BuyMain.reload = false;
        BuyMain.brandName = BuyMain.fuelType = BuyMain.pricerange = "";
    }

    private RecyclerView open() throws Exception {
        controller = Robolectric.buildActivity(BuyMain.class).setup();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.card_recycler_view);
        until(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listsTheCarsAndOpensTheirDetails() throws Exception {
        RecyclerView list = open();
        assertEquals(6, list.getAdapter().getItemCount());
        final View row = list.getChildAt(1);
        assertEquals("Hyundai", text(row, R.id.title));
        assertEquals("180000", text(row, R.id.price));
        assertEquals("72000", text(row, R.id.km));
        assertEquals("Petrol", text(row, R.id.fuel));
        assertEquals("2012", text(row, R.id.year));
        assertEquals(1, row.findViewById(R.id.favourite).getTag());
        until(() -> ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() != null);

        row.findViewById(R.id.card_view).performClick();
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Buy_Detail.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("buy_cars_id"));
        row.findViewById(R.id.thumbnail).performClick();
        assertEquals("2", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("buy_cars_id"));

        row.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100000", call.getDataString());
    }

    @Test
    public void filterHandsBrandFuelAndPriceCodeToTheList() throws Exception {
        RecyclerView list = open();
        shadowOf(controller.get()).clickMenuItem(R.id.Filter);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        final Filter filter = Robolectric.buildActivity(Filter.class, intent).setup().get();
        final Spinner brand = (Spinner) filter.findViewById(R.id.SP);
        until(() -> brand.getCount() == 6 && "Select Brand".equals(filter.brandspinner));
        brand.setSelection(2);
        ((Spinner) filter.findViewById(R.id.fueltype)).setSelection(3);
        ((Spinner) filter.findViewById(R.id.pricerange)).setSelection(5);
        until(() -> "5 to 10 Lacs".equals(filter.pricespinner) && "Hyundai".equals(filter.brandspinner));
        filter.findViewById(R.id.submit).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("5", BuyMain.pricerange);

        controller.resume();
        until(() -> list.getAdapter().getItemCount() == 1);
        until(() -> list.getChildCount() == 1);
        assertEquals("650000", text(list.getChildAt(0), R.id.price));
        assertEquals("Cng", text(list.getChildAt(0), R.id.fuel));
    }

    @Test
    public void filterWithOnlyPlaceholdersChangesNothing() throws Exception {
        final Filter filter = Robolectric.buildActivity(Filter.class).setup().get();
        until(() -> "Select Brand".equals(filter.brandspinner));
        filter.findViewById(R.id.submit).performClick();
        assertTrue(filter.isFinishing());
        assertFalse(BuyMain.reload);
        assertEquals("", BuyMain.brandName);
    }

    @Test
    public void filterBeforeTheBrandsHaveLoadedStillHandsOnTheFuel() throws Exception {
        ActivityController<Filter> brandsFail = Robolectric.buildActivity(Filter.class);
        Harness.breakUrl(brandsFail.get(), "url");
        final Filter filter = brandsFail.setup().get();
        ((Spinner) filter.findViewById(R.id.fueltype)).setSelection(2);
        until(() -> "Diesel".equals(filter.fuelspinner) && filter.pricespinner != null);
        filter.findViewById(R.id.submit).performClick();
        assertEquals("Diesel", BuyMain.fuelType);
        assertTrue(BuyMain.reload);
    }

    @Test
    public void aFilterThatMatchesNoCarSaysThereIsNoData() throws Exception {
        RecyclerView list = open();
        controller.pause();
        BuyMain.brandName = "Tata";
        BuyMain.fuelType = "Petrol";
        BuyMain.reload = true;
        controller.resume();
        until(() -> "There is no data".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
    }

    @Test
    public void offlineSaysNoInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(BuyMain.class).setup();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartMarksAndUnmarksAFavourite() throws Exception {
        Harness.logIn();
        final String cid = Harness.cid();
        final ImageView heart = (ImageView) open().getChildAt(0).findViewById(R.id.favourite);
        heart.performClick();
        assertEquals(2, heart.getTag());
        until(() -> Harness.favourites(cid).contains("\"buy_cars_id\":\"1\""));
        heart.performClick();
        assertEquals(1, heart.getTag());
        until(() -> Harness.favourites(cid).equals("No Data Found"));
    }

    @Test
    public void enquiryFromARowRefusesEmptyTextAndReachesTheDealer() throws Exception {
        Harness.logIn();
        open().getChildAt(0).findViewById(R.id.btn_enquiry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please enter some details ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edit_enquiry)).setText("Is it still for sale?");
        dialog.findViewById(R.id.submit).performClick();
        until(() -> "Your enquiry has been submitted,will get back to you soon.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enquiryWithoutLoginGoesToLogin() throws Exception {
        open().getChildAt(0).findViewById(R.id.btn_enquiry).performClick();
        assertEquals(Login.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
