package com.selvatro.admin.selvatro;

import static com.selvatro.admin.selvatro.Harness.text;
import static com.selvatro.admin.selvatro.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private MainActivity main;

    @Before
    public void startBackEnd() throws Exception {
        Harness.startBackEnd();
    }

    private RecyclerView open(final int rows) throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.favourites);
        until(() -> list() != null && list().getAdapter().getItemCount() == rows && list().getChildCount() == rows);
        return list();
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.card_recycler_view);
    }

    private String favourite(String cid, String carId) throws Exception {
        return Harness.post("http://dealer.example/api/favorites.php", "car_id", carId, "cid", cid);
    }

    @Test
    public void listsTheUsersFavouritesAndTheHeartTakesOneOff() throws Exception {
        Harness.logIn();
        String cid = Harness.cid();
        favourite(cid, "2");
        favourite(cid, "5");
        RecyclerView list = open(2);
        assertEquals("Hyundai", text(list.getChildAt(1), R.id.title));
        assertEquals("650000", text(list.getChildAt(1), R.id.price));

        list.getChildAt(0).findViewById(R.id.favourite).performClick();
        until(() -> !Harness.favourites(cid).contains("\"buy_cars_id\":\"2\""));
        list = open(1);
        assertEquals("Cng", text(list.getChildAt(0), R.id.fuel));
    }

    @Test
    public void rowsCallTheDealerAndSendEnquiries() throws Exception {
        Harness.logIn();
        favourite(Harness.cid(), "3");
        View row = open(1).getChildAt(0);
        row.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100000", call.getDataString());

        row.findViewById(R.id.btn_enquiry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_enquiry)).setText("Can I see it on Sunday?");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Your enquiry has been submitted,will get back to you soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRowsEnquiryIsForItsCarAndAFailureIsShown() throws Exception {
        Harness.logIn();
        favourite(Harness.cid(), "2");
        favourite(Harness.cid(), "5");
        RecyclerView list = open(2);
        Fav_Adapter adapter = (Fav_Adapter) list.getAdapter();
        // the list makes rows before it binds them, as it does while scrolling
        Fav_Adapter.MyViewHolder first = adapter.onCreateViewHolder(list, 0), second = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        Harness.breakUrl(adapter, "enqurl");
        first.itemView.findViewById(R.id.btn_enquiry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_enquiry)).setText("Is the price final?");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("2", adapter.car_id);
        until(() -> ShadowToast.shownToastCount() == 3); // login, the click, the failure
    }

    @Test
    public void noFavouritesSaysSo() throws Exception {
        Harness.logIn();
        open(0);
        until(() -> "No favourites added yet... ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutLoginGoesToLogin() throws Exception {
        open(0);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
