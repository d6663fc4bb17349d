/*
 * Renders glyphs with NativeFontHelper under Robolectric's native graphics. It checks that ascent
 * minus descent fits within the 24 passed in, that drawn glyphs leave white pixels in the bitmap,
 * and that a zero-width space changes no neighbour's width.
 */
package com.bravoto.td.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeFontHelperTest {
    // the most opaque pixel in the columns left..right
    private static int strongestPixel(Bitmap bitmap, int left, int right) {
        // The search starts from 0, which has alpha 0, so any pixel with some alpha replaces it; a
        // blank range returns 0.
        int strongest = 0;
        for (int x = left; x < right; ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                if (Color.alpha(bitmap.getPixel(x, y)) > Color.alpha(strongest)) {
                    strongest = bitmap.getPixel(x, y);
                }
            }
        }
        return strongest;
    }

    @Test
    public void glyphsFitTheLineAndAreDrawnAndMeasured() {
        NativeFontHelper font = new NativeFontHelper(null, 24, 32, 64);
        assertTrue(font.getAscent() > 0);
        assertTrue(Math.ceil(font.getAscent() - font.getDescent()) <= 24);

        float[] widths = font.fillCache("AB".toCharArray(), 2, 2);
        float a = widths[0], b = widths[1];
        assertTrue(a > 0 && b > 0);
        // Color.WHITE is opaque white, so the first 32 columns must hold at least one fully opaque
        // white pixel.
        assertEquals(Color.WHITE, strongestPixel(font.getBitmap(), 0, 32));

        // With a zero-width space between A and B, the widths reported for A and B must match the
        // ones measured without it.
        widths = font.fillCache("A\u200BB".toCharArray(), 3, 2);
        assertEquals(a, widths[0], 0);
        assertEquals(b, widths[1], 0);
    }
}
