package oracle.wireless.me.midlet.yp;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: runs YPLite from its JAD in MicroEmulator, in-process and headless, once per JVM,
 * and acts on it as its user does, through the screens' own commands.
 */
public final class Phone {
    static final String JAD = "src/main/jad/YPLite.jad";
    private static final long WAIT_MS = 20000;
    private static YPLite midlet;
    /** The screen last acted on: MicroEmulator changes screens on its own thread, later. */
    private static Displayable acted;

    private Phone() {
    }

    public static YPLite start() {
        return start(JAD);
    }

    /** Starts YPLite from this JAD, unless it runs already. */
    static synchronized YPLite start(final String jad) {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Thread phone = new Thread("phone") {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            YPLite.class.getName(), "--propertiesjad", jad});
                }
            };
            phone.setDaemon(true);
            phone.start();
            long end = System.currentTimeMillis() + WAIT_MS;
            // The MIDlet makes its Display first: MicroEmulator's Display.getDisplay is not safe
            // to race with it.
            while (!(MIDletBridge.getCurrentMIDlet() instanceof YPLite)
                    || ((YPLite) MIDletBridge.getCurrentMIDlet()).rootDisplay == null || screen() == null) {
                pause(end);
            }
            midlet = (YPLite) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable screen() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    private static void pause(long end) {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out; the screen is " + describe(screen()));
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String describe(Displayable d) {
        if (d instanceof Alert) {
            return "alert '" + ((Alert) d).getString() + "'";
        }
        return d == null ? "none" : d.getClass().getName() + " '" + d.getTitle() + "'";
    }

    private static boolean isMainMenu(Displayable d) {
        return d instanceof List && d.getTitle() == null && ((List) d).size() == 4
                && "Search".equals(((List) d).getString(0));
    }

    /** Waits for the next screen with this title (null: the main menu) and returns it. */
    static Displayable await(String title) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            Displayable d = screen();
            if (d == acted) {
                pause(end);
                continue;
            }
            if (title == null ? isMainMenu(d)
                    : !(d instanceof Alert) && title.equals(d == null ? null : d.getTitle())) {
                return d;
            }
            pause(end);
        }
    }

    /** Waits for an alert and returns its text. */
    static String awaitAlert() {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!(screen() instanceof Alert) || screen() == acted) {
            pause(end);
        }
        return ((Alert) screen()).getString();
    }

    private static Object call(Displayable d, String method) {
        try {
            Method m = Displayable.class.getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The current screen's command with this label, or null. */
    private static Command command(String label) {
        Vector commands = (Vector) call(screen(), "getCommands");
        for (int i = 0; commands != null && i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Gives the current screen's command with this label to the screen's listener. */
    static void press(String label) {
        Displayable d = screen();
        Command c = command(label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + describe(d));
        }
        acted = d;
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
    }

    /** Dismisses the current alert, as its OK key does. */
    static void dismiss() {
        Alert alert = (Alert) screen();
        acted = alert;
        ((CommandListener) call(alert, "getCommandListener")).commandAction(Alert.DISMISS_COMMAND, alert);
    }

    static boolean has(String label) {
        return command(label) != null;
    }

    /** Selects the row that holds this text in the current list, as a user's select key does. */
    static void choose(String row) {
        List list = (List) screen();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).indexOf(row) >= 0) {
                list.setSelectedIndex(i, true);
                acted = list;
                ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + rows(list));
    }

    static String rows(List list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : "|").append(list.getString(i));
        }
        return sb.toString();
    }

    /** The form's item with this label, or with this choice when it is a choice group. */
    static Item item(String label) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (label.equals(item.getLabel())) {
                return item;
            }
            if (item instanceof ChoiceGroup) {
                ChoiceGroup group = (ChoiceGroup) item;
                for (int j = 0; j < group.size(); j++) {
                    if (group.getString(j).startsWith(label)) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no item " + label + " on " + describe(form));
    }

    static void type(String label, String text) {
        ((TextField) item(label)).setString(text);
    }

    /** Sets the choice that starts with this text on or off. */
    static void tick(String choice, boolean on) {
        ChoiceGroup group = (ChoiceGroup) item(choice);
        for (int j = 0; j < group.size(); j++) {
            if (group.getString(j).startsWith(choice)) {
                group.setSelectedIndex(j, on);
            }
        }
    }

    /** Brings YPLite back to its main menu, the way its user does: dismissing, cancelling. */
    static List home() {
        start();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!isMainMenu(screen())) {
            Displayable d = screen();
            if (d != acted) {
                if (d instanceof Alert) {
                    dismiss();
                } else if (has("Cancel")) {
                    press("Cancel");
                } else if (has("ReQuery")) {
                    press("ReQuery");
                }
            }
            pause(end);
        }
        acted = null;
        return (List) screen();
    }

    /** From the marks list, "Enter New Location...": a location typed in the location form. */
    static void typeLocation(String city, String state, String postalCode) {
        choose("Enter New Location...");
        await("Input location details");
        type("Address line 1", "");
        type("City", city);
        type("State", state);
        type("Postal Code", postalCode);
    }

    /** Main menu, Edit Locations: the marks list. */
    static List editLocations() {
        home();
        choose("Edit Locations");
        return (List) await("Location Marks");
    }

    /** From the marks list, a mark deleted: the marks list again. */
    static List deleteMark(String mark) {
        choose(mark);
        await("Edit location details");
        tick("Delete", true);
        press("Submit");
        return (List) await("Location Marks");
    }

    /** Main menu, Search: the name form with this name typed. */
    static void nameForm(String name) {
        home();
        choose("Search");
        await("Search by Name");
        type("Enter business name", name);
    }

    /** Search by name around the default location: the results list. */
    static List searchAroundDefault(String name) {
        nameForm(name);
        press("Search");
        return (List) await("Search Results");
    }

    /** Options, Reset Locations: the JAD's marks stored. */
    static List resetLocations() {
        home();
        choose("Options");
        await("Options");
        choose("Reset Locations");
        return (List) await(null);
    }
}
