package unnamed;

import android.hardware.SensorListener;

class MotionListener implements SensorListener{
	
	final EventQueue screen;
	
	MotionListener(final EventQueue screen){
		this.screen = screen;
	}
	
	@Override
	public void onAccuracyChanged(int Sensor, int accuracy){
	}
	
	@Override
	public void onSensorChanged(int Sensor, float[] values){
		System.out.println("Sensor detected movement");
	}

}
