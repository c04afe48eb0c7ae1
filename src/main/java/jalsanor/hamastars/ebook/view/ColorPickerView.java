package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field of colours, width x height px: the hue runs from left to right, and from top to bottom
 * each hue goes from white through its full colour (halfway down) to black. A touch gives the
 * colour under the finger to mListener.
 */
public class ColorPickerView extends View {

	public ColorPickerDialog.OnColorChangedListener mListener = null;
	private int fieldWidth, fieldHeight;
	/** Whether the colour is given as the finger moves, or only where it is lifted. */
	private boolean trackMoves;
	private Bitmap field;

	public ColorPickerView(Context context, int width, int height, boolean trackMoves) {
		super(context);
		fieldWidth = Math.max(1, width);
		fieldHeight = Math.max(1, height);
		this.trackMoves = trackMoves;
	}

	/** The colour at x, y of the field (clamped to it). */
	public int colorAt(float x, float y) {
		float hue = 360f * Math.max(0, Math.min(x, fieldWidth - 1)) / fieldWidth;
		float depth = Math.max(0, Math.min(y, fieldHeight - 1)) / (fieldHeight - 1 > 0 ? fieldHeight - 1 : 1);
		// Top half: saturation 0 to 1 at full value; bottom half: value 1 to 0 at full saturation.
		if (depth <= 0.5f)
			return Color.HSVToColor(new float[] { hue, depth * 2, 1 });
		return Color.HSVToColor(new float[] { hue, 1, (1 - depth) * 2 });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(fieldWidth, fieldHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (field == null) {
			int[] pixels = new int[fieldWidth * fieldHeight];
			for (int y = 0; y < fieldHeight; y++)
				for (int x = 0; x < fieldWidth; x++)
					pixels[y * fieldWidth + x] = colorAt(x, y);
			field = Bitmap.createBitmap(pixels, fieldWidth, fieldHeight, Bitmap.Config.ARGB_8888);
		}
		canvas.drawBitmap(field, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (mListener != null && (action == MotionEvent.ACTION_UP
				|| (trackMoves && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE))))
			mListener.colorChanged(colorAt(event.getX(), event.getY()));
		return true;
	}
}
