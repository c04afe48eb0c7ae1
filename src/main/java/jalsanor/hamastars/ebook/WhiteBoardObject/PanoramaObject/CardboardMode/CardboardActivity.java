package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.CardboardMode;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.OpenGLRenderer;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * A panorama in a cardboard viewer: the view for each eye side by side on a landscape screen,
 * turned by the device's rotation sensor (north is the front face). The "attributes" extra is the
 * panorama's JSON: each face's picture path under its Position (FACES, the renderer's face
 * order), with panoramaWidth and panoramaHeight. Back closes it.
 */
public class CardboardActivity extends Activity implements SensorEventListener {
	private final String DEV = "CardboardActivity";

	/** The Positions of the faces, in the order the renderer puts pictures on them. */
	private static final String[] FACES = { "Front", "Right", "Back", "Left", "Top", "Bottom" };

	private GLSurfaceView glSurface;
	private OpenGLRenderer renderer;
	private SensorManager sensorManager;
	private List<Bitmap> pictures = new ArrayList<Bitmap>();
	private final float[] rotation = new float[9];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		try {
			JSONObject attributes = new JSONObject(getIntent().getStringExtra("attributes"));
			for (String face : FACES) {
				Bitmap picture = attributes.has(face) ? BitmapFactory.decodeFile(attributes.getString(face)) : null;
				if (picture != null)
					pictures.add(picture);
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "onCreate", "Exception: " + e.toString());
		}

		renderer = new OpenGLRenderer(this, null);
		renderer.stereo = true;
		renderer.setTextureList(pictures.toArray(new Bitmap[pictures.size()]));
		glSurface = new GLSurfaceView(this);
		glSurface.setEGLContextClientVersion(2);
		glSurface.setRenderer(renderer);
		setContentView(glSurface);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurface.onResume();
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glSurface.onPause();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap picture : pictures)
			picture.recycle();
		pictures.clear();
	}

	/**
	 * The view looks where the back of the device points: its direction in the world (east,
	 * north, up) gives the angle from north and the angle from straight up.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		double east = -rotation[2], north = -rotation[5], up = -rotation[8];
		renderer.currentHorizontalViewAngle = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
		renderer.currentVerticalViewAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, up))));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
