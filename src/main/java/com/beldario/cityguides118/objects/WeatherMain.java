/*
 * Holds one float temperature, 0 until setTemp is called.
 */
package com.beldario.cityguides118.objects;

public class WeatherMain {
    private float temp = 0;

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }
}
