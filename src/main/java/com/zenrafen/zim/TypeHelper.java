package com.zenrafen.zim;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kind of a guide section, from its heading, and the icon shown for it.
 */
public final class TypeHelper {
    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        ICONS.put("about", R.drawable.ic_info_grey600_24dp);
        ICONS.put("understand", R.drawable.ic_explore_grey600_24dp);
        ICONS.put("get_in", R.drawable.ic_directions_subway_grey600_24dp);
        ICONS.put("get_around", R.drawable.ic_directions_subway_grey600_24dp);
        ICONS.put("see", R.drawable.ic_star_grey600_24dp);
        ICONS.put("do", R.drawable.ic_event_grey600_24dp);
        ICONS.put("eat", R.drawable.ic_cake_grey600_24dp);
        ICONS.put("sleep", R.drawable.ic_home_grey600_24dp);
    }

    /**
     * The heading in lower case with '_' for spaces, as "Get around" gives "get_around".
     */
    public static String getNormalizeType(String heading) {
        return heading.trim().toLowerCase(Locale.ENGLISH).replace(' ', '_');
    }

    /**
     * A map pin for the kinds with no icon of their own.
     */
    public static int getIconByType(String type) {
        Integer icon = ICONS.get(type);
        return icon != null ? icon : R.drawable.ic_map_grey600_24dp;
    }

    private TypeHelper() {
    }
}
