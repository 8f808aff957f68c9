/*
 * Returns a fixed string as the Flurry analytics key.
 */
package com.beldario.cityguides118.analytic;

public class AnalyticHelper {

    public String getFlurryId(){
        return "YOUR_FLURRY_API_KEY";
    }
}
