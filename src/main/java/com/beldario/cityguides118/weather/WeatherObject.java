package com.beldario.cityguides118.weather;

/**
 * Holds one day's maximum and minimum as Celsius integers parsed from strings, and derives
 * Fahrenheit when asked.
 */
public class WeatherObject {
    int minTempC;
    int maxTempC;

    /**
     * Null, empty or unparseable input leaves the field at 0.
     */
    public WeatherObject(String maxTempC, String minTempC) {
        if (maxTempC != null && !maxTempC.equals("")) {
            try {
                this.maxTempC = Integer.valueOf(maxTempC);
            } catch (Exception e) {
                this.maxTempC = 0;
            }
        }
        if (minTempC != null && !minTempC.equals("")) {
            try {
                this.minTempC = Integer.valueOf(minTempC);
            } catch (Exception e) {
                this.minTempC = 0;
            }
        }
    }

    public int getMaxTempC() {
        return maxTempC;
    }

    public int getMaxTempF() {
        // The cast truncates toward zero: 21 gives 69.8, shown as 69, and -21 gives -5.8, shown as
        // -5.
        return (int) (32 + maxTempC * 1.8);
    }

    public int getMinTempC() {
        return minTempC;
    }

    public int getMinTempF() {
        return (int) (32 + minTempC * 1.8);
    }
    public String toString(){
        return (maxTempC + "," + minTempC);
    }
}
