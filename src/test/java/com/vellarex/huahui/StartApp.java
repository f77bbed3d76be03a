package com.vellarex.huahui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellarex.huahui.activity.MainActivity;
import com.vellarex.huahui.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app: with the backend stand-in running, launches MainActivity,
 * prints the texts on screen and writes target/screen.png. Not matched by surefire's default
 * includes: runs only with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Try-with-resources stops the server even when drawing or writing fails.
        try (StandInServer server = StandInServer.start()) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View v = a.getWindow().getDecorView();
            printTexts(v);
            // createBitmap rejects a zero width or height, so this relies on setup having laid out
            // the window.
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            // A new ARGB_8888 bitmap is transparent; the white fill gives areas the views leave
            // unpainted a white background.
            b.eraseColor(Color.WHITE);
            v.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("StartApp: wrote target/screen.png " + v.getWidth() + "x" + v.getHeight());
        }
    }

    /**
     * Walks the tree depth-first, so texts print in child order, parents before their children.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("StartApp: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
