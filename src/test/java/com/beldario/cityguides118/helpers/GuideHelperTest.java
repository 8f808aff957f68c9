package com.beldario.cityguides118.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beldario.cityguides118.objects.GuideMenu;
import com.beldario.cityguides118.objects.GuideSelectedArray;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GuideHelperTest {

    @Test
    public void menuIsTheTopLevelAndADetailIsASectionWithItsDeeperOnes() throws Exception {
        JSONArray guide = (JSONArray) new JSONParser().parse("["
                + "{\"title\":\"See\",\"level\":1,\"data\":[{\"text\":[\"a\"]}]},"
                + "{\"title\":\"Museums\",\"level\":2,\"data\":[{\"images\":[{\"url\":\"http://p/1.jpg\",\"owner\":\"Ann\"}]}]},"
                + "{\"title\":\"Parks\",\"level\":2},"
                + "{\"title\":\"Eat\",\"level\":1},"
                + "{\"title\":\"Sleep\",\"level\":1},"
                + "{\"title\":\"Hostels\",\"level\":2}]");
        GuideHelper guideHelper = new GuideHelper(RuntimeEnvironment.getApplication());

        ArrayList<GuideMenu> menu = guideHelper.getMainMenu(guide);
        assertEquals(3, menu.size());
        assertEquals("Sleep", menu.get(2).getTitle());
        assertEquals(4, menu.get(2).getPosition());

        GuideSelectedArray see = guideHelper.getDetailType(0, guide);
        assertEquals(GuideHelper.DetailTypes.FULL, see.getDetailType());
        assertArrayEquals(new String[]{"See", "Museums", "Parks"}, see.getTabs());
        assertEquals(1, see.getPicUrls().length);
        assertEquals("Ann", see.getPicUrls()[0].getOwner());

        GuideSelectedArray eat = guideHelper.getDetailType(3, guide);
        assertEquals(GuideHelper.DetailTypes.SIMPLE, eat.getDetailType());
        assertEquals(1, eat.getJsonArray().size());
        assertEquals(0, eat.getPicUrls().length);

        GuideSelectedArray sleep = guideHelper.getDetailType(4, guide);
        assertEquals(GuideHelper.DetailTypes.SIMPLE, sleep.getDetailType());
        assertEquals(2, sleep.getJsonArray().size());
    }
}
