package com.beldario.cityguides118.map_module;

import java.util.HashMap;

/**
 * One list row: the point, its distance in km from the user and its recommended flag. The lists
 * sort in reverse natural order, so the row that must come first compares as the greatest.
 */
public class MarkersSorted implements Comparable<MarkersSorted> {
    /**
     * 0 recommended first, 1 nearest first, 2 by name A to Z; set by MapHelper.sortData.
     */
    public static int sortType = 0;
    public HashMap<String, String> item;
    public float distance;
    private boolean isRecommended;

    public MarkersSorted(HashMap<String, String> item, float distance, boolean isRecommended) {
        this.item = item;
        this.distance = distance;
        this.isRecommended = isRecommended;
    }

    @Override
    public int compareTo(MarkersSorted other) {
        if (sortType == 1) {
            return Float.compare(other.distance, distance);
        }
        if (sortType == 2) {
            return other.item.get("name").compareToIgnoreCase(item.get("name"));
        }
        return Boolean.compare(isRecommended, other.isRecommended);
    }
}
