package com.beldario.cityguides118.interfaces;

/**
 * Interface for handling send events. Need for analytics
 */
public interface OnEventSend {
    /**
     * The three strings are forwarded as the analytics category, action and label.
     */
    void sendEvent(String category, String action, String label);
}
