/*
 * Drives the YPLite MIDlet through its Browse screens with the Phone helper, against a
 * LocationServer started once for the class. Each test first resets the location marks, so the
 * default mark and the list of marks are known. Choosing a category that has subcategories shows
 * another category list, while choosing a leaf runs a search.
 */
package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import locationserver.LocationServer;

/** Browse categories, through YPLite's screens, against the stand-in location server. */
public class BrowseTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocationServer.start();
    }

    @Test
    public void rootThenSubcategoriesThenALeafSearchesAroundTheDefault() {
        // While marks exist, choosing a leaf searches around the default mark at once, and rows
        // show the distance, "miles" and the name, nearest first.
        Phone.resetLocations();
        Phone.choose("Browse");
        List categories = (List) Phone.await("YP Categories");
        assertEquals("Automotive|Banks|Food|Health|Lodging", Phone.rows(categories));
        Phone.choose("Food");
        categories = (List) Phone.await("YP Categories");
        assertEquals("Chinese|Coffee|Pizza", Phone.rows(categories));
        Phone.choose("Pizza");
        List results = (List) Phone.await("Search Results");
        assertEquals("0.3 miles Harbor Pizza|7.6 miles Slice House|20.3 miles North Beach Pizza Co",
                Phone.rows(results));
    }

    @Test
    public void aLeafWithNoMarksLeftSearchesTheTypedLocation() {
        Phone.resetLocations();
        // With every mark deleted there is no default to search around, so the leaf asks for a
        // location to be typed.
        Phone.editLocations();
        for (String mark : new String[] {"Office", "Home", "Downtown"}) {
            Phone.deleteMark(mark);
        }
        Phone.home();
        Phone.choose("Browse");
        Phone.await("YP Categories");
        Phone.choose("Food");
        Phone.await("YP Categories");
        Phone.choose("Pizza");
        Phone.await("Input location details");
        Phone.type("City", "Palo Alto");
        Phone.type("State", "CA");
        Phone.press("Submit");
        List results = (List) Phone.await("Search Results");
        // Only the presence of one known result near the typed city is checked.
        assertTrue(Phone.rows(results), Phone.rows(results).indexOf("Slice House") > 0);
    }
}
