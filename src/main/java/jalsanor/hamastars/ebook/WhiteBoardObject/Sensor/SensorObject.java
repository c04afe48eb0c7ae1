/*
 * Detects shakes from the default accelerometer and asks the main controller to play its shake
 * animation. The constructor looks up the sensor and builds the listener, startSensor registers
 * it, and stopSensor unregisters it; the isSenser flag links the two. The listener samples at most
 * once per 200 ms and compares each accepted reading with the previous one kept in the last_*
 * fields. It divides the size of that change by the elapsed time, so a fast change triggers the
 * animation and a slow drift does not.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * For sensor initialization and related to check sensor changing
 * */
public class SensorObject {
	final String DEV = "SensorObject";
	Context context;
	private SensorManager sensorMgr;
	private long lastUpdate;
	private float x, y , z, last_x, last_y,last_z;
	float deltaX,deltaY,deltaZ;
	public double svm;//Signal Vector Magnitude
	private final int SHAKE_THRESHOLD = 800;
	Sensor sensor;
	private boolean isSenser = false;
	SensorEventListener lsn;
	public SensorObject(Context context){
		this.context = context;
		sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		lsn = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent e) {
				long curTime = System.currentTimeMillis();
				// Events that arrive within 200 ms of the last accepted one are dropped.
				// lastUpdate starts at 0, so the first event always passes, with a very large
				// diffTime.
				if((curTime - lastUpdate) > 200) {
					long diffTime = (curTime - lastUpdate);
					x = e.values[SensorManager.DATA_X];
					y = e.values[SensorManager.DATA_Y];
					z = e.values[SensorManager.DATA_Z];
 					deltaX = x - last_x;
					deltaY = y - last_y;
					deltaZ = z - last_z;
					double magnitude = Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ);
					// The change per millisecond is scaled by 10000 before the comparison.
					// Example: a change of 17 over 201 ms gives 17/201*10000 ≈ 846, which is above
					// 800 and fires the animation; the same change over 250 ms gives 680 and does
					// not.
					if((magnitude/diffTime)*10000> SHAKE_THRESHOLD){
						Main.controller.playShakeAnimation();
					}
					lastUpdate = curTime;
					last_x = x;
					last_y = y;
					last_z = z;
				}				
			}

			@Override
			public void onAccuracyChanged(Sensor s, int i) {
			}
		};
	}
	public void startSensor() {
		// Without this guard a second start would register the same listener again; stopSensor
		// clears the flag so the sensor can be started again later.
		if(!isSenser){
			// 經由 SensorManager 註冊 listener
			sensorMgr.registerListener(lsn, sensor,
					SensorManager.SENSOR_DELAY_UI);
			isSenser = true;
		}
	}
	public void stopSensor() {
		try{
			sensorMgr.unregisterListener(lsn);
			isSenser = false;
			DebugMessage.informationLog(DEV, "stopSensor", "stopSensor");
		} catch (Exception ex) {
			DebugMessage.informationLog(DEV, "stopSensor", ex.toString());
		}
	
	}
}
