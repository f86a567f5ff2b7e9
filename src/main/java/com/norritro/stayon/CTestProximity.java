/*
 * Uses a lone TextView as its whole content. onResume registers for the default proximity sensor
 * at normal delay and onPause unregisters, so every registration is paired with a removal.
 */
package com.norritro.stayon;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Debug screen: shows each reading of the proximity sensor while it is in front.
 */
public class CTestProximity extends Activity implements SensorEventListener {
    private SensorManager sensorManager = null;
    private TextView valueText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valueText = new TextView(this);
        setContentView(valueText);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the proximity distance, written as text: a reading of 3f shows as "3.0".
        valueText.setText(String.valueOf(event.values[0]));
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
