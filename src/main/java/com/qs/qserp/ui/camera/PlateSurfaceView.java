/*
 * Builds a camera preview with a translucent viewfinder drawn over it for plate capture. A
 * full-size SurfaceView is added first and a MaskView second, so the mask draws on top of the
 * preview. When the surface reports its size, this view stores that size and opens the camera
 * through the CameraPlateHelper singleton, passing the surface size and the screen size.
 * Destroying the surface releases the camera. The mask uses the stored surface size and the size
 * given to setMaskSize to darken everything outside a centred frame, and getMaskSize returns both
 * pairs.
 */
package com.qs.qserp.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qs.qserp.Utils.Utils;

/**
 * 车牌识别的自定义SurfaceView
 * 自定义预览层，包含自定义的SurfaceView和MaskView
 */

public class PlateSurfaceView extends FrameLayout {
    private Context mContext;
    private MSurfaceView surfaceView;
    private MaskView imageView;
    /**
     * Surface size in pixels. Only surfaceChanged writes these, so both stay 0 until the surface
     * is first laid out.
     */
    private int height;
    private int width;
    /**
     * Requested viewfinder size. onDraw may swap these two in place, so later reads see the
     * swapped values.
     */
    private int maskWidth;
    private int maskHeight;
    /**
     * Screen size, read once at construction and passed to the camera helper along with the
     * surface size.
     */
    private int screenWidth;
    private int screenHeight;

