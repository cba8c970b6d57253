/*
 * Starts YPLite with marks.jad and resets the marks. Lines that cannot be read are skipped, so
 * only two marks are stored and Broken is absent. A default flagged by yes in any case is taken,
 * and spaces in a mark name become underscores, as in Home_Office.
 */
package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules for location marks in the JAD, through Options, Reset Locations. */
public class MarkPropertiesTest {

    @Test
    public void badLinesSkippedYesInAnyCaseIsDefaultSpacesBecomeUnderscores() {
        Phone.start("src/test/resources/marks.jad");
        assertEquals("Current Location: (Home_Office)-Palo Alto,CA,94301,USA",
                Phone.resetLocations().getTicker().getString());
        LocationMarkManager stored = new LocationMarkManager("lmdb");
        assertEquals(2, stored.getNumberOfLocationMarks());
        assertEquals("94065", stored.getLocationExtFromLocationMark("Office").getPostalCode());
        assertNull(stored.getLocationExtFromLocationMark("Broken"));
    }
}
