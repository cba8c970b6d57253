/*
 * Drives YPLite's search-by-name flow through Phone, which runs the MIDlet headless in this JVM
 * and gives commands to its screens, while LocationServer answers the searches. The server starts
 * once for the class. Before each test, Options, Reset Locations restores the JAD's marks, so
 * marks such as "Work" or "Shores" that a test saves do not carry into the next test. Each step
 * awaits the next screen by its title before acting, because MicroEmulator changes screens later,
 * on its own thread.
 */
package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import locationserver.LocationServer;

/** Search by name, through YPLite's screens, against the stand-in location server. */
public class SearchByNameTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The JAD's server and map URLs point at this server's localhost ports, so it must be up
        // before any search.
        LocationServer.start();
    }

    @Before
    public void resetLocations() {
        // This ends on the main menu, because Phone.resetLocations awaits it, so a test may choose
        // from the menu without calling home first.
        Phone.resetLocations();
    }

    /** Search, with the default location unticked: the marks list. */
    private static void searchFromMarks(String name) {
        Phone.nameForm(name);
        // With the default location unticked, Search leads to the marks list instead of searching
        // at once.
        Phone.tick("Search around default location", false);
        Phone.press("Search");
        Phone.await("Location Marks");
    }

    @Test
    public void aroundDefaultLocationNearestFirstThenDetails() {
        Phone.home();
        Phone.choose("Search");
        Phone.await("Search by Name");
        assertEquals("Search around default location: Office, 500 Oracle Parkway\nRedwood Shores, CA, 94065, USA",
                ((ChoiceGroup) Phone.item("Search around default location")).getString(0));
        Phone.type("Enter business name", "pizza");
        Phone.press("Search");
        List results = (List) Phone.await("Search Results");
        // Rows come nearest first, with distances to one decimal measured from the default mark's
        // place.
        assertEquals("0.3 miles Harbor Pizza|20.3 miles North Beach Pizza Co", Phone.rows(results));
        Phone.choose("Harbor Pizza");
        Form details = (Form) Phone.await("Location Details");
        // The details form's first item holds the business's address parts, one per line.
        assertEquals("620 Bridge Pkwy\nRedwood Shores\nCA\n94065\nUSA", ((StringItem) details.get(0)).getText());
    }

    @Test
    public void fromAChosenMarkAndFromATypedLocationSavedAsAMark() {
        searchFromMarks("nissan");
        Phone.choose("Home");
        List results = (List) Phone.await("Search Results");
        // Only the nearest name and the count are fixed here, because the distance depends on the
        // "Home" mark's place.
        assertTrue(Phone.rows(results), results.getString(0).endsWith(" miles Bayside Nissan"));
        assertEquals(3, results.size());

        searchFromMarks("bank");
        Phone.typeLocation("Mountain View", "CA", "94040");
        Phone.type("Name It", "Work");
        Phone.tick("As Default", false);
        Phone.press("Submit");
        results = (List) Phone.await("Search Results");
        // The regex fixes only the order of the two banks, not their distances.
        assertTrue(Phone.rows(results), Phone.rows(results).matches("[0-9.]+ miles First Peninsula Bank\\|[0-9.]+ miles Coastal Savings Bank"));
        // This reads the saved mark back through its own LocationMarkManager, which works because
        // Phone runs MicroEmulator with an in-memory record store in this same JVM.
        assertEquals("94040", new LocationMarkManager("lmdb").getLocationExtFromLocationMark("Work").getPostalCode());
    }

    @Test
    public void emptyNameIsRefusedAndTheNameFormStays() {
        // A name of only spaces counts as empty.
        Phone.nameForm("  ");
        Phone.press("Search");
        assertEquals("Please input a name", Phone.awaitAlert());
        Phone.dismiss();
        // After the alert, the name form comes back instead of a search.
        Phone.await("Search by Name");
    }

    @Test
    public void noMatchAndAnUnknownLocationFindNoResults() {
        Phone.nameForm("zzz");
        Phone.press("Search");
        assertEquals("No results found", Phone.awaitAlert());
        Phone.dismiss();

        searchFromMarks("pizza");
        // This city, state and postal code match no known place, and Do Not Save keeps the
        // location from being stored as a mark.
        Phone.typeLocation("Atlantis", "ZZ", "00000");
        Phone.tick("Do Not Save", true);
        Phone.press("Submit");
        assertEquals("No results found", Phone.awaitAlert());
        Phone.dismiss();
        // The location form stays up, so the user can correct the location.
        Phone.await("Input location details");
    }

    @Test
    public void oneMatchIsListed() {
        assertEquals("7.6 miles Slice House", Phone.rows(Phone.searchAroundDefault("slice")));
    }

    @Test
    public void aTypedCityAndStateSufficeAStateAloneDoesNot() {
        searchFromMarks("pizza");
        Phone.typeLocation("", "CA", "");
        Phone.tick("Do Not Save", true);
        Phone.press("Submit");
        // The state alone, with city and postal code empty, is refused.
        assertEquals("Bad address", Phone.awaitAlert());
        Phone.dismiss();
        Phone.await("Input location details");
        // The form keeps its other entries, so adding the city gives Redwood Shores, CA, the
        // default location's place, and so the same results as the first test.
        Phone.type("City", "Redwood Shores");
        Phone.press("Submit");
        List results = (List) Phone.await("Search Results");
        assertEquals("0.3 miles Harbor Pizza|20.3 miles North Beach Pizza Co", Phone.rows(results));
    }

    @Test
    public void defaultMarkWithoutAddressLineLabelsTheNameForm() {
        Phone.choose("Edit Locations");
        Phone.await("Location Marks");
        Phone.typeLocation("Redwood Shores", "CA", "94065");
        // "As Default" is left as the form sets it, and the label checked below shows this mark
        // became the default.
        Phone.type("Name It", "Shores");
        Phone.press("Submit");
        Phone.await("Location Marks");
        Phone.home();
        Phone.choose("Search");
        Phone.await("Search by Name");
        // For a mark with no address line, the label is the mark's name followed by its city,
        // state and postal code.
        assertEquals("Search around default location: Shores, Redwood Shores, CA, 94065",
                ((ChoiceGroup) Phone.item("Search around default location")).getString(0));
    }
}
