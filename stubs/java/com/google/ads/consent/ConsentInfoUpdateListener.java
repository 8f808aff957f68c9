/*
 * Stand-in for com.google.ads.consent.ConsentInfoUpdateListener of the ads Consent SDK (an outside
 * service that can't be had here).
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
