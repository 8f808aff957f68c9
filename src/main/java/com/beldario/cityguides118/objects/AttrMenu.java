/*
 * Holds a title, an array of server ids, an icon URL and an icon server id in public fields that
 * the constructor fills.
 */
package com.beldario.cityguides118.objects;

public class AttrMenu
{
    public String title = "";
    public String[] serverIds = null;
    public String iconUrl = "";
    public String iconServerId = "";

    public AttrMenu(String title, String[] serverIds, String iconUrl, String iconServerId)
    {
        this.title = title;
        this.serverIds = serverIds;
        this.iconUrl = iconUrl;
        this.iconServerId = iconServerId;
    }
}
