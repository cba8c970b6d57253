package locationserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location server's XML-RPC service "ddservice". No routing engine: the route is
 * the straight line between the two places, told as start, heading and arrival.
 */
public class Directions {

    private static final String[] HEADINGS = {
        "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"
    };

    /**
     * [total distance, maneuver count, then narrative and distance a maneuver] from the source
     * location (six strings) to the destination location (six strings).
     */
    public Object getdirections(String fromLine1, String fromLine2, String fromCity, String fromState,
            String fromPostalCode, String fromCountry, String toLine1, String toLine2, String toCity,
            String toState, String toPostalCode, String toCountry) {
        Directory.Place from = Directory.locate(fromCity, fromState, fromPostalCode);
        Directory.Place to = Directory.locate(toCity, toState, toPostalCode);
        if (from == null || to == null) {
            return Directory.error("Location not found");
        }
        String miles = Directory.format(Directory.miles(from, to));
        List<Object> reply = new ArrayList<Object>();
        reply.add(miles);
        reply.add("3");
        reply.add("Start at " + address(fromLine1, from));
        reply.add("0.0");
        reply.add("Head " + heading(from, to) + " toward " + to.city);
        reply.add(miles);
        reply.add("Arrive at " + address(toLine1, to));
        reply.add("0.0");
        return reply.toArray();
    }

    private static String address(String line1, Directory.Place place) {
        String city = place.city + ", " + place.state;
        return line1.trim().length() == 0 ? city : line1.trim() + ", " + city;
    }

    /** The compass heading, of eight, from one place to the other. */
    private static String heading(Directory.Place from, Directory.Place to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return HEADINGS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
    }
}
