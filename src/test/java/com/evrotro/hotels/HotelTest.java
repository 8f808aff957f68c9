package com.evrotro.hotels;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class HotelTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void nameAndAddressFollowTheDeviceLanguageAndFallBackWhenEmpty() {
        Locale.setDefault(new Locale("ru"));
        assertEquals("Отель", new Hotel("Отель", "Hotel", "Адрес", "Address", 0, 0, "").getName());
        assertEquals("Address", new Hotel("Отель", "Hotel", "", "Address", 0, 0, "").getAddress());

        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Hotel", new Hotel("Отель", "Hotel", "Адрес", "Address", 0, 0, "").getName());
        // the search row has only the Russian-side name
        assertEquals("Hotel search", new Hotel("Hotel search", "", "", "", 0, 0, "").getName());
    }
}
