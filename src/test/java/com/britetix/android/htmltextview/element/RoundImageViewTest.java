/*
 * Draws a RoundImageView filled with solid red into a 100 by 100 bitmap and checks that the
 * HtmlStyle corner radius clips its corners.
 */
package com.britetix.android.htmltextview.element;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View.MeasureSpec;

import com.britetix.android.htmltextview.utility.HtmlStyle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric runs the test, and NATIVE graphics mode makes drawing produce real pixels that
 * getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

    @After
    public void resetStyle() {
        // HtmlStyle.INSTANCE is shared across tests, so the radius goes back to 0 after each one.
        HtmlStyle.INSTANCE.setCornerRadius(0f);
    }

    @Test
    public void clipsTheImageToTheCornerRadius() {
        HtmlStyle.INSTANCE.setCornerRadius(20f);
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        int size = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        // With a 20 pixel radius, pixel (0,0) lies outside the rounded corner and stays
        // transparent, while the centre stays red.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }
}
