package com.beldario.cityguides118.objects;

/**
 * A row of the guide menu: its title and the index of its entry in the guide json array.
 */
public class GuideMenu {
    private String title = "";
    private int position = 0;

    public GuideMenu(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
