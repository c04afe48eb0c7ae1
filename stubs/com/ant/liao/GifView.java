package com.ant.liao;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the GifView of the com.ant.liao GIF library, which is not served on Maven Central:
 * a view that plays a GIF's frames over its whole area, decoded by Android's ImageDecoder
 * (an AnimatedImageDrawable, looping; where the platform gives a still picture, the first frame).
 */
public class GifView extends ImageView {
	static final String DEV = "GifView";

	/** How the frames are decoded; SYNC_DECODER decodes them while playing. */
	public enum GifImageType {
		SYNC_DECODER
	}

	public GifView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	/** Shows the GIF in gif and starts playing it; bytes that are no picture show nothing. */
	public void setGifImage(byte[] gif) {
		destroy();
		Drawable frames;
		try {
			frames = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(gif)));
		} catch (IOException e) {
			Log.e(DEV, "setGifImage " + e.toString());
			return;
		}
		if (frames instanceof AnimatedImageDrawable)
			((AnimatedImageDrawable) frames).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
		setImageDrawable(frames);
		if (frames instanceof Animatable)
			((Animatable) frames).start();
	}

	/** SYNC_DECODER, the only type, is how ImageDecoder plays anyway, so nothing changes. */
	public void setGifImageType(GifImageType type) {
	}

	/** Stops playing and lets the frames go. */
	public void destroy() {
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).stop();
		setImageDrawable(null);
	}
}
