/*
 * Drives YPLite's business detail screens: a search around the default mark, the first pizza
 * result chosen, then its Choose Action menu. The marks are reset once for the class, so Home is
 * known for the directions tests. The tests check the map image sizes, check that the two driving
 * actions swap start and end, and check that an unplaceable typed location shows the network
 * alert.
 */
package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import locationserver.LocationServer;
import oracle.wireless.me.location.Location;
import oracle.wireless.me.location.MapSettings;
import oracle.wireless.me.location.MapsService;

/** A search result's details, map and driving directions, against the stand-in location server. */
public class BusinessDetailsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocationServer.start();
        Phone.resetLocations();
    }

    /** Harbor Pizza's Choose Action menu. */
    private static void actions() {
        Phone.searchAroundDefault("Pizza");
        Phone.choose("Harbor Pizza");
        Phone.await("Location Details");
        Phone.press("Menu");
        Phone.await("Choose Action");
    }

    private static String directions(String action, String mark) {
        actions();
        Phone.choose(action);
        Phone.await("Location Marks");
        Phone.choose(mark);
        Form form = (Form) Phone.await("Driving Direction");
        // The directions text is the first item of the Driving Direction form.
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void showMapHoldsTheStandInsImageAndGetMapTakesTheSizeSet() {
        actions();
        // Show Map with no size settings must give a 160 by 120 image.
        Phone.choose("Show Map");
        Form map = (Form) Phone.await("Location Map");
        ImageItem image = (ImageItem) map.get(0);
        assertEquals(160, image.getImage().getWidth());
        assertEquals(120, image.getImage().getHeight());

        Location shores = new Location();
        shores.setCity("Redwood Shores");
        shores.setState("CA");
        MapSettings size = new MapSettings();
        size.setOption(MapSettings.width, "200");
        size.setOption(MapSettings.height, "150");
        // getMap takes the MIDlet that Phone.start returns, and the image must have the width and
        // height set in MapSettings.
        Image sized = MapsService.getMap(shores, size, Phone.start());
        assertEquals(200, sized.getWidth());
        assertEquals(150, sized.getHeight());
    }

    @Test
    public void driveFromAndToThisLocationSwapSourceAndDestination() {
        String from = directions("Drive From This Location", "Home");
        // The total is matched as digits with one decimal; steps are numbered 1) to 3) with no
        // space, and each line ends in a newline.
        assertTrue(from, from.matches("Total distance: \\d+\\.\\d miles\n"
                + "1\\)Start at 620 Bridge Pkwy, Redwood Shores, CA\n"
                + "2\\)Head southeast toward Palo Alto\n"
                + "3\\)Arrive at 100 University Ave, Palo Alto, CA\n"));
        // Drive To reverses the route, so the Home mark is the start and the business is the end.
        String to = directions("Drive To This Location", "Home");
        assertTrue(to, to.matches("Total distance: \\d+\\.\\d miles\n"
                + "1\\)Start at 100 University Ave, Palo Alto, CA\n"
                + "2\\)Head northwest toward Redwood Shores\n"
                + "3\\)Arrive at 620 Bridge Pkwy, Redwood Shores, CA\n"));
    }

    @Test
    public void directionsFromAnUnknownLocationReportTheNetwork() {
        actions();
        Phone.choose("Drive From This Location");
        Phone.await("Location Marks");
        // Do Not Save keeps the typed place out of the marks; the failed lookup shows as the
        // network alert, not as an empty route.
        Phone.typeLocation("Atlantis", "ZZ", "00000");
        Phone.tick("Do Not Save", true);
        Phone.press("Submit");
        assertEquals("Network temporarily unavailable. Please try it again.", Phone.awaitAlert());
    }
}
