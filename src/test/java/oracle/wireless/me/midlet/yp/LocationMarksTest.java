/*
 * Checks location marks through YPLite's screens and through a LocationMarkManager opened on the
 * lmdb store, which reads back what the screens saved. Reset Locations loads the marks from the
 * JAD and makes Office the default, and each test begins with it so the state is known.
 */
package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Options, Reset Locations and Edit Locations, through YPLite's screens. */
public class LocationMarksTest {

    @Test
    public void resetStoresTheJadMarksAndTickerShowsTheDefault() {
        // The ticker shows the default mark in parentheses, then its address fields joined by
        // commas.
        List menu = Phone.resetLocations();
        assertEquals("Current Location: (Office)-500 Oracle Parkway,Redwood Shores,CA,94065,USA",
                menu.getTicker().getString());
        LocationMarkManager stored = new LocationMarkManager("lmdb");
        assertEquals(3, stored.getNumberOfLocationMarks());
        assertEquals("Office", stored.getDefaultLocationMark());
        assertEquals("Palo Alto", stored.getLocationExtFromLocationMark("Home").getCity());
    }

    @Test
    public void editSavesDeletesAddsOrLeavesAMark() {
        Phone.resetLocations();
        Phone.editLocations();
        Phone.choose("Home");
        Phone.await("Edit location details");
        Phone.type("City", "Menlo Park");
        Phone.type("Postal Code", "94025");
        Phone.press("Submit");
        List marks = (List) Phone.await("Location Marks");
        // After the reset there are three marks, yet the list shows four rows, so it holds one row
        // besides the marks.
        assertEquals(4, marks.size());
        assertEquals("Menlo Park", new LocationMarkManager("lmdb").getLocationExtFromLocationMark("Home").getCity());

        Phone.choose("Home");
        Phone.await("Edit location details");
        Phone.type("City", "Nowhere");
        // Do Not Save leaves the stored entry unchanged, so the city stays Menlo Park.
        Phone.tick("Do Not Save", true);
        Phone.press("Submit");
        Phone.await("Location Marks");
        assertEquals("Menlo Park", new LocationMarkManager("lmdb").getLocationExtFromLocationMark("Home").getCity());

        // deleteMark removes the mark from both the list and the store.
        marks = Phone.deleteMark("Downtown");
        assertTrue(Phone.rows(marks).indexOf("Downtown") < 0);
        assertNull(new LocationMarkManager("lmdb").getLocationExtFromLocationMark("Downtown"));

        // typeLocation starts a new mark; with As Default unticked, Office stays the default.
        Phone.typeLocation("San Mateo", "CA", "94401");
        Phone.type("Name It", "Gym");
        Phone.tick("As Default", false);
        Phone.press("Submit");
        marks = (List) Phone.await("Location Marks");
        assertTrue(Phone.rows(marks), Phone.rows(marks).indexOf("Gym") > 0);
        LocationMarkManager stored = new LocationMarkManager("lmdb");
        assertEquals("94401", stored.getLocationExtFromLocationMark("Gym").getPostalCode());
        assertEquals("Office", stored.getDefaultLocationMark());
    }
}
