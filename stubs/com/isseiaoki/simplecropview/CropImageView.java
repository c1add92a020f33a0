package com.isseiaoki.simplecropview;

/*
 * Stand-in for the SimpleCropView library's CropImageView (com.isseiaoki:simplecropview), which no
 * package registry here serves. Only what EditImageActivity calls: it shows the image with the
 * crop frame drawn over it, and getCroppedBitmap() really crops: the largest centred area of the
 * chosen ratio (1:1 for CIRCLE_SQUARE), or the whole image for FREE. The frame cannot be dragged.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {FREE, CIRCLE_SQUARE}

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int ratioX = 1, ratioY = 1;
    private final Paint moldura = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        moldura.setStyle(Paint.Style.STROKE);
        moldura.setStrokeWidth(4);
        moldura.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * SimpleCropView switches the mode to CUSTOM here; this stub keeps the current mode, so while
     * it is FREE the ratio never affects the crop.
     */
    public void setCustomRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        invalidate();
    }

    /** CIRCLE_SQUARE crops a square, whatever ratio was set before. */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        if (mode == CropMode.CIRCLE_SQUARE) {
            ratioX = 1;
            ratioY = 1;
        }
        invalidate();
    }

    /** The area of the image that getCroppedBitmap keeps, in the image's pixels. */
    private Rect recorte() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (cropMode == CropMode.FREE) return new Rect(0, 0, w, h);
        int cw = w, ch = w * ratioY / ratioX;
        if (ch > h) {
            ch = h;
            cw = h * ratioX / ratioY;
        }
        int x = (w - cw) / 2, y = (h - ch) / 2;
        return new Rect(x, y, x + cw, y + ch);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        Rect r = recorte();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF frame = new RectF(recorte());
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapRect(frame);
        if (cropMode == CropMode.CIRCLE_SQUARE) canvas.drawOval(frame, moldura);
        canvas.drawRect(frame, moldura);
    }
}
