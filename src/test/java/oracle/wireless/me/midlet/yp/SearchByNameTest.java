package oracle.wireless.me.midlet.yp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Search by name, through YPLite's screens. */
public class SearchByNameTest {

    @Test
    public void emptyNameIsRefusedAndTheNameFormStays() {
        Phone.home();
        Phone.choose("Search");
        Phone.await("Search by Name");
        Phone.type("Enter business name", "  ");
        Phone.press("Search");
        assertEquals("Please input a name", Phone.awaitAlert());
        Phone.dismiss();
        Phone.await("Search by Name");
    }
}
