package com.zenrafen.zim.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zenrafen.zim.dataclient.WikiSite;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {

    @Test
    public void anchorsArticlesAndOtherLinksGoTheirWays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final StringBuilder calls = new StringBuilder();
        LinkHandler handler = new LinkHandler(activity) {
            @Override public void onPageLinkClicked(String anchor) {
                calls.append("anchor ").append(anchor).append(';');
            }

            @Override public void onInternalLinkClicked(PageTitle title) {
                calls.append("article ").append(title.getDisplayText()).append('#').append(title.getFragment()).append(';');
            }

            @Override public WikiSite getWikiSite() {
                return new WikiSite("https://guide.example", "en");
            }
        };

        handler.onMessage("linkClicked", new JSONObject().put("href", "#Eat"));
        handler.onMessage("linkClicked", new JSONObject().put("href", "/wiki/Old_Town%23See"));
        handler.onMessage("linkClicked", new JSONObject().put("href", "https://other.example/page"));

        assertEquals("anchor Eat;article Old Town#See;", calls.toString());
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://other.example/page", intent.getDataString());
    }
}
