/*
 * Draws a run of characters into one reusable single-row bitmap strip and returns their widths.
 * The constructor picks the typeface, reduces the text size until the line height fits the
 * requested size, and allocates a strip of 32 square cells of cellSize pixels. Each fillCache call
 * measures the glyphs into the shared width array, clears the first requiredCount cells, and draws
 * the characters in white from the left edge. The bitmap and the width array are the same objects
 * on every call, so each call overwrites the previous results.
 */
package com.bravoto.td.open;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

public class NativeFontHelper {
    private static final int CACHED_CELL_COUNT = 32;

    float mFontSize;
    int mCellSize;
    Bitmap mBitmap;
    float[] mWidths;
    Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    Paint mPaint;
    Canvas mCanvas;

    public NativeFontHelper(String familyName, float fontSize, int cellSize,
            int cacheSize) {
        mCellSize = cellSize;

        Typeface typeface = null;
        if (familyName == null) {
            typeface = Typeface.DEFAULT;
        } else {
            typeface = Typeface.create(familyName, Typeface.NORMAL);
        }

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(typeface);

        // Shrink the text size until the line height fits the requested size
        final float savedFontSize = fontSize;
        // If no positive size fits, the loop ends with the paint still at size 1, the last size
        // tried.
        while (fontSize > 0) {
            mPaint.setTextSize(fontSize);
            mPaint.getFontMetrics(mFontMetrics);

            float height = (float) Math.ceil(-mFontMetrics.ascent
                    + mFontMetrics.descent);
            if (height <= Math.ceil(savedFontSize)) {
                break;
            }

            fontSize -= 1.0f;
        }

        // Shared width buffer; glyphCount must not exceed cacheSize.
        mWidths = new float[cacheSize];

        mBitmap = Bitmap.createBitmap(CACHED_CELL_COUNT * cellSize, cellSize,
                Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    public float getAscent() {
        return -mFontMetrics.ascent;
    }

    public float getDescent() {
        return -mFontMetrics.descent;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public float[] fillCache(char[] chars, int glyphCount, int requiredCount) {
        // When the counts differ, each zero width found shifts the widths after it one place to
        // the left.
        if (glyphCount != requiredCount) {
            mPaint.getTextWidths(chars, 0, glyphCount, mWidths);

            for (int i = 0; i < glyphCount; ++i) {
              if (mWidths[i] == 0) {
                for (int k = i + 1; k < glyphCount; ++k) {
                  mWidths[k - 1] = mWidths[k];
                }
              }
            }
        } else {
            mPaint.getTextWidths(chars, 0, glyphCount, mWidths);
        }

        mCanvas.save();
        // SRC mode with a transparent colour wipes only the clipped cells; restore then removes
        // the clip before drawing.
        mCanvas.clipRect(0, 0, requiredCount * mCellSize, mCellSize);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

        mCanvas.restore();

        mPaint.setColor(Color.WHITE);
        // The baseline at -ascent puts the tops of the glyphs at row 0 of the strip.
        mCanvas.drawText(chars, 0, glyphCount, 0.0f, -mFontMetrics.ascent, mPaint);

        return mWidths;
    }
};
