package com.zenrafen.zim.page;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section of an article, with where it starts and ends on the page (in dp, as the page reports
 * them). Section 0 is the lead, before the first heading.
 */
public class Section {
    private int id;
    private int level;
    private String heading;
    private String anchor;
    private String content;
    private int startY, endY;

    public Section(int id, int level, String heading, String anchor, String content) {
        this.id = id;
        this.level = level;
        this.heading = heading;
        this.anchor = anchor;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getAnchor() {
        return anchor;
    }

    public boolean isLead() {
        return id == 0;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject()
                    .put("id", id)
                    .put("toclevel", level + 1)
                    .put("line", heading)
                    .put("anchor", anchor)
                    .put("text", content);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
