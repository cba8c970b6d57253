package locationserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the location server: the places and businesses of directory.txt, and how far apart
 * two of them are.
 */
final class Directory {

    /** A place that can be located: a postal code with its city, state and coordinates. */
    static class Place {
        String postalCode;
        String city;
        String state;
        double latitude;
        double longitude;
    }

    static final class Business extends Place {
        String name;
        String address;
        String country;
        String phone;
        String category;
    }

    static final List<Place> PLACES = new ArrayList<Place>();
    static final List<Business> BUSINESSES = new ArrayList<Business>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Directory.class.getResourceAsStream("directory.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\\|");
                if (f[0].equals("place")) {
                    Place p = new Place();
                    set(p, f[1], f[2], f[3], f[4], f[5]);
                    PLACES.add(p);
                } else if (f[0].equals("business")) {
                    Business b = new Business();
                    b.name = f[1];
                    b.address = f[2];
                    b.country = f[6];
                    b.phone = f[7];
                    b.category = f[8];
                    set(b, f[5], f[3], f[4], f[9], f[10]);
                    BUSINESSES.add(b);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Directory() {
    }

    private static void set(Place p, String postalCode, String city, String state, String lat, String lon) {
        p.postalCode = postalCode;
        p.city = city;
        p.state = state;
        p.latitude = Double.parseDouble(lat);
        p.longitude = Double.parseDouble(lon);
    }

    /** Places a location by its postal code, else by its city and state; null if neither is known. */
    static Place locate(String city, String state, String postalCode) {
        for (Place p : PLACES) {
            if (p.postalCode.equals(postalCode.trim())) {
                return p;
            }
        }
        for (Place p : PLACES) {
            if (p.city.equalsIgnoreCase(city.trim()) && p.state.equalsIgnoreCase(state.trim())) {
                return p;
            }
        }
        return null;
    }

    /** Great-circle distance in miles. */
    static double miles(Place a, Place b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String format(double miles) {
        return String.format(Locale.US, "%.1f", miles);
    }

    /** The error reply the client checks for: a non-zero errorCode and an errorString. */
    static Hashtable<String, Object> error(String message) {
        Hashtable<String, Object> error = new Hashtable<String, Object>();
        error.put("errorCode", 1);
        error.put("errorString", message);
        return error;
    }
}
