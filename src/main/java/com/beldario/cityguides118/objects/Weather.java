/*
 * Holds maximum and minimum temperature arrays and the current temperature in Celsius and
 * Fahrenheit, all as strings.
 */
package com.beldario.cityguides118.objects;

public class Weather {
    /**
     * The five-element defaults are replaced by the constructor, so the arrays' lengths are
     * whatever the caller passes.
     */
    private String[] maxTemps = new String[5];
    private String[] minTemps = new String[5];
    private String currentTempC = "";
    private String currentTempF = "";

    public Weather (String[] maxTemps, String[] minTemps, String currentTempC, String currentTempF){
        this.maxTemps = maxTemps;
        this.minTemps = minTemps;
        this.currentTempC = currentTempC;
        this.currentTempF = currentTempF;
    }

    public String[] getMaxTemps(){
        return maxTemps;
    }

    public String[] getMinTemps(){
        return minTemps;
    }

    public String getCurrentTempC() {
        return currentTempC;
    }

    public String getCurrentTempF() {
        return currentTempF;
    }
}