    public PlateSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        surfaceView = new MSurfaceView(context);
        imageView = new MaskView(context);
        addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the surface so it is drawn above the camera preview.
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        screenHeight = Utils.getHeight(mContext);
        screenWidth = Utils.getWidth(mContext);
        // Hands this view to the shared camera helper at construction, before any surface exists.
        CameraPlateHelper.getInstance(mContext).setMaskSurfaceView(this);
    }

    /**
     * 设置取景框尺寸
     */
    public void setMaskSize(Integer width, Integer height) {
        // Only stores the values and does not redraw, so the new size shows on the next onDraw.
        this.maskHeight = height;
        this.maskWidth = width;
    }

    /**
     * 取景框尺寸
     */
    public int[] getMaskSize() {
        // Returns a new array of [maskWidth, maskHeight, width, height]. The surface pair is 0
        // before surfaceChanged, and the mask pair reflects any swap onDraw has made.
        return new MaskSize().getSize();
    }

    /**
     * 半透明取景框类，继承自View，并重写onDraw()
     */
    private class MaskView extends View {
        private RectF rectFLine;
        private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint rectPaint;

        public MaskView(Context context) {
            super(context);
            //画笔颜色为白色
            linePaint.setColor(Color.WHITE);
            //设置画笔类型
            linePaint.setStyle(Paint.Style.STROKE);
            //抗锯齿
            linePaint.setAntiAlias(true);
            //线默认的粗细程度
            linePaint.setStrokeWidth(5);

            //半透明黑色矩形画笔设置
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //设置画笔颜色为黑色
            rectPaint.setColor(Color.BLACK);
            //设置画笔类型为填充
            rectPaint.setStyle(Paint.Style.FILL);
            //设置画笔透明度（0~255）
            rectPaint.setAlpha(180);
        }

        /**
         * 只需要重写 onDraw （Canvas canvas）方法，得到系统帮我们创建的 canvas 对象来绘制矩形，对画笔进行设置
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn until a mask size has been set, so with both values at zero the
            // preview shows unshaded.
            if (maskHeight != 0 || maskWidth != 0) {
                // Drawing also stops when either mask side equals the matching surface side, so a
                // mask the size of the surface draws nothing.
                if ((maskHeight != height && maskWidth != width)) {
                    // When the mask has the same orientation as the surface, its sides are
                    // swapped, so a portrait surface gets a landscape frame and the reverse. For
                    // example, a 1080x1920 surface with a 600x800 mask becomes an 800x600 mask.
                    // The swap is written back to the fields and persists.
                    if(height > width && maskHeight > maskWidth || height < width && maskHeight < maskWidth){
                        int wi = maskHeight;
                        maskHeight = maskWidth;
                        maskWidth = wi;
                    }
                /* Left */
                    int maskTop = Math.abs((height - maskHeight)/2);
                    // These offsets centre the frame. In the example, maskTop = (1920-600)/2 = 660
                    // and maskLeft = (1080-800)/2 = 140. Math.abs keeps them non-negative when the
                    // mask is larger than the surface.
                    int maskLeft = Math.abs((width - maskWidth)/2);
                    Log.i("sssssss", maskLeft + "-" + maskTop + "-" + width + "-" + height + "-" + maskWidth + "-" + maskHeight);
                    // The side strips cover the full height. The top and bottom strips span only
                    // the gap between them, so the translucent areas do not overlap and darken the
                    // corners twice.
                    canvas.drawRect(0, 0, maskLeft, height, rectPaint);
                    Log.i("左-M---------------L>>", String.valueOf(0));
                    Log.i("左-M---------------T>>", String.valueOf(0));
                    Log.i("左-M---------------R>>", String.valueOf(maskLeft));
                    Log.i("左-M---------------B>>", String.valueOf(height));

                /* Bottom */
                    canvas.drawRect(maskLeft, height - maskTop, width - maskLeft, height, rectPaint);
                    Log.i("下-M---------------L>>", String.valueOf(maskLeft));
                    Log.i("下-M---------------T>>", String.valueOf(height - maskTop));
                    Log.i("下-M---------------R>>", String.valueOf(width - maskLeft));
                    Log.i("下-M---------------B>>", String.valueOf(height));

                /* Right */
                    canvas.drawRect(width - maskLeft, 0, width, height, rectPaint);
                    Log.i("右-M---------------L>>", String.valueOf(width - maskLeft));
                    Log.i("右-M---------------T>>", String.valueOf(0));
                    Log.i("右-M---------------R>>", String.valueOf(width));
                    Log.i("右-M---------------B>>", String.valueOf(height));

                /* Top */
                    canvas.drawRect(maskLeft, 0, width - maskLeft, maskTop, rectPaint);
                    Log.i("上-M---------------L>>", String.valueOf(maskLeft));
                    Log.i("上-M---------------T>>", String.valueOf(0));
                    Log.i("上-M---------------R>>", String.valueOf(width - maskLeft));
                    Log.i("上-M---------------B>>", String.valueOf(maskTop));

                /* Frame */
                    rectFLine = new RectF(maskLeft, maskTop, width - maskLeft, maskTop + maskHeight);
                    canvas.drawRoundRect(rectFLine, 10, 10, linePaint);
                    Log.i("框-M---------------L>>", String.valueOf(maskLeft));
                    Log.i("框-M---------------T>>", String.valueOf(maskTop));
                    Log.i("框-M---------------R>>", String.valueOf(maskLeft + maskWidth));
                    Log.i("框-M---------------B>>", String.valueOf(maskTop + maskHeight));

                    super.onDraw(canvas);
                }
            }
        }
    }

    private class MaskSize {
        /**
         * Holds maskWidth, maskHeight, width and height in that order, copied when the instance is
         * constructed.
         */
        private int[] size = new int[4];

        public MaskSize() {
            size[0] = maskWidth;
            size[1] = maskHeight;
            size[2] = width;
            size[3] = height;
        }

        public int[] getSize() {
            return size;
        }
    }

    /**
     * 自定义 SurfaceView 实现 Callback 接口，实现 3 个生命周期回调方法
     */
    private class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder;

        public MSurfaceView(Context context) {
            super(context);
            holder = getHolder();
            //设置SurfaceView透明
            holder.setFormat(PixelFormat.TRANSPARENT);
            // 风格参数，设置该参数，与底层的透明配合
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // 为 holder 注册当前 SurfaceView 的回调
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Stores the surface size for the mask and getMaskSize before opening the camera. This
            // callback runs again on every size change and calls openCamera each time.
            PlateSurfaceView.this.width = width;
            PlateSurfaceView.this.height = height;
            CameraPlateHelper.getInstance(mContext).openCamera(holder, format, PlateSurfaceView.this.width, PlateSurfaceView.this.height, screenWidth, screenHeight);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases the camera when the preview surface is destroyed. A new surface triggers
            // surfaceChanged, which opens the camera again.
            CameraPlateHelper.getInstance(mContext).releaseCamera();
        }
    }
}
