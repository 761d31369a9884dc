/*
 * Receives sensor updates through the SensorListener interface; each change only prints a line to
 * standard output, and accuracy changes are ignored.
 */
package unnamed;

import android.hardware.SensorListener;

class MotionListener implements SensorListener{
	
	final EventQueue screen;
	
	MotionListener(final EventQueue screen){
		this.screen = screen;
	}
	
	@Override
	public void onAccuracyChanged(int sensor, int accuracy){
	}
	
	@Override
	public void onSensorChanged(int sensor, float[] values){
		System.out.println("Sensor detected movement");
	}

}
