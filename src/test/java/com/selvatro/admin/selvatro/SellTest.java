package com.selvatro.admin.selvatro;

import static com.selvatro.admin.selvatro.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SellTest {

    @Test
    public void picksSeveralPhotosShowsThemAndRemovesOne() throws Exception {
        Sell_Main sell = Robolectric.setupActivity(Sell_Main.class);
        sell.findViewById(R.id.btn_pick).performClick();
        Intent chooser = shadowOf(sell).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        String[] colours = {"red", "green", "blue"};
        ClipData picked = null;
        for (String colour : colours) {
            Uri uri = Uri.parse("content://media/external/images/" + colour);
            shadowOf(sell.getContentResolver()).registerInputStream(uri, new FileInputStream("stubs/buycar/" + colour + ".png"));
            if (picked == null) {
                picked = ClipData.newRawUri("photos", uri);
            } else {
                picked.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(sell).receiveResult(chooser, Activity.RESULT_OK, result);

        final RecyclerView photos = (RecyclerView) sell.findViewById(R.id.horizontal_recycler_view);
        until(() -> photos.getChildCount() == 3);
        assertEquals(3, Sell_Main.imageList.size());
        Bitmap blue = Sell_Main.horizontalList.get(2);

        photos.getChildAt(1).findViewById(R.id.remove_image).performClick();
        until(() -> photos.getChildCount() == 2);
        assertEquals(2, Sell_Main.horizontalList.size());
        assertSame(blue, Sell_Main.horizontalList.get(1));
        assertEquals("content://media/external/images/red", Sell_Main.imageList.get(0));
        assertEquals("content://media/external/images/blue", Sell_Main.imageList.get(1));
    }
}
