package com.selvatro.admin.selvatro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
 * The app's start (README): the stand-in back end, then the app in its host, Robolectric, from its
 * launcher. As a user would, it picks "Buy a Car" from the menu; it prints each screen's texts and
 * saves a picture of it to target/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Harness.startBackEnd();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        show(main, "main");
        shadowOf(main).clickMenuItem(R.id.buy);
        BuyMain buy = Robolectric.buildActivity(BuyMain.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView cars = (RecyclerView) buy.findViewById(R.id.card_recycler_view);
        Harness.until(() -> cars.getChildCount() > 0
                && ((ImageView) cars.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in
        show(buy, "buy");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/" + name + ".png)");
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
