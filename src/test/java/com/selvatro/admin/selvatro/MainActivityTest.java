package com.selvatro.admin.selvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuReachesEveryScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        int[] items = {R.id.buy, R.id.sell, R.id.service, R.id.login};
        Class<?>[] screens = {BuyMain.class, Sell_Main.class, Service.class, Login.class};
        for (int i = 0; i < items.length; i++) {
            shadow.clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        int[] fragmentItems = {R.id.favourites, R.id.edit_profile, R.id.change_password};
        Class<?>[] fragments = {Favourite_Fragment.class, Edit_Profile.class, ResetPassword.class};
        for (int i = 0; i < fragmentItems.length; i++) {
            shadow.clickMenuItem(fragmentItems[i]);
            Harness.until(() -> true);
            assertTrue(fragments[i].isInstance(main.getFragmentManager().findFragmentById(R.id.content_frame)));
        }
    }
}
