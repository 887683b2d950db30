/*
 * Counts steps from the hardware step detector sensor, adding one to the shared CURRENT_STEP and
 * passing the new total to updateStep for every event. Registering sets isAvailable to false when
 * the device has no such sensor or when registration fails.
 */
package f.x.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 计步传感器: 步测器(TYPE_STEP_DETECTOR)每次事件记一步.
 */
public class StepSensorDetector extends StepSensorBase {

    public StepSensorDetector(Context context) {
        super(context);
    }

    @Override
    protected void registerStepListener() {
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        isAvailable = detector != null
                && sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void unregisterStep() {
        // Guards against a base class that has no sensor manager; unregistering removes this
        // listener from every sensor.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each detector event stands for exactly one step, so event values are not read.
        CURRENT_STEP++;
        updateStep(CURRENT_STEP);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
