// Stands in for the hotel module's web services: the hotel search service (cities, currencies,
// room prices) and its apps catalogue; answers computed from region118/hotels_*.txt.
package contentserver;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Hotels {

    private static final File DATA = new File("stubs/server/region118");

    /** The answer to a request of the hotel module, or null when it is not one. */
    static ContentServer.Reply answer(ContentServer.Request r) throws IOException {
        if (r.host.equals("catalog.example") && r.path.startsWith("/appsRelations/api/getlist/")) {
            return json(apps());
        }
        if (!r.host.equals("hotels-api.example")) {
            return null;
        }
        switch (r.path) {
            case "/api/cities":
                return json(cities(r.query.get("query")));
            case "/api/currencies":
                return json(currencies());
            case "/api/prices":
                try {
                    return json(prices(r.query));
                } catch (ParseException | NumberFormatException e) {
                    return ContentServer.Reply.text(400, "text/plain", e.toString());
                }
            default:
                return null;
        }
    }

    private static ContentServer.Reply json(String body) {
        return ContentServer.Reply.text(200, "application/json", body);
    }

    /** Cities whose name starts with the query, any case. */
    static String cities(String query) throws IOException {
        StringBuilder out = new StringBuilder();
        String prefix = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (String[] city : rows("hotels_cities.txt")) {
            if (city[0].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                out.append(out.length() == 0 ? "" : ",").append("{\"name\":").append(quote(city[0]))
                        .append(",\"country\":").append(quote(city[1])).append(",\"counter\":").append(city[2]).append('}');
            }
        }
        return "[" + out + "]";
    }

    static String currencies() throws IOException {
        StringBuilder out = new StringBuilder();
        for (String[] currency : rows("hotels_currencies.txt")) {
            out.append(out.length() == 0 ? "" : ",").append("{\"code\":").append(quote(currency[0]))
                    .append(",\"desc\":").append(quote(currency[1])).append('}');
        }
        return "[" + out + "]";
    }

    /**
     * The offers of the city's hotels for the stay, cheapest first: the mean price a night over the
     * nights (Friday and Saturday nights a fifth dearer), in the asked currency.
     */
    static String prices(Map<String, String> query) throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date checkIn = format.parse(query.get("checkIn"));
        Date checkOut = format.parse(query.get("checkOut"));
        double rate = 0;
        for (String[] currency : rows("hotels_currencies.txt")) {
            if (currency[0].equals(query.get("currency"))) {
                rate = Double.parseDouble(currency[2]);
            }
        }
        if (rate == 0 || !checkOut.after(checkIn)) {
            return "[]";
        }
        double factor = 0;
        int nights = 0;
        Calendar night = Calendar.getInstance();
        for (night.setTime(checkIn); night.getTime().before(checkOut); night.add(Calendar.DAY_OF_MONTH, 1)) {
            int day = night.get(Calendar.DAY_OF_WEEK);
            factor += day == Calendar.FRIDAY || day == Calendar.SATURDAY ? 1.2 : 1;
            nights++;
        }
        factor = factor / nights * rate;
        Map<String, List<String[]>> byHotel = new LinkedHashMap<>();
        for (String[] offer : rows("hotels_offers.txt")) {
            if (offer[1].equalsIgnoreCase(query.get("city"))) {
                byHotel.computeIfAbsent(offer[0], k -> new ArrayList<>()).add(offer);
            }
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<String[]>> hotel : byHotel.entrySet()) {
            List<String[]> offers = hotel.getValue();
            offers.sort((a, b) -> Integer.parseInt(a[4]) - Integer.parseInt(b[4]));
            StringBuilder rooms = new StringBuilder();
            for (String[] offer : offers) {
                rooms.append(rooms.length() == 0 ? "" : ",").append("{\"agent\":").append(quote(offer[2]))
                        .append(",\"desc\":").append(quote(offer[3]))
                        .append(",\"price\":").append(Math.round(Integer.parseInt(offer[4]) * factor))
                        .append(",\"breakfast\":").append(offer[5].equals("1"))
                        .append(",\"wifi\":").append(offer[6].equals("1"))
                        .append(",\"url\":").append(quote("http://booking.example/hotel/" + hotel.getKey() + "?checkIn="
                                + query.get("checkIn") + "&checkOut=" + query.get("checkOut")
                                + "&agent=" + offer[2].replace(' ', '+')))
                        .append('}');
            }
            out.append(out.length() == 0 ? "" : ",").append("{\"hotelId\":").append(hotel.getKey())
                    .append(",\"rooms\":[").append(rooms).append("]}");
        }
        return "[" + out + "]";
    }

    /** The catalogue: countries with their cities' guide apps. */
    static String apps() throws IOException {
        Map<String, StringBuilder> countries = new LinkedHashMap<>();
        for (String[] app : rows("hotels_apps.txt")) {
            StringBuilder cities = countries.computeIfAbsent(app[0], k -> new StringBuilder());
            cities.append(cities.length() == 0 ? "" : ",").append("{\"name\":").append(quote(app[1]))
                    .append(",\"package\":").append(quote(app[2])).append('}');
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, StringBuilder> country : countries.entrySet()) {
            out.append(out.length() == 0 ? "" : ",").append("{\"country_name\":").append(quote(country.getKey()))
                    .append(",\"country_array\":[").append(country.getValue()).append("]}");
        }
        return "[" + out + "]";
    }

    private static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Region.read(new File(DATA, name)).split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\|"));
            }
        }
        return rows;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
