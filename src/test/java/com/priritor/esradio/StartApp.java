/*
 * Opens TabView with native graphics, prints each tab's label and list entries to standard output,
 * then renders the window to a PNG. It asserts nothing, so it fails only if a step throws.
 */
package com.priritor.esradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.priritor.esradio.activities.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's launcher screen in Robolectric, prints what it shows and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TabView tabs = Robolectric.buildActivity(TabView.class).setup().get();
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the tabs itself and draws no tab strip: each tab is selected in turn.
        for (int t = 2; t >= 0; t--) {
            // Counting down ends on tab 0, so the screenshot shows the first tab.
            host.setCurrentTab(t);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Tab: " + shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel());
            // Assumes the tab's content is a ListView placed as the first child of realtabcontent;
            // anything else throws ClassCastException.
            ListView list = (ListView) ((ViewGroup) tabs.findViewById(R.id.realtabcontent)).getChildAt(0);
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + list.getItemAtPosition(i));
            }
        }
        View root = tabs.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already have been laid out by setup().
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        FileOutputStream out = new FileOutputStream("target/tabview.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
