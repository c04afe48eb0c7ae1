package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The palette's preview: a straight line across the view at centerY, in the pen's colour and
 * width as they are being chosen.
 */
public class ImmediatePaintView extends View {

	/** The line's height in the view. */
	public int centerY = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImmediatePaintView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setStrokeWidth(int width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line keeps a margin of half its width at both ends, so its round caps show whole.
		float margin = paint.getStrokeWidth() / 2 + 2;
		canvas.drawLine(margin, centerY, getWidth() - margin, centerY, paint);
	}
}
