package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Draws a panorama from the middle of a cube whose faces carry its pictures, in the order front,
 * right, back, left, top, bottom (fewer pictures leave the last faces empty). The view looks out
 * at currentHorizontalViewAngle (degrees, growing as the view turns right; 0 is the front) and
 * currentVerticalViewAngle (degrees from straight up: 90 is level, 180 straight down), with a
 * field of view of FIELD_OF_VIEW degrees. In stereo the view is drawn twice, side by side, one for
 * each eye of a cardboard viewer.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {
	private final String DEV = "OpenGLRenderer";

	/** The camera's field of view, in degrees; a drag across the whole view turns it this far. */
	public static final float FIELD_OF_VIEW = 90f;

	public volatile double currentHorizontalViewAngle = 0;
	public volatile double currentVerticalViewAngle = 90;
	/** Two views side by side (cardboard mode). */
	public boolean stereo = false;

	private PanoramaObject panoramaObject;
	private Bitmap[] textureList = new Bitmap[0];
	private int[] textureIds = new int[0];
	private int program = 0;
	private int width = 0, height = 0;
	private final float[] projection = new float[16];
	private final float[] view = new float[16];
	private final float[] mvp = new float[16];
	private FloatBuffer[] faceBuffers;

	/** The next frame is copied to screenshotView at screenshotWidth x screenshotHeight. */
	private ImageView screenshotView = null;
	private int screenshotWidth = 0, screenshotHeight = 0;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final String VERTEX_SHADER =
			"uniform mat4 uMVP;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexture;\n" +
			"varying vec2 vTexture;\n" +
			"void main() {\n" +
			"  gl_Position = uMVP * aPosition;\n" +
			"  vTexture = aTexture;\n" +
			"}\n";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture;\n" +
			"varying vec2 vTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(uTexture, vTexture);\n" +
			"}\n";

	/**
	 * The faces seen from inside, each as a strip of its picture's top-left, bottom-left,
	 * top-right and bottom-right corners: x, y, z of a cube of edge 2, then the picture's u, v.
	 */
	private static final float[][] FACES = {
			// front (-z): right is +x
			{ -1, 1, -1, 0, 0, -1, -1, -1, 0, 1, 1, 1, -1, 1, 0, 1, -1, -1, 1, 1 },
			// right (+x): right is +z
			{ 1, 1, -1, 0, 0, 1, -1, -1, 0, 1, 1, 1, 1, 1, 0, 1, -1, 1, 1, 1 },
			// back (+z): right is -x
			{ 1, 1, 1, 0, 0, 1, -1, 1, 0, 1, -1, 1, 1, 1, 0, -1, -1, 1, 1, 1 },
			// left (-x): right is -z
			{ -1, 1, 1, 0, 0, -1, -1, 1, 0, 1, -1, 1, -1, 1, 0, -1, -1, -1, 1, 1 },
			// top (+y): its lower edge meets the front
			{ -1, 1, 1, 0, 0, -1, 1, -1, 0, 1, 1, 1, 1, 1, 0, 1, 1, -1, 1, 1 },
			// bottom (-y): its upper edge meets the front
			{ -1, -1, -1, 0, 0, -1, -1, 1, 0, 1, 1, -1, -1, 1, 0, 1, -1, 1, 1, 1 } };

	/** panoramaObject holds the angles a drag starts from; null when nothing drags the view. */
	public OpenGLRenderer(Context context, PanoramaObject panoramaObject) {
		this.panoramaObject = panoramaObject;
		faceBuffers = new FloatBuffer[FACES.length];
		for (int i = 0; i < FACES.length; i++) {
			faceBuffers[i] = ByteBuffer.allocateDirect(FACES[i].length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			faceBuffers[i].put(FACES[i]).position(0);
		}
	}

	/** The pictures of the faces, in the order front, right, back, left, top, bottom. */
	public void setTextureList(Bitmap[] textureList) {
		this.textureList = textureList == null ? new Bitmap[0] : textureList;
	}

	/**
	 * Turns the view by a drag of dx, dy (fractions of the view's width and height, positive for
	 * a finger moving left or up) from where the panorama's view stood when the drag began; 0, 0
	 * puts it back there. A drag to the left turns the view right; the view never tips over
	 * straight up or down.
	 */
	public void changeView(float dx, float dy) {
		double horizontal = panoramaObject.horizontalViewAngle + dx * FIELD_OF_VIEW;
		currentHorizontalViewAngle = ((horizontal % 360) + 360) % 360;
		currentVerticalViewAngle = Math.max(0, Math.min(180, panoramaObject.verticalViewAngle + dy * FIELD_OF_VIEW));
	}

	/** Copies the next frame drawn, w x h, into imageView (the still shown over the view). */
	public void setScreenshotParams(int w, int h, ImageView imageView) {
		screenshotWidth = w;
		screenshotHeight = h;
		screenshotView = imageView;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);

		textureIds = new int[textureList.length];
		GLES20.glGenTextures(textureIds.length, textureIds, 0);
		for (int i = 0; i < textureList.length; i++) {
			// A picture freed when the page left is not drawn any more.
			if (textureList[i] == null || textureList[i].isRecycled())
				continue;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureList[i], 0);
		}
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;
		float aspect = (stereo ? w / 2f : w) / (float) Math.max(1, h);
		Matrix.perspectiveM(projection, 0, FIELD_OF_VIEW, aspect, 0.1f, 10f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Looking up tips the view back about x; turning right turns the world the other way about y.
		Matrix.setRotateM(view, 0, (float) (currentVerticalViewAngle - 90), 1, 0, 0);
		Matrix.rotateM(view, 0, (float) currentHorizontalViewAngle, 0, 1, 0);
		Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);

		if (stereo) {
			GLES20.glViewport(0, 0, width / 2, height);
			drawCube();
			GLES20.glViewport(width / 2, 0, width - width / 2, height);
			drawCube();
		} else {
			GLES20.glViewport(0, 0, width, height);
			drawCube();
		}

		if (screenshotView != null && screenshotWidth > 0 && screenshotHeight > 0)
			takeScreenshot();
	}

	private void drawCube() {
		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVP"), 1, false, mvp, 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texture = GLES20.glGetAttribLocation(program, "aTexture");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glEnableVertexAttribArray(texture);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		for (int i = 0; i < textureIds.length && i < FACES.length; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			faceBuffers[i].position(0);
			GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, faceBuffers[i]);
			faceBuffers[i].position(3);
			GLES20.glVertexAttribPointer(texture, 2, GLES20.GL_FLOAT, false, 20, faceBuffers[i]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texture);
	}

	/** Reads the frame back (GL rows run bottom up) and shows it, upright, in the still view. */
	private void takeScreenshot() {
		final ImageView target = screenshotView;
		int w = Math.min(screenshotWidth, width), h = Math.min(screenshotHeight, height);
		screenshotView = null;
		if (w <= 0 || h <= 0)
			return;
		ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		frame.copyPixelsFromBuffer(pixels);
		android.graphics.Matrix flip = new android.graphics.Matrix();
		flip.preScale(1, -1);
		final Bitmap still = Bitmap.createBitmap(frame, 0, 0, w, h, flip, false);
		frame.recycle();
		DebugMessage.informationLog(DEV, "takeScreenshot", w + "x" + h);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.setImageBitmap(still);
			}
		});
	}
}
