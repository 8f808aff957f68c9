/*
 * Stand-in for com.google.ads.consent.ConsentStatus of the ads Consent SDK (an outside service
 * that can't be had here).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
