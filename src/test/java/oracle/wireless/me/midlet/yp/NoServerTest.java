/*
 * Runs YPLite with no location server, and the tests run in name order so that start, browse and
 * exit happen in turn. They check the main menu rows, the ticker and the bundled images, check
 * that Browse shows an alert when no categories come back, and check that Exit destroys the
 * MIDlet.
 */
package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, Browse and Exit, in this order, with no location server running. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoServerTest {

    @Test
    public void test1StartShowsMainMenuWithImagesAndTitleTicker() throws Exception {
        Phone.start();
        List menu = (List) Phone.await(null);
        assertEquals("Search|Browse|Edit Locations|Options", Phone.rows(menu));
        String[] images = {"/search.png", "/browse.png", "/map.png", "/reset2.png", "/drivefrom.png", "/driveto.png"};
        // Each of the six images must load as a resource from the class path.
        for (int i = 0; i < images.length; i++) {
            assertNotNull(images[i], Image.createImage(images[i]));
        }
        assertEquals("Oracle J2ME Yellow Pages", menu.getTicker().getString());
    }

    @Test
    public void test2BrowseWithoutServerFindsNoCategories() {
        Phone.home();
        Phone.choose("Browse");
        assertEquals("No Categoies found", Phone.awaitAlert());
        Phone.dismiss();
        Phone.await(null);
    }

    @Test
    public void test3ExitDestroysTheMIDlet() {
        YPLite midlet = Phone.start();
        Phone.home();
        Phone.press("EXIT");
        // After Exit, runContext is cleared and the emulator's current MIDlet is no longer a
        // YPLite.
        assertNull(midlet.runContext);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof YPLite);
    }
}
