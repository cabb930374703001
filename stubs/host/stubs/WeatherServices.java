/*
 * Answers the widget's weather, own-address and address-to-city requests through LoopbackServer
 * from the fixed CITIES table, filling sunrise, sunset and time zone offset from the current time
 * in each row's zone.
 */
package stubs;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Working replacements, served by LoopbackServer, for the three services the weather widget asks:
 * OpenWeatherMap's current weather (api.openweathermap.org, "q=City,CC"), the public-IP echo
 * (ipv4bot.whatismyipaddress.com, the caller's own address) and the IP-to-city service
 * (api.ipinfodb.com, ipinfodb's JSON with the time zone offset now). They answer from the small
 * table below; an unknown city or address gets the service's error answer.
 */
public final class WeatherServices {

    /**
     * ip ("-": none)|city|code|country|zone|lat|lon|city id|temp|min|max (Kelvin)|weather id|main|
     * description|icon|sunrise|sunset (local time).
     */
    private static final String[] CITIES = {
            "127.0.0.1|Tokyo|JP|Japan|Asia/Tokyo|35.69|139.69|1850147|296.4|294.2|298.9|800|Clear|clear sky|01|05:00|18:30",
            "-|London|GB|United Kingdom|Europe/London|51.51|-0.13|2643743|288.4|286.9|290.1|803|Clouds|broken clouds|04|06:00|20:00",
            "-|New York|US|United States|America/New_York|40.71|-74.01|5128581|293.7|291.5|296.5|500|Rain|light rain|10|06:30|19:30",
            "-|Paris|FR|France|Europe/Paris|48.85|2.35|2988507|290.2|288.7|292.0|801|Clouds|few clouds|02|06:45|20:30",
            "-|Berlin|DE|Germany|Europe/Berlin|52.52|13.40|2950159|284.6|282.9|286.3|701|Mist|mist|50|06:15|20:00"};

    private WeatherServices() {
    }

    public static void register() {
        LoopbackServer.register("api.openweathermap.org", WeatherServices::weather);
        LoopbackServer.register("ipv4bot.whatismyipaddress.com",
                (uri, caller) -> answer(200, "text/plain", caller.getAddress().getHostAddress()));
        LoopbackServer.register("api.ipinfodb.com", WeatherServices::ipCity);
    }

    private static LoopbackServer.Response weather(URI uri, InetSocketAddress caller) throws UnsupportedEncodingException {
        String q = query(uri).getOrDefault("q", "");
        int comma = q.lastIndexOf(',');
        String[] c = comma < 0 ? null : find(1, q.substring(0, comma), q.substring(comma + 1));
        if (c == null) {
            return answer(404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}");
        }
        ZoneId zone = ZoneId.of(c[4]);
        long sunrise = ZonedDateTime.now(zone).with(LocalTime.parse(c[15])).toEpochSecond();
        long sunset = ZonedDateTime.now(zone).with(LocalTime.parse(c[16])).toEpochSecond();
        long now = Instant.now().getEpochSecond();
        String icon = c[14] + (now < sunrise || now > sunset ? "n" : "d");
        // Pressure and humidity are fixed at 1012 and 70 here, whereas the real weather service
        // reports measured values for each city.
        return answer(200, "application/json", String.format(Locale.ROOT,
                "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\","
                        + "\"icon\":\"%s\"}],\"base\":\"stations\",\"main\":{\"temp\":%s,\"pressure\":1012,"
                        + "\"humidity\":70,\"temp_min\":%s,\"temp_max\":%s},\"dt\":%d,\"sys\":{\"country\":\"%s\","
                        + "\"sunrise\":%d,\"sunset\":%d},\"id\":%s,\"name\":\"%s\",\"cod\":200}",
                c[6], c[5], c[11], c[12], c[13], icon, c[8], c[9], c[10], now, c[2], sunrise, sunset, c[7], c[1]));
    }

    private static LoopbackServer.Response ipCity(URI uri, InetSocketAddress caller) throws UnsupportedEncodingException {
        String[] c = find(0, query(uri).get("ip"), null);
        if (c == null) {
            return answer(200, "application/json", "{\"statusCode\":\"ERROR\",\"statusMessage\":\"Invalid IP address.\"}");
        }
        int seconds = ZoneId.of(c[4]).getRules().getOffset(Instant.now()).getTotalSeconds();
        // zipCode is always "-" and regionName repeats the city name, unlike the real service,
        // which gives these per address.
        return answer(200, "application/json", String.format(Locale.ROOT,
                "{\"statusCode\":\"OK\",\"statusMessage\":\"\",\"ipAddress\":\"%s\",\"countryCode\":\"%s\","
                        + "\"countryName\":\"%s\",\"regionName\":\"%s\",\"cityName\":\"%s\",\"zipCode\":\"-\","
                        + "\"latitude\":\"%s\",\"longitude\":\"%s\",\"timeZone\":\"%+03d:%02d\"}",
                c[0], c[2], c[3], c[1], c[1], c[5], c[6], seconds / 3600, Math.abs(seconds % 3600) / 60));
    }

    /** The table row whose column key is value (ignoring case), and whose country code is code if given. */
    private static String[] find(int key, String value, String code) {
        for (String row : CITIES) {
            String[] c = row.split("\\|");
            if (c[key].equalsIgnoreCase(value) && (code == null || c[2].equalsIgnoreCase(code))) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, String> query(URI uri) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = uri.getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static LoopbackServer.Response answer(int status, String type, String body) {
        return new LoopbackServer.Response(status, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
