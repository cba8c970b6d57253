package locationserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the location server's XML-RPC service "ypservice": categories and business
 * searches over the businesses of directory.txt. A location is sent as six strings: address line
 * 1, address line 2, city, state, postal code, country.
 */
public class YellowPages {

    /** [flags, name, name, ...]: the children of a category, one flag a child, 'T' for a leaf. */
    public Object[] getsubcategories(String parent) {
        String prefix = parent.endsWith("/") ? parent : parent + "/";
        TreeMap<String, Boolean> children = new TreeMap<String, Boolean>();
        for (Map.Entry<String, Boolean> category : categories().entrySet()) {
            String name = category.getKey();
            if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) {
                children.put(name, category.getValue());
            }
        }
        return reply(children);
    }

    /** The categories whose name holds the text (any case), in the getsubcategories form. */
    public Object[] searchcategories(String text) {
        TreeMap<String, Boolean> found = new TreeMap<String, Boolean>();
        for (Map.Entry<String, Boolean> category : categories().entrySet()) {
            String name = category.getKey();
            if (name.substring(name.lastIndexOf('/') + 1).toLowerCase().contains(text.toLowerCase())) {
                found.put(name, category.getValue());
            }
        }
        return reply(found);
    }

    /** Every category that the businesses' category paths make, and whether it is a leaf. */
    private static TreeMap<String, Boolean> categories() {
        TreeMap<String, Boolean> all = new TreeMap<String, Boolean>();
        for (Directory.Business b : Directory.BUSINESSES) {
            for (int end = b.category.indexOf('/', 1); end > 0; end = b.category.indexOf('/', end + 1)) {
                all.put(b.category.substring(0, end), false);
            }
            if (!all.containsKey(b.category)) {
                all.put(b.category, true);
            }
        }
        return all;
    }

    private static Object[] reply(TreeMap<String, Boolean> categories) {
        List<Object> reply = new ArrayList<Object>();
        StringBuilder flags = new StringBuilder();
        for (Map.Entry<String, Boolean> category : categories.entrySet()) {
            flags.append(category.getValue() ? 'T' : 'F');
            reply.add(category.getKey());
        }
        reply.add(0, flags.toString());
        return reply.toArray();
    }

    public Object searchnearestnname(String name, String addressLine1, String addressLine2, String city,
            String state, String postalCode, String country, int n) {
        return search(name, "/", city, state, postalCode, n, Double.MAX_VALUE);
    }

    public Object searchnearestncategory(String category, String addressLine1, String addressLine2, String city,
            String state, String postalCode, String country, int n) {
        return search("", category, city, state, postalCode, n, Double.MAX_VALUE);
    }

    public Object searchnameinradius(String name, String addressLine1, String addressLine2, String city,
            String state, String postalCode, String country, int radius) {
        return search(name, "/", city, state, postalCode, Integer.MAX_VALUE, radius);
    }

    public Object searchcategoryinradius(String category, String addressLine1, String addressLine2, String city,
            String state, String postalCode, String country, int radius) {
        return search("", category, city, state, postalCode, Integer.MAX_VALUE, radius);
    }

    public Object searchnamecategoryinradius(String category, String name, String addressLine1,
            String addressLine2, String city, String state, String postalCode, String country, int radius) {
        return search(name, category, city, state, postalCode, Integer.MAX_VALUE, radius);
    }

    public Object searchnearestnnamecategory(String category, String name, String addressLine1,
            String addressLine2, String city, String state, String postalCode, String country, int n) {
        return search(name, category, city, state, postalCode, n, Double.MAX_VALUE);
    }

    /**
     * The businesses whose name holds the text (any case) and that lie in the category or below
     * it, nearest first, at most n of them and none beyond radius miles: 8 strings a business,
     * name, address line 1, city, state, postal code, country, phone, distance in miles.
     */
    private Object search(String name, String category, String city, String state, String postalCode,
            int n, double radius) {
        final Directory.Place origin = Directory.locate(city, state, postalCode);
        if (origin == null) {
            return Directory.error("Location not found: " + city + " " + state + " " + postalCode);
        }
        String text = name.toLowerCase();
        String below = category.endsWith("/") ? category : category + "/";
        List<Directory.Business> found = new ArrayList<Directory.Business>();
        for (Directory.Business b : Directory.BUSINESSES) {
            if (b.name.toLowerCase().contains(text)
                    && (b.category.equals(category) || b.category.startsWith(below))
                    && Directory.miles(origin, b) <= radius) {
                found.add(b);
            }
        }
        Collections.sort(found, new Comparator<Directory.Business>() {
            public int compare(Directory.Business a, Directory.Business b) {
                return Double.compare(Directory.miles(origin, a), Directory.miles(origin, b));
            }
        });
        List<Object> reply = new ArrayList<Object>();
        for (Directory.Business b : found.subList(0, Math.min(n, found.size()))) {
            reply.add(b.name);
            reply.add(b.address);
            reply.add(b.city);
            reply.add(b.state);
            reply.add(b.postalCode);
            reply.add(b.country);
            reply.add(b.phone);
            reply.add(Directory.format(Directory.miles(origin, b)));
        }
        return reply.toArray();
    }
}
