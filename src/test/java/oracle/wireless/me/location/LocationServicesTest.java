/*
 * Checks YPService and DrivingDirectionsService against the LocationServer, which is started once
 * for the class on XMLRPC_PORT. Category lookups, the six business searches, a location the server
 * cannot place and a driving route are each checked against the exact data the server returns.
 * names joins company names with | so that a whole result list can be compared in order.
 */
package oracle.wireless.me.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import locationserver.LocationServer;

/** YPService and DrivingDirectionsService against the stand-in location server. */
public class LocationServicesTest {
    private static final String URL = "http://localhost:" + LocationServer.XMLRPC_PORT + "/RPC2";
    /**
     * The shared YPService is built in a static initializer, which runs before startServer, so
     * constructing it needs no server.
     */
    private static final YPService YP = new YPService(URL);

    @BeforeClass
    public static void startServer() throws Exception {
        LocationServer.start();
    }

    private static Location place(String city, String state, String postalCode) {
        Location location = new Location();
        location.setCity(city);
        location.setState(state);
        location.setPostalCode(postalCode);
        return location;
    }

    private static final Location SHORES = place("Redwood Shores", "CA", "94065");

    private static String names(YPBusiness[] businesses) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < businesses.length; i++) {
            sb.append(i == 0 ? "" : "|").append(businesses[i].getCompanyName());
        }
        return sb.toString();
    }

    @Test
    public void subCategoriesAndCategorySearchShareTheReplyForm() throws Exception {
        // null asks for the root categories; the third root category has subcategories, while the
        // second is a leaf.
        YPCategory[] root = YP.getSubCategories(null);
        assertEquals(5, root.length);
        assertEquals("/Banks", root[1].getFullyQualifiedName());
        assertTrue(root[1].isLeaf());
        assertFalse(root[2].isLeaf());
        // "PIZ" finds /Food/Pizza, so the match ignores case and needs only part of the name.
        YPCategory[] found = YP.searchCategories("PIZ");
        assertEquals(1, found.length);
        assertEquals("/Food/Pizza", found[0].getFullyQualifiedName());
        assertTrue(found[0].isLeaf());
        // Asking for the subcategories of a leaf gives null, not an empty array.
        assertNull(YP.getSubCategories(found[0]));
    }

    @Test
    public void businessSearchesByNameCategoryRadiusAndCount() throws Exception {
        YPCategory automotive = new YPCategory("/Automotive", false);
        // Radius results come nearest first, and asking for the nearest 1 keeps only the first of
        // them; NISSAN matches just as nissan does.
        assertEquals("Shoreline Nissan|Bayside Nissan", names(YP.searchNameInRadius("nissan", SHORES, 10)));
        assertEquals("Shoreline Nissan", names(YP.searchNearestNName("NISSAN", SHORES, 1)));
        assertEquals("Harbor Pizza|Slice House",
                names(YP.searchCategoryInRadius(new YPCategory("/Food/Pizza", true), SHORES, 10)));
        assertEquals("Shoreline Nissan|Peninsula Auto Repair",
                names(YP.searchNearestNCategory(automotive, SHORES, 2)));
        assertEquals("Shoreline Nissan|Bayside Nissan",
                names(YP.searchNameCategoryInRadius(automotive, "nissan", SHORES, 10)));
        // Adding a name filter narrows /Food to the one business whose name contains house; its
        // distance comes back as text with one decimal.
        YPBusiness[] one = YP.searchNearestNNameCategory(new YPCategory("/Food", false), "house", SHORES, 5);
        assertEquals("Slice House", names(one));
        assertEquals("7.6", one[0].getDistance());
        assertEquals("650-555-0107", one[0].getPhone());
        assertEquals("94301", one[0].getPostalCode());
    }

    @Test
    public void aLocationTheServerCannotPlaceGivesNoResults() throws Exception {
        // Both services return null for a location the server cannot place, rather than an empty
        // result.
        assertNull(YP.searchNearestNName("pizza", place("Atlantis", "ZZ", "00000"), 10));
        assertNull(new DrivingDirectionsService(URL).getDrivingDirections(place("Atlantis", "ZZ", ""), SHORES, null));
    }

    @Test
    public void drivingDirectionsBetweenTwoPlaces() throws Exception {
        // The destination gives only a postal code, with empty city and state.
        DrivingDirectionsResults results = new DrivingDirectionsService(URL)
                .getDrivingDirections(SHORES, place("", "", "94105"), null);
        // The middle maneuver carries the whole distance, the same 19.4 as the total.
        assertEquals("19.4", results.getTotalDistance());
        Maneuver[] maneuvers = results.getManeuvers();
        assertEquals(3, maneuvers.length);
        assertEquals("Head northwest toward San Francisco", maneuvers[1].getNarrative());
        assertEquals("19.4", maneuvers[1].getDistance());
    }
}
