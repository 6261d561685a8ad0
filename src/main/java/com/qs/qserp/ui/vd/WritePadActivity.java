/*
 * Lets the user draw a signature on a custom view and returns it as an image file. The launching
 * intent uses KEY_WITH_DESC to say whether a description field is shown and KEY_SIGN_PATH to say
 * where to write. On OK, the inner PaintView crops and scales its path into a bitmap, and
 * Utils.createSignImageFile saves it under a random UUID name. The returned file name and the
 * optional description go back with RESULT_OK. PaintView keeps one Path that touch events extend
 * and clear resets, and onDraw redraws it.
 */
package com.qs.qserp.ui.vd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qs.qserp.R;
import com.qs.qserp.Utils.Utils;

import java.util.UUID;

public class WritePadActivity extends BaseWorkActivity {

    PaintView mView;
    int mColorIndex;
    WindowManager.LayoutParams p;
    static final int BRUSH_COLOR = Color.BLACK;
    static final int BACKGROUND_COLOR = Color.WHITE;
    public static String  KEY_WITH_DESC = "KEY_WITH_DESC" ,
                          KEY_SIGN_PATH = "KEY_SIGN_PATH",
                          KEY_SIGN_DESC = "KEY_SIGN_DESC";
    private String fullPath;
    private boolean desc = false;
    private EditText signature_desc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_pad);
        desc = this.getIntent().getBooleanExtra(KEY_WITH_DESC, false);
        fullPath = this.getIntent().getStringExtra( KEY_SIGN_PATH );
        mView = new PaintView(this);

        FrameLayout paintView = (FrameLayout) findViewById(R.id.tablet_view);
        paintView.addView(mView);
        mView.requestFocus();

        Button btn = (Button) findViewById(R.id.tablet_clear);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.clear();
            }
        });

        btn = (Button) findViewById(R.id.tablet_ok);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If saving throws, the exception is only printed and the pad stays open with
                    // its drawing intact.
                    String fn = Utils.createSignImageFile(mView.getCachebBitmap(),UUID.randomUUID().toString(),fullPath);
                    Intent i = new Intent();
                    // signature_desc is bound only when desc is true, so this read is guarded by
                    // the same flag.
                    if(desc)
                        i.putExtra(KEY_SIGN_DESC,signature_desc.getText().toString());
                    i.putExtra(KEY_SIGN_PATH ,fn);
                    WritePadActivity.this.setResult(Activity.RESULT_OK,i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn = (Button) findViewById(R.id.tablet_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(desc){
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_signature);
            signature_desc = (EditText)findViewById(R.id.signature_desc);
            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-path drawing surface; every stroke since the last clear lives in the one path, which
     * is both what is shown and what is exported.
     */
    class PaintView extends View {
        private Paint paint;
        private Path path;
        private float cur_x, cur_y;

        // Crops the drawn path with a margin and scales it to a height of 600 pixels
        public Bitmap getCachebBitmap(){
            RectF bounds = new RectF();
            path.computeBounds(bounds,true);
            int left = (int)bounds.left,top = (int)bounds.top;
            // The +1 and an 8-pixel margin on each side pad the crop; for example, bounds of 200
            // by 100 give 217 by 117, a scale of 600/117 ≈ 5.13 and a 1112 by 600 bitmap.
            int width = (int)bounds.width() +1, height = (int)bounds.height() + 1;
            int margin = 8;
            left -= margin;
            top -= margin;
            width += margin * 2;
            height += margin * 2;
            float dstHeight = 600;
            // An empty path still gives a 17 by 17 crop, so the result is a blank 600 by 600
            // bitmap.
            float scale = dstHeight/height;
            int cx = left;
            int cy = top;
            // No background is drawn, so pixels outside the strokes stay transparent.
            Bitmap bitmap = Bitmap.createBitmap((int)(width * scale),(int)(height * scale), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // Together, the pivot scale and the translate map a point p to scale*(p - crop
            // origin), which puts the crop's top-left corner at the bitmap origin; the stroke
            // width is scaled along with it.
            canvas.scale(scale,scale,cx,cy);
            canvas.translate(-(cx/scale),-(cy/scale));
            canvas.drawPath(path,paint);
            canvas.save();
            canvas.restore();
            return bitmap;
        }
        public PaintView(Context context) {
            super(context);
            init();
        }

        private void init() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(15f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BRUSH_COLOR);

            path = new Path();
        }

        /**
         * Resetting the path also empties what getCachebBitmap would export.
         */
        public void clear() {
            path.reset();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                // Each touch-down starts a new subpath, so separate strokes are not joined to each
                // other.
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;

                case MotionEvent.ACTION_MOVE://拖动事件
                    // Use quadTo for smoother drawing.
                    path.quadTo(cur_x, cur_y, x, y);
                    cur_x = x;
                    cur_y = y;
                    break;
            }
            invalidate();
            // Consuming the event is needed to keep receiving the move events of the same gesture.
            return true;
        }
    }

}
