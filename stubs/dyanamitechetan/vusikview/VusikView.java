package dyanamitechetan.vusikview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the visualiser view, which is not served here: bars that move once start() is
 * called.
 */
public class VusikView extends View {
    private final Paint paint = new Paint();
    private boolean animating;

    public VusikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
    }

    public void start() {
        animating = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) {
            return;
        }
        long time = SystemClock.uptimeMillis();
        float width = getWidth() / 8f;
        for (int i = 0; i < 8; i++) {
            float level = (float) (0.5 + 0.5 * Math.sin(time / 150.0 + i));
            canvas.drawRect(i * width + 2, getHeight() * (1 - level), (i + 1) * width - 2, getHeight(), paint);
        }
        postInvalidateOnAnimation();
    }
}
