/*
 * Holds one bookable room offer as a plain serializable value: flags for wifi and breakfast, a
 * description, a booking URL, an agent name, an integer price and an internal type id, each read
 * and written through its own getter and setter.
 */
package com.evrotro.hotels;

import java.io.Serializable;

public class Room implements Serializable {
    private boolean wifi;
    private boolean breakfast;

    private String description;

    private String fullBookingUrl;
    private String agentName;

    private int price;
    private int internalTypeId;

    /**
     * Price starts at 0 and both strings start empty, while description stays null until it is
     * set.
     */
    public Room()
    {
        this.price = 0;
        this.fullBookingUrl = "";
        this.agentName = "";
    }

    public void setDescription(String val)
    {
        this.description = val;
    }

    public String getDescription()
    {
        return this.description;
    }

    public boolean getWifi()
    {
        return this.wifi;
    }

    public void setWifi(boolean val)
    {
        this.wifi = val;
    }

    public void setBreakfast(boolean val)
    {
        this.breakfast = val;
    }

    public void setInternalTypeId(int val)
    {
        this.internalTypeId = val;
    }

    public void setFullBookingUrl(String val)
    {
        this.fullBookingUrl = val;
    }

    /**
     * A null argument is ignored, so an agentName set through here is never null; the URL setter
     * has no such guard.
     */
    public void setAgentName(String val)
    {
        if (val != null)
        {
            this.agentName = val;
        }
    }

    public void setPrice(int val)
    {
        this.price = val;
    }

    public boolean getBreakfast()
    {
        return this.breakfast;
    }

    public int getInternalTypeId()
    {
        return this.internalTypeId;
    }

    public String getAgentName()
    {
        return this.agentName;
    }

    public String getFullBookingUrl()
    {
        return this.fullBookingUrl;
    }

    public int getPrice()
    {
        return this.price;
    }
}
