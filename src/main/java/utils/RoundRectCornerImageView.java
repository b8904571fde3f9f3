/*
 * Image view that clips its drawing to its own bounds with rounded corners of radius 25 before the
 * image is drawn.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {

    private Path path;

    public RoundRectCornerImageView(Context context) {
        super(context);
        initPath();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initPath();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPath();
    }

    private void initPath() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw from the current size, so a resize is picked up; for example, a 200
        // by 100 view clips to the rectangle from 0,0 to 200,100 with corner radii of 25.
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        float rx = 25;
        float ry = 25;
        // Clip only to the current bounds, not to rectangles from earlier draws
        path.reset();
        path.addRoundRect(rect, rx, ry, Path.Direction.CW);
        // The clip must be set before super.onDraw, which then draws the image inside it.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
