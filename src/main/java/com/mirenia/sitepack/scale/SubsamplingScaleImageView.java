package com.mirenia.sitepack.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.mirenia.sitepack.util.CustomLog;

/**
 * Zoom and pan view for one image given as JPEG bytes. The image is fitted inside the view
 * (centre-inside) as soon as the view has a size; pinch zooms between that fit and maxScale, one
 * finger pans. Source coordinates are pixels of the decoded bitmap. Subclasses (PinView,
 * PinInnerView) draw on top after super.onDraw and read scale.
 */
public class SubsamplingScaleImageView extends View {

    /**
     * View pixels per source pixel; 0 until the image has been fitted to the view.
     */
    protected float scale;

    private Bitmap bitmap;
    private float maxScale = 2f;

    /**
     * View position of the source origin (0,0); null while no image is fitted.
     */
    private PointF vTranslate;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private final ScaleGestureDetector scaleDetector;
    private float lastFocusX, lastFocusY;
    private float vLastX, vLastY;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return vTranslate != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (vTranslate == null) {
                    return false;
                }
                // The source point under the previous focus stays under the current focus, so
                // the image zooms around the fingers and follows them.
                float sx = (lastFocusX - vTranslate.x) / scale;
                float sy = (lastFocusY - vTranslate.y) / scale;
                scale = limitedScale(scale * detector.getScaleFactor());
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                vTranslate.x = lastFocusX - sx * scale;
                vTranslate.y = lastFocusY - sy * scale;
                fitToBounds();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Decodes the JPEG bytes (type "byte" is the only kind the callers pass) and shows them fitted
     * to the view. (null, null) clears the view.
     */
    public void setImageByte(byte[] data, String type) {
        bitmap = null;
        vTranslate = null;
        scale = 0;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                CustomLog.e("setImageByte decode failed, type => " + type);
            } else {
                CustomLog.d("setImageByte " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        }
        fitToView();
        invalidate();
    }

    public boolean isImageReady() {
        return bitmap != null && vTranslate != null;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Null until the image is ready. Points outside the image give coordinates below 0 or beyond
     * the bitmap's width/height.
     */
    public PointF viewToSourceCoord(float vx, float vy) {
        if (vTranslate == null) {
            return null;
        }
        return new PointF((vx - vTranslate.x) / scale, (vy - vTranslate.y) / scale);
    }

    public PointF sourceToViewCoord(PointF sPoint) {
        if (vTranslate == null) {
            return null;
        }
        return new PointF(sPoint.x * scale + vTranslate.x, sPoint.y * scale + vTranslate.y);
    }

    /**
     * Smallest scale: the whole image fits inside the view.
     */
    private float minScale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float limitedScale(float s) {
        return Math.max(minScale(), Math.min(maxScale, s));
    }

    /**
     * Centre-inside fit; waits until the view has a size.
     */
    private void fitToView() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = minScale();
        vTranslate = new PointF();
        fitToBounds();
    }

    /**
     * An image smaller than the view on an axis is centred on it; a larger one may not leave a
     * gap at either edge.
     */
    private void fitToBounds() {
        float sw = bitmap.getWidth() * scale;
        float sh = bitmap.getHeight() * scale;
        if (sw <= getWidth()) {
            vTranslate.x = (getWidth() - sw) / 2;
        } else {
            vTranslate.x = Math.min(0, Math.max(getWidth() - sw, vTranslate.x));
        }
        if (sh <= getHeight()) {
            vTranslate.y = (getHeight() - sh) / 2;
        } else {
            vTranslate.y = Math.min(0, Math.max(getHeight() - sh, vTranslate.y));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null || w == 0 || h == 0) {
            return;
        }
        if (vTranslate == null || oldw == 0 || oldh == 0) {
            fitToView();
        } else {
            // Keeps the source point that was in the middle of the view in the middle.
            float sx = (oldw / 2f - vTranslate.x) / scale;
            float sy = (oldh / 2f - vTranslate.y) / scale;
            scale = limitedScale(scale);
            vTranslate.x = w / 2f - sx * scale;
            vTranslate.y = h / 2f - sy * scale;
            fitToBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || vTranslate == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(vTranslate.x, vTranslate.y);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (vTranslate == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        ViewParent parent = getParent();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                vLastX = event.getX();
                vLastY = event.getY();
                // Keeps a surrounding pager from taking the gesture until the image cannot pan.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on with the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                vLastX = event.getX(index);
                vLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float dx = event.getX() - vLastX;
                    float dy = event.getY() - vLastY;
                    float oldX = vTranslate.x;
                    vTranslate.x += dx;
                    vTranslate.y += dy;
                    fitToBounds();
                    invalidate();
                    // At the edge a sideways drag is left to the parent (page swipe).
                    if (parent != null && vTranslate.x == oldX && Math.abs(dx) > Math.abs(dy)) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                vLastX = event.getX();
                vLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }
}
