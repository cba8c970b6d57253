/*
 * A MIDlet yellow-pages client built from LCDUI Lists and Forms. Each screen is built lazily by a
 * _show method that reuses any non-null screen and is dropped by a _dispose method that nulls its
 * fields. commandAction routes every command to the _handle method of the screen that fired it.
 * Choices move between screens through runContext: the current location usage (search, drive or
 * edit) picks a slot in pickedLocation and nChosenLocationMark, and the search method, result
 * index and category index carry the user's picks forward. Network calls through LocationHandler
 * run on new threads behind a progress form, and location marks persist through
 * LocationMarkManager.
 */
package oracle.wireless.me.midlet.yp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import oracle.wireless.me.location.Location;
import oracle.wireless.me.location.YPCategory;

/**
 * Acts as both the MIDlet and the single CommandListener for every screen, so each screen it
 * builds calls setCommandListener(this) and events arrive in commandAction.
 */
public class YPLite extends MIDlet implements CommandListener {
    private static final String APP_TITLE = "Oracle J2ME Yellow Pages";
    /**
     * Marker placed before and after a default mark's name in the location-marks list.
     * _handleListLocationMarks strips it from both ends to recover the stored name, so the two
     * places must build and parse the same "(*) name (*)" shape.
     */
    private static final String DEFAUTL_INDICATOR = "(*)";

    /**
     * Application property key passed to loadAllFromAppProperties when the user picks Reset
     * Locations in the Options menu.
     */
    private static final String APPPRO_LMS = "LocationMarks";
    /**
     * Application property key read once in startApp; its value, sServerURL, goes to every
     * LocationHandler call that needs the server.
     */
    private static final String APPPRO_SERVER_URL =
        "oracle-j2me-server-url";
    private static final String APPPRO_MAP_URL =
        "oracle-j2me-map-url";

    /**
     * Store name passed to the LocationMarkManager constructor in startApp.
     */
    private static final String LMDB = "lmdb";

    // GUI strings
    private static final String SEARCH = "Search";
    private static final String CANCEL = "Cancel";
    private static final String SUBMIT = "Submit";
    private static final String MENU = "Menu";
    private static final String CHOOSE = "Choose";
    private static final String NEWSEARCH = "ReQuery";
    private static final String SETDEFAULT = "Set Default";
    private static final String EXIT = "EXIT";

    // Images
    private static final String IMAGE_SEARCH = "/search.png";
    private static final String IMAGE_BROWSE = "/browse.png";
    private static final String IMAGE_HELP = "/help.png";
    private static final String IMAGE_EXIT = "/home.png";
    private static final String IMAGE_MAP = "/map.png";
    private static final String IMAGE_DRIVEFROM = "/drivefrom.png";
    private static final String IMAGE_DRIVETO = "/driveto.png";
    private static final String IMAGE_RESET = "/reset2.png";


    /**
     * Title shared by every error Alert in this class.
     */
    public static final String ERROR = "error";

    /**
     * All commands share type Command.OK and priority 1. The handlers tell them apart only by
     * reference comparison with these fields, never by label, so each command must stay one
     * instance that is reused across screens.
     */
    private Command cmdSearch = new Command(SEARCH, Command.OK, 1);
    private Command cmdCancel = new Command(CANCEL, Command.OK, 1);
    private Command cmdSubmit = new Command(SUBMIT, Command.OK, 1);
    private Command cmdMenu = new Command(MENU, Command.OK, 1);
    private Command cmdChoose = new Command(CHOOSE, Command.OK, 1);
    private Command cmdNewSearch = new Command(NEWSEARCH, Command.OK, 1);
    private Command cmdSetDefault = new Command(SETDEFAULT, Command.OK, 1);
    private Command cmdExit = new Command(EXIT, Command.OK, 1);

    // 0) Main menu form item: List
    List lstMenuForMain = null;
    private static final String MENU_MAIN = "Main Menu";
    /**
     * Holds one image per MAINMENU_OPTION entry. The List constructor requires a non-null image
     * array to match the string array in length, four here. The images are loaded in
     * _showListMainMenu and nulled again on disposal.
     */
    private static final Image[] MAINMENU_IMAGE = new Image[4];
    /**
     * Order is significant: _handleListMenuForMain switches on the selected index, with 0 =
     * Search, 1 = Browse, 2 = Edit Locations and 3 = Options.
     */
    private static final String[] MAINMENU_OPTION = {
          SEARCH,
          "Browse",
          "Edit Locations", 
          "Options"	
    };

    // 1) Location menu form item: List
    private List lstMenuForLocation = null;
    private static final String MENU_LOCATION_DETAILS = "Choose Action";
    /**
     * Three image slots matched one-to-one with LOCATIONMENU_OPTION. _handleListMenuForLocation
     * maps indices 0, 1 and 2 to map, drive-from and drive-to.
     */
    private static final Image[] LOCATIONMENU_IMAGE = new Image[3];
    private static final String[] LOCATIONMENU_OPTION = {
          "Show Map",
          "Drive From This Location",
          "Drive To This Location",
    };
    private static final String LOCATION_MARKS = "Location Marks";
    /**
     * Always appended as the first entry of the location-marks list, so index 0 there means "type
     * a new address" and saved marks occupy indices 1 and up.
     */
    private static final String TYPE_LOCATION = "Enter New Location...";
    List lstLocationMarks = null;

    // 2) Search results form item: List 
    private static final String SEARCH_RESULT = "Search Results";
    private List lstSearchResults = null;

    // YP Categories form item: List
    private static final String ALERT_NO_CATEGORIES = "No Categoies found";
    private static final String YPCATEGORIES = "YP Categories";
    List lstYPCategories = null;

    // Search by name form items: TextField & ChoiceGroup
    Form frmEnterName = null;
    private static final String SEARCH_BY_NAME = "Search by Name"; // title
    private static final String ENTER_NAME = "Enter business name";
    private static final String ALERT_ENTER_NAME = "Please input a name";
    private static final String[] USE_DEFAULT = {"Use default"};

    private ChoiceGroup cboxUseDefault = null;
    private TextField tfieldName = null;

    // Enter location details form items: TextField, ChoiceGroup
    Form frmEnterLocationDetails = null;
    private static final String ENTER_LOCATION = "Input location details";
    private static final String ALERT_BAD_ADDRESS = "Bad address";
    private static final String ALERT_NO_RESULTS = "No results found";
    private static final String LOCATION_NAME = "Name It";
    private static final String ADDRESSLINE1 = "Address line 1";
    private static final String ADDRESSLINE2 = "Address line 2";
    private static final String CITY = "City";
    private static final String STATE = "State";
    private static final String POSTALCODE = "Postal Code";
    private static final String COUNTRY = "Country";

    private TextField tfieldAddressLine1 = null;
    private TextField tfieldAddressLine2 = null;
    private TextField tfieldCity = null;
    private TextField tfieldState = null;
    private TextField tfieldPostalCode = null;
    private TextField tfieldCountry = null;
    private TextField tfieldLocationMark = null;
    /**
     * Single-item MULTIPLE choice used as a checkbox; isSelected(0) reads whether the saved mark
     * becomes the default.
     */
    private static final String[] AS_DEFAULT = {"As Default"};
    private ChoiceGroup cboxAsDefault = null;
    private static final String SAVE_OPTION="Save Option";
    /**
     * Index 0 means save. _handleFormEnterLocationDetails only stores a mark when
     * getSelectedIndex() returns 0.
     */
    private static final String[] SAVE_OR_NOT = {"Save", "Do Not Save"};
    private ChoiceGroup cboxSaveOrNot = null;

    // Show location details form item: Text
    private static final String LOCATION_DETAILS = "Location Details";
    private StringItem sitemLocationDetails = null;
    private Form frmShowLocationDetails = null;

    // Show map form item: Image
    private static final String LOCATION_MAP = "Location Map";
    /**
     * Written by the map worker thread and read by _showFormShowLocationMap.
     * _disposeFormShowLocationMap sets it back to null, so each visit shows a freshly fetched map.
     */
    Image mapImage = null;
    private ImageItem imgitemMap = null; 
    private StringItem sitemNoMap = null; 
    private Form frmShowLocationMap = null;
    /**
     * Used as alert text when driving directions or subcategories come back empty or null. It is
     * also placed as plain text on the map form when no image arrived.
     */
    private static final String ALERT_NETWORK_UNAVAIABLE =
                          "Network temporarily unavailable. Please try it again.";

    // Show driving direction
    private static final String DRIVING_DIRECTION = "Driving Direction";
    private StringItem sitemDrivingDirection = null;
    private Form frmShowDrivingDirection = null;

    // Options menu form item: List
    private static final String YP_OPTIONS="Options";
    /**
     * Only one option exists; _handleListMenuForOption handles index 0 and ignores anything else.
     */
    private static final String[] OPTIONMENU_OPTION = {
          "Reset Locations"
    };
    private List lstMenuForOption = null;

    // Edit location details
    private Form frmEditLocationDetails = null;
    private static final String EDIT_LOCATION = "Edit location details";
    private StringItem sitemLocationMark = null;
    /**
     * _handleFormEditLocationDetails reads the index: 0 saves under the edited name, 1 leaves the
     * store untouched and 2 deletes the mark.
     */
    private static final String[] SAVE_OR_NOT_DELETE = {"Save", "Do Not Save", "Delete"};
    private ChoiceGroup cboxSaveOrNotDelete = null;

    // Showing progress form item: Text
    private Form frmShowProgress = null;
    private static final String PROCESSING = "Processing...";
    /**
     * The leading newlines and spaces push the message down and in on the otherwise empty progress
     * form.
     */
    private static final String PLEASE_WAIT = "\n\n       Please Wait";
    private StringItem sitemPleaseWait = null;

    // Screen display
    Display rootDisplay = null;
    /**
     * Created with the MIDlet instance. It holds all navigation state shared between handlers and
     * worker threads, and destroyApp sets it to null.
     */
    RunContext runContext = new RunContext();

    // Server side
    String sServerURL;

    // Local persistence
    LocationMarkManager lmManager;

    /**
     * Set in startApp so anonymous Thread subclasses can hand the MIDlet to
     * LocationHandler.getMapImage; inside their run methods, this refers to the thread, not the
     * MIDlet.
     */
    MIDlet thisMIDlet;

    /**
     * Receives the subcategory array from the worker thread, which then copies it into
     * runContext.curYPCategory.
     */
    YPCategory[] tempYPCategory;

    /**
     * lmManager must exist before _showListMainMenu runs, because the menu's ticker asks it for
     * the default mark. Any later call of startApp replaces lmManager and resets the usage and
     * drive direction, and the menu is reused if still built.
     */
    public void startApp() throws MIDletStateChangeException {
            rootDisplay = Display.getDisplay(this);
            thisMIDlet = this;
            sServerURL = getAppProperty(APPPRO_SERVER_URL);
            
            // Initialize Location Mark manager
            lmManager = new LocationMarkManager(LMDB);
            // Start in search usage, so the first address entry fills the search slot of
            // pickedLocation.
            runContext.nCurLocationUsage = RunContext.LOCATION_SEARCH;

            // Default is to drive from this location, "Drive From This Location"
            runContext.nCurDriveDirection = RunContext.DRIVEFROM;

            _showListMainMenu();
        return;
    }

    /**
     * Drops references to screens and main menu images before the MIDlet ends. It is called from
     * the Exit command just before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
        // Clean up
        lstMenuForMain = null; 
        lstMenuForLocation = null; 
        lstLocationMarks = null; 
        lstSearchResults = null; 
        frmEnterName = null; 
        frmEnterLocationDetails = null; 
        frmShowLocationDetails = null; 
        frmShowDrivingDirection = null;
        frmShowLocationMap = null;
        MAINMENU_IMAGE[0] = null;
        MAINMENU_IMAGE[1] = null;
        MAINMENU_IMAGE[2] = null;
        MAINMENU_IMAGE[3] = null;
        runContext = null;
        return;
    }

    public void pauseApp() {
    }

    /**
     * Dispatch is by identity of the screen that fired the event. A screen whose field has been
     * nulled by its _dispose method no longer matches, so late events from it fall through and are
     * ignored.
     */
    public void commandAction(Command command, Displayable display) {
        System.out.println("command: " + command.getLabel() +
                           ", display: " + display);
        if (display == lstMenuForMain) {
            _handleListMenuForMain(command);
        } else if (display == frmEnterName) {
            _handleFormEnterName(command);
        } else if (display == frmEnterLocationDetails) {
            _handleFormEnterLocationDetails(command);
        } else if (display == lstLocationMarks) {
            _handleListLocationMarks(command);
        } else if (display == lstSearchResults) {
            _handleListSearchResults(command);
        } else if (display == frmShowLocationDetails) {
            _handleFormShowLocationDetails(command);
        } else if (display == lstMenuForLocation) { 
            _handleListMenuForLocation(command);
        } else if (display == frmShowLocationMap) { 
            _handleFormShowLocationMap(command);
        } else if (display == frmShowDrivingDirection) {
            _handleFormShowDrivingDirection(command);
        } else if (display == lstMenuForOption) {
            _handleListMenuForOption(command);
        } else if (display == frmEditLocationDetails) {
            _handleFormEditLocationDetails(command);
        } else if (display == lstYPCategories) {
            _handleListYPCategories(command);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Main menu: 
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleListMenuForMain(Command command) {
        // An IMPLICIT List delivers List.SELECT_COMMAND when an item is activated directly, while
        // cmdChoose comes from the soft key; both are treated alike here and in the other list
        // handlers.
        if ((command == cmdChoose) || (command == List.SELECT_COMMAND)) {
            switch (lstMenuForMain.getSelectedIndex()) {
                case 0: // Search
                    runContext.nCurSearchMethod = RunContext.SEARCH_NAME;
                    _disposeListMainMenu();
                    _showFormEnterName();
                    break;
                case 1: // Browse
                    // The progress form goes up before the thread starts, so it stays current
                    // until the worker replaces it.
                    _showFormShowProgress();
                    // Setting the method before fetching lets later Cancel and ReQuery paths
                    // return to the category list instead of the name form.
                    runContext.nCurSearchMethod = RunContext.SEARCH_CATEGORY;
                    new Thread() {
                        // Runs the blocking network fetch off the event thread, so commandAction
                        // returns at once and the progress form stays visible.
                        public void run() {
                            // Set the current YPCategory array by fetching the
                            //  root categories.
                            runContext.curYPCategory = LocationHandler.getRootCategories(sServerURL);

                            _disposeFormShowProgress();

                            // Null and zero-length results both count as "no categories". The main
                            // menu is disposed only on success, so the alert can still return to
                            // lstMenuForMain.
                            if ((runContext.curYPCategory == null) || (runContext.curYPCategory != null
                                && runContext.curYPCategory.length <= 0)) {

                                Alert alert = new Alert(ERROR,
                                                        ALERT_NO_CATEGORIES,
                                                         null,
                                                         AlertType.ERROR);
                                // Alert.FOREVER keeps the alert up until the user dismisses it,
                                // after which the given next screen is shown.
                                alert.setTimeout(Alert.FOREVER);
                                rootDisplay.setCurrent(alert, lstMenuForMain);
                            } else {
                                _disposeListMainMenu();
                                _showListYPCategories();
                            }
                        }
                    }.start();
                    break;
                // Edit usage makes the marks list and its handler take the edit branch and use the
                // edit slots of runContext.
                case 2: // Edit Locations
                    _disposeListMainMenu();
                    runContext.nCurLocationUsage = RunContext.LOCATION_EDIT;
                    _showListLocationMarks();
                    break;
                case 3: // Options
                    _disposeListMainMenu();
                    _showListMenuForOption();
                    break;
            }
        } else if (command == cmdExit) { // Exit
            // destroyApp clears the screens first, then notifyDestroyed tells the platform the
            // MIDlet has ended.
            destroyApp(true);
            notifyDestroyed();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Enter Name: 
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleFormEnterName(Command c) {
        // Cancel disposes the name form, so the next visit rebuilds it, prefilled from
        // runContext.sSearchName.
        if (c == cmdCancel) {
            _disposeFormEnterName();
            _showListMainMenu();
        } else if (c == cmdSearch) {
            String sTempName = tfieldName.getString();
            // A null, empty or whitespace-only name is rejected. The alert returns to this form
            // with the typed text kept.
            if ((sTempName == null) || (sTempName.trim().length() == 0)) {
                Alert alert = new Alert(ERROR,
                                        ALERT_ENTER_NAME,
                                        null,
                                        AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                rootDisplay.setCurrent(alert, frmEnterName);
            } else {
                // Stored in runContext so worker threads can read it and a rebuilt name form can
                // prefill it.
                runContext.sSearchName = sTempName;
                runContext.nCurLocationUsage = RunContext.LOCATION_SEARCH;

                // cboxUseDefault exists only if a default location existed when this form was
                // built, so null means the option was never offered.
                boolean bUseDefault = (cboxUseDefault == null)?false:cboxUseDefault.isSelected(0);
                if (bUseDefault) {
                    // The default is looked up again at submit time. If it is null now, neither
                    // branch runs and the form stays current.
                    final Location defaultLocation = lmManager.getDefaultLocation();
                    if (defaultLocation != null) {
                        _showFormShowProgress();
                        // defaultLocation is final so the anonymous thread can capture it.
                        new Thread() {
                            public void run() { 
                                runContext.searchResultsYPBusiness =
                                    LocationHandler.searchYPBusiness(
                                      runContext.sSearchName,
                                      defaultLocation,
                                      sServerURL);

                                _disposeFormShowProgress();
                                // MyUtil.getArraySize gives the result count. When it is zero or
                                // less, the alert returns to the still-built name form; otherwise
                                // the form is disposed and the results list is built from
                                // searchResultsYPBusiness.
                                if (MyUtil.getArraySize(runContext.searchResultsYPBusiness) <= 0) {
                                    Alert alert = new Alert(ERROR,
                                        ALERT_NO_RESULTS,
                                        null,
                                        AlertType.ERROR);
                                    alert.setTimeout(Alert.FOREVER);
                                    rootDisplay.setCurrent(alert, frmEnterName);
                                } else {
                                    System.out.println("show results:");
                                    _disposeFormEnterName();
                                    _showListResults();
                                }
                            }
                        }.start();
                    }
                } else {
                    // Without a default, the user must pick an address. With no saved marks, they
                    // go straight to the address form; otherwise they see the marks list, whose
                    // first entry still offers a new address.
                    if (lmManager.getNumberOfLocationMarks() <= 0) {
                        _disposeFormEnterName();
                        _showFormEnterLocationDetails();
                    } else {
                        _disposeFormEnterName();
                        _showListLocationMarks();
                    }
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Enter Location Details: 
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleFormEnterLocationDetails(Command c) {
        // Cancel returns to the screen that led here. Searches go back to the name form or the
        // category list according to the search method, and drive and edit usages both go back to
        // the marks list.
        if (c == cmdCancel) {
            _disposeFormEnterLocationDetails();
            if (runContext.nCurLocationUsage == RunContext.LOCATION_SEARCH) {
                if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                    _showFormEnterName();
                } else if (runContext.nCurSearchMethod == RunContext.SEARCH_CATEGORY) {
                    _showListYPCategories();
                }
            } else if (runContext.nCurLocationUsage == RunContext.LOCATION_DRIVEFROMTO) {
                _showListLocationMarks();
            } else if (runContext.nCurLocationUsage == RunContext.LOCATION_EDIT) {
                _showListLocationMarks();
            }
        } else if (c == cmdSubmit) {
            // Each field is passed through MyUtil.toNiceString before being stored. The same
            // conversion is applied to the mark name below.
            String sAddressLine1 = MyUtil.toNiceString(tfieldAddressLine1.getString());
            String sAddressLine2 = MyUtil.toNiceString(tfieldAddressLine2.getString());
            String sCity = MyUtil.toNiceString(tfieldCity.getString());
            String sState = MyUtil.toNiceString(tfieldState.getString());
            String sPostalCode = MyUtil.toNiceString(tfieldPostalCode.getString());
            String sCountry = MyUtil.toNiceString(tfieldCountry.getString());

            // Each usage keeps its own picked location, so a drive address never overwrites the
            // search address. The slot is created on first use and overwritten in place on later
            // submits.
            if (runContext.pickedLocation[runContext.nCurLocationUsage] == null) {
                runContext.pickedLocation[runContext.nCurLocationUsage] = new LocationExt();
            }

            runContext.pickedLocation[runContext.nCurLocationUsage].setAddressLine1(sAddressLine1);
            runContext.pickedLocation[runContext.nCurLocationUsage].setAddressLine2(sAddressLine2);
            runContext.pickedLocation[runContext.nCurLocationUsage].setCity(sCity);
            runContext.pickedLocation[runContext.nCurLocationUsage].setState(sState);
            runContext.pickedLocation[runContext.nCurLocationUsage].setPostalCode(sPostalCode);
            runContext.pickedLocation[runContext.nCurLocationUsage].setCountry(sCountry);

            runContext.pickedLocation[runContext.nCurLocationUsage].getQuality();
            // A location that fails the quality check at CITY_QUALITY is rejected before anything
            // is saved or sent. The alert returns to this form with the input kept.
            if (!runContext.pickedLocation[runContext.nCurLocationUsage].isSufficientQuality(Location.CITY_QUALITY)) {
                Alert alert = new Alert(ERROR,
                    ALERT_BAD_ADDRESS,
                    null,
                    AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                rootDisplay.setCurrent(alert, frmEnterLocationDetails);
                return;
            } 

            // Only index 0 ("Save") stores anything, and only when the mark name is non-empty. An
            // empty name skips saving but the search or drive still proceeds.
            if (cboxSaveOrNot.getSelectedIndex() == 0) {
                // Save the location
                String sLocationMarkName = MyUtil.toNiceString(tfieldLocationMark.getString());
                if ((sLocationMarkName != null) && (!sLocationMarkName.equals(""))) {
                    // Both branches save with the same third argument; they differ only in the
                    // default flag set on the location first. The checkbox starts ticked when the
                    // form is built, so new marks become default unless the user unticks it.
                    if (cboxAsDefault.isSelected(0)) {
                          runContext.pickedLocation[runContext.nCurLocationUsage].setDefault(true);
                          lmManager.saveLocationMark(sLocationMarkName,
                              runContext.pickedLocation[runContext.nCurLocationUsage], true);
                    } else {
                          runContext.pickedLocation[runContext.nCurLocationUsage].setDefault(false);
                          lmManager.saveLocationMark(sLocationMarkName,
                               runContext.pickedLocation[runContext.nCurLocationUsage], true);
                    }
               }
            }
 
            // put up progress bar
            if (runContext.nCurLocationUsage == RunContext.LOCATION_SEARCH) {
                // After validation and optional saving, the usage decides what the address is for:
                // a business search, a driving route or just a stored edit.
                _showFormShowProgress();

                new Thread() {
                    public void run() {
                          // Name searches use sSearchName. Otherwise the category at
                          // nChooseYPCategory in curYPCategory is used, which the category list
                          // set before leading here.
                          if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                              runContext.searchResultsYPBusiness = 
                                LocationHandler.searchYPBusiness(
                                      runContext.sSearchName,
                                      runContext.pickedLocation[runContext.nCurLocationUsage],
                                      sServerURL);
                          } else {
                              runContext.searchResultsYPBusiness = 
                                LocationHandler.searchYPBusiness(
                                      runContext.curYPCategory[runContext.nChooseYPCategory], 
                                      runContext.pickedLocation[runContext.nCurLocationUsage],
                                      sServerURL);
                          }
                          _disposeFormShowProgress();
                          // On no results, the alert returns to this form with its entries intact.
                          // The form is disposed only when there are results to show.
                          if (MyUtil.getArraySize(runContext.searchResultsYPBusiness) <= 0) {
                              Alert alert = new Alert(ERROR,
                                  ALERT_NO_RESULTS,
                                  null,
                                  AlertType.ERROR);
                              alert.setTimeout(Alert.FOREVER);
                              rootDisplay.setCurrent(alert, frmEnterLocationDetails);
                          } else {
                              _disposeFormEnterLocationDetails();
                              _showListResults();
                          }
                    }
                }.start();

            } else if (runContext.nCurLocationUsage == RunContext.LOCATION_DRIVEFROMTO) {
                _showFormShowProgress();

                new Thread() {
                    public void run() {
                      // DRIVEFROM passes the chosen business as the first location and the entered
                      // address as the second; DRIVETO swaps the two. nChosenSearchResult was set
                      // when the user picked a result.
                      if (runContext.nCurDriveDirection == RunContext.DRIVEFROM) {
                          runContext.sDrivingDirections = 
                              LocationHandler.getDrivingDirection(
                                  runContext.searchResultsYPBusiness[runContext.nChosenSearchResult],
                                  runContext.pickedLocation[runContext.nCurLocationUsage],
                                  sServerURL);
                      } else if (runContext.nCurDriveDirection == RunContext.DRIVETO) {
                          runContext.sDrivingDirections = 
                              LocationHandler.getDrivingDirection(
                                  runContext.pickedLocation[runContext.nCurLocationUsage],
                                  runContext.searchResultsYPBusiness[runContext.nChosenSearchResult],
                                  sServerURL);
                      }
                      _disposeFormShowProgress();
                      // A null or empty directions string counts as failure and is reported as a
                      // network problem, returning to this form.
                      if ((runContext.sDrivingDirections == null) ||
                          ("".equals(runContext.sDrivingDirections))) {

                          Alert alert = new Alert(ERROR,
                              ALERT_NETWORK_UNAVAIABLE,
                              null,
                              AlertType.ERROR);
                          alert.setTimeout(Alert.FOREVER);
                          rootDisplay.setCurrent(alert, frmEnterLocationDetails);

                      } else {
                          _disposeFormEnterLocationDetails();
                          _showFormShowDrivingDirection();
                      }
                    }
                }.start();

            } else if (runContext.nCurLocationUsage == RunContext.LOCATION_EDIT) {
                // Edit usage needs no network: the address was already saved above, so the user
                // returns to the marks list, which is rebuilt and shows the change.
                _disposeFormEnterLocationDetails();
                _showListLocationMarks();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Location Marks: 
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleListLocationMarks(Command c) {
        // Cancel goes back the way the user came: name form or categories for searches, results
        // list for driving, main menu for editing.
        if (c == cmdCancel) {
            _disposeListLocationMarks();
            if (runContext.nCurLocationUsage == RunContext.LOCATION_SEARCH) {
                if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                    _showFormEnterName();
                } else if (runContext.nCurSearchMethod == RunContext.SEARCH_CATEGORY) {
                    _showListYPCategories();
                }
            } else if (runContext.nCurLocationUsage == RunContext.LOCATION_DRIVEFROMTO) {
                _showListResults();
            } else if (runContext.nCurLocationUsage == RunContext.LOCATION_EDIT) {
                _showListMainMenu();
            }
        } else if ((c == cmdChoose) || (c == List.SELECT_COMMAND)) {
            // 1. Remember user's current location mark's index
            int nLocationMarkIndex = lstLocationMarks.getSelectedIndex();
            // The index is remembered per usage, so a rebuilt list for the same usage reselects
            // the entry last chosen.
            runContext.nChosenLocationMark[runContext.nCurLocationUsage] = nLocationMarkIndex;

            // Index 0 is the TYPE_LOCATION entry, so this opens the blank-or-prefilled address
            // form instead of using a stored mark.
            if (nLocationMarkIndex == 0) { // enter new location option
                _disposeListLocationMarks();
                _showFormEnterLocationDetails();
                return; 
            } else {                   // choose a location mark
                String sLocationMarkName = lstLocationMarks.getString(nLocationMarkIndex);
                // Undo the default marker added by _showListLocationMarks. For "(*) home (*)"
                // (length 12), substring(4) gives "home (*)" (length 8), and 8 - 3 - 1 = 4 keeps
                // "home".
                if (sLocationMarkName.startsWith(DEFAUTL_INDICATOR + " ")) {
                    sLocationMarkName = sLocationMarkName.substring(DEFAUTL_INDICATOR.length() + 1);
                } 

                if (sLocationMarkName.endsWith(" " + DEFAUTL_INDICATOR)) {
                    sLocationMarkName = sLocationMarkName.substring(0,
                         sLocationMarkName.length() - DEFAUTL_INDICATOR.length() - 1);
                }

                // Kept as the key for the edit form: it is shown as the name there and passed to
                // save and delete.
                runContext.sEditLocationMark = sLocationMarkName;

                // The stored mark replaces whatever was in this usage's slot, so the following
                // search, route or edit works on the saved address.
                runContext.pickedLocation[runContext.nCurLocationUsage] = lmManager.getLocationExtFromLocationMark(sLocationMarkName);
                // put up progress bar
                if (runContext.nCurLocationUsage == RunContext.LOCATION_SEARCH) {
                    _showFormShowProgress();

                    new Thread() {
                        // Same search as after typing an address, but with the location loaded
                        // from the chosen mark.
                        public void run() {
                            if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                                // Search by name
                                runContext.searchResultsYPBusiness = 
                                    LocationHandler.searchYPBusiness(
                                            runContext.sSearchName,
                                            runContext.pickedLocation[runContext.nCurLocationUsage],
                                            sServerURL);
                            } else if (runContext.nCurSearchMethod == RunContext.SEARCH_CATEGORY) {
                                runContext.searchResultsYPBusiness = 
                                    LocationHandler.searchYPBusiness(
                                            runContext.curYPCategory[runContext.nChooseYPCategory], 
                                            runContext.pickedLocation[runContext.nCurLocationUsage],
                                            sServerURL);
                            }
                            _disposeFormShowProgress();
                            if (MyUtil.getArraySize(runContext.searchResultsYPBusiness) <= 0) {
                                Alert alert = new Alert(ERROR,
                                    ALERT_NO_RESULTS,
                                    null,
                                    AlertType.ERROR);
                                alert.setTimeout(Alert.FOREVER);
                                // The marks list is disposed only on success, so on failure the
                                // alert can return to it and the user can pick another mark.
                                rootDisplay.setCurrent(alert, lstLocationMarks);
                            } else {
                                 _disposeListLocationMarks();
                                 _showListResults();
                            }
                        }
                    }.start();
                } else if (runContext.nCurLocationUsage == RunContext.LOCATION_DRIVEFROMTO) {
                    _showFormShowProgress();

                    new Thread() {
                        // Direction handling matches the address-form path: DRIVEFROM puts the
                        // business first, DRIVETO puts it second.
                        public void run() {
                            if (runContext.nCurDriveDirection == RunContext.DRIVEFROM) {
                                runContext.sDrivingDirections = 
                                          LocationHandler.getDrivingDirection(
                                                      runContext.searchResultsYPBusiness[runContext.nChosenSearchResult],
                                                      runContext.pickedLocation[runContext.nCurLocationUsage],
                                                      sServerURL);
                            } else if (runContext.nCurDriveDirection == RunContext.DRIVETO) {
                                runContext.sDrivingDirections = 
                                          LocationHandler.getDrivingDirection(
                                                      runContext.pickedLocation[runContext.nCurLocationUsage],
                                                      runContext.searchResultsYPBusiness[runContext.nChosenSearchResult],
                                                      sServerURL);
                            }

                            _disposeFormShowProgress();

                            if ((runContext.sDrivingDirections == null) ||
                                ("".equals(runContext.sDrivingDirections))) {
                                Alert alert = new Alert(ERROR,
                                    ALERT_NETWORK_UNAVAIABLE,
                                    null,
                                    AlertType.ERROR);
                                alert.setTimeout(Alert.FOREVER);
                                rootDisplay.setCurrent(alert, lstLocationMarks);
                            } else {
                                _disposeListLocationMarks();
                                _showFormShowDrivingDirection();
                            }
                        }
                    }.start();
                } else if (runContext.nCurLocationUsage == RunContext.LOCATION_EDIT) {
                    // The marks list is dropped first, so returning from the edit form rebuilds it
                    // with any saved or deleted mark.
                    _disposeListLocationMarks();
                    _showFormEditLocationDetails();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Search results list
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleListSearchResults(Command c) {
        // ReQuery puts the usage back to search, so the next address or mark is stored in the
        // search slot rather than the drive slot.
        if (c == cmdNewSearch) {
            runContext.nCurLocationUsage = RunContext.LOCATION_SEARCH;
            _disposeListResults();
            if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                _showFormEnterName();
            } else if (runContext.nCurSearchMethod == RunContext.SEARCH_CATEGORY) {
                _showListYPCategories();
            }
        } else if ((c == cmdChoose) || (c == List.SELECT_COMMAND)) {
            // This index is read by the details form, the map thread and both driving-direction
            // paths.
            runContext.nChosenSearchResult = lstSearchResults.getSelectedIndex();
            _disposeListResults();
            _showFormShowLocationDetails();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Location Details
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleFormShowLocationDetails(Command c) {
        if (c == cmdCancel) {
            // The results list was disposed when a result was chosen, so _showListResults rebuilds
            // it from runContext.searchResultsYPBusiness.
            _disposeFormShowLocationDetails();
            _showListResults();
        } else if (c == cmdMenu) {
            _disposeFormShowLocationDetails();
            _showListMenuForLocation();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Location Menu
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleListMenuForLocation(Command c) {
        // The location menu is not disposed when an action is chosen, so returning from the map or
        // directions reuses the existing list.
        if (c == cmdCancel) {
            _disposeListMenuForLocation();
            _showListResults();
        } else if (c == List.SELECT_COMMAND || c == cmdChoose) {
            switch(lstMenuForLocation.getSelectedIndex()) {
                case 0: // Show Map
                    _showFormShowProgress();
                    new Thread() {
                        // getMapImage may return null; _showFormShowLocationMap then shows the
                        // network message instead of an image, so this thread shows no alert.
                        public void run() {
                              mapImage = LocationHandler.getMapImage(
                                           runContext.searchResultsYPBusiness[runContext.nChosenSearchResult],
                                           thisMIDlet);
                              _disposeFormShowProgress();
                              _showFormShowLocationMap();
                        }
                    }.start();
                    break;
                case 1: // Driving Direction From This Loation
                    // Drive usage makes the address form and marks list store into the drive slot
                    // and take their driving-direction branches.
                    runContext.nCurLocationUsage = RunContext.LOCATION_DRIVEFROMTO;
                    runContext.nCurDriveDirection = RunContext.DRIVEFROM;
                    // With no saved marks, the address must be typed; otherwise the marks list is
                    // offered, whose first entry still allows a new address.
                    if (lmManager.getNumberOfLocationMarks() <= 0) {
                        _showFormEnterLocationDetails();
                    } else {
                        _showListLocationMarks();
                    }
                    break;
                case 2: // Driving Direction To This Location
                    runContext.nCurLocationUsage = RunContext.LOCATION_DRIVEFROMTO;
                    runContext.nCurDriveDirection = RunContext.DRIVETO;
                    if (lmManager.getNumberOfLocationMarks() <= 0) {
                        _showFormEnterLocationDetails();
                    } else {
                        _showListLocationMarks();
                    }
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Location Map
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleFormShowLocationMap(Command c) {
        // ReQuery leaves the map for a fresh search. The location menu stays built but is not
        // shown again until a result is chosen and Menu is used.
        if (c == cmdNewSearch) {
            _disposeFormShowLocationMap();
            runContext.nCurLocationUsage = RunContext.LOCATION_SEARCH;
            if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                _showFormEnterName();
            } else if (runContext.nCurSearchMethod == RunContext.SEARCH_CATEGORY) {
                _showListYPCategories();
            }
        } else if (c == cmdCancel) {
            // Cancel goes back to the location menu, which is still built and so shows again
            // unchanged.
            _disposeFormShowLocationMap();
            _showListMenuForLocation();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Driving Direction
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleFormShowDrivingDirection(Command c) {
        if (c == cmdNewSearch) {
            _disposeFormShowDrivingDirection();
            runContext.nCurLocationUsage = RunContext.LOCATION_SEARCH;
            if (runContext.nCurSearchMethod == RunContext.SEARCH_NAME) {
                _showFormEnterName();
            } else if (runContext.nCurSearchMethod == RunContext.SEARCH_CATEGORY) {
                _showListYPCategories();
            }
        } else if (c == cmdCancel) {
            _disposeFormShowDrivingDirection();
            _showListMenuForLocation();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Options Menu
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleListMenuForOption(Command c) {
        if (c == cmdChoose || c == List.SELECT_COMMAND) {
            switch(lstMenuForOption.getSelectedIndex()) {
                case 0: // Reset Locations 
                  // Reloads the marks from the APPPRO_LMS application property. The main menu was
                  // disposed on entry here, so it is rebuilt and its ticker reflects the reloaded
                  // default.
                  lmManager.loadAllFromAppProperties(this, APPPRO_LMS);
                  _disposeListMenuForOption();
                  _showListMainMenu();
                  break;
            }
        } else if (c == cmdCancel) {
              _disposeListMenuForOption();
              _showListMainMenu();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Edit Location Details
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleFormEditLocationDetails(Command c) {
        // A new LocationExt is built from the fields, with no quality check. It is saved under
        // runContext.sEditLocationMark, the name chosen in the marks list.
        if (c == cmdSubmit) {
            String sAddressLine1 = MyUtil.toNiceString(tfieldAddressLine1.getString());
            String sAddressLine2 = MyUtil.toNiceString(tfieldAddressLine2.getString());
            String sCity = MyUtil.toNiceString(tfieldCity.getString());
            String sState = MyUtil.toNiceString(tfieldState.getString());
            String sPostalCode = MyUtil.toNiceString(tfieldPostalCode.getString());
            String sCountry = MyUtil.toNiceString(tfieldCountry.getString());

            int nSaveDeleteOption = cboxSaveOrNotDelete.getSelectedIndex();
            
            // Index 1 ("Do Not Save") skips the store entirely and just returns to the list.
            if ((nSaveDeleteOption == 0) || (nSaveDeleteOption == 2)) { // save or delete
                LocationExt locationExt = new LocationExt();

                locationExt.setAddressLine1(sAddressLine1);
                locationExt.setAddressLine2(sAddressLine2);
                locationExt.setCity(sCity);
                locationExt.setState(sState);
                locationExt.setPostalCode(sPostalCode);
                locationExt.setCountry(sCountry);
                // See if user wants to save this new location mark
                if (nSaveDeleteOption == 0) { // save                           
                    if (cboxAsDefault.isSelected(0)) {
                        locationExt.setDefault(true);
                        lmManager.saveLocationMark(runContext.sEditLocationMark, locationExt, true);
                    } else {
                        locationExt.setDefault(false);
                        lmManager.saveLocationMark(runContext.sEditLocationMark, locationExt, true);
                    }
                } else {
                    // Deletion is keyed by the edited mark's name, with the freshly built location
                    // passed along.
                    lmManager.deleteLocationMark(runContext.sEditLocationMark, locationExt);
                }
            }
            // Every choice ends on the marks list, which was disposed before this form opened and
            // so is rebuilt from the store.
            _disposeFormEditLocationDetails();
            _showListLocationMarks();
        } else if (c == cmdCancel) {
            _disposeFormEditLocationDetails();
            _showListLocationMarks();
        }
    }    

    ////////////////////////////////////////////////////////////////////////////
    //
    //  YP Categories
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _handleListYPCategories(Command c) {
        if (c == cmdChoose || c == List.SELECT_COMMAND) {
              // The list index equals the array index, because _showListYPCategories appends
              // curYPCategory entries in order.
              runContext.nChooseYPCategory = lstYPCategories.getSelectedIndex();

              // getSelectedIndex returns -1 on an empty list, so nothing happens then. A null
              // category entry is ignored too.
              if (runContext.nChooseYPCategory < 0) return;
              if (runContext.curYPCategory[runContext.nChooseYPCategory] == null) return;
              // A leaf category starts a business search around a location. A non-leaf category
              // replaces the list with its subcategories.
              if (runContext.curYPCategory[runContext.nChooseYPCategory].isLeaf()) { // show location marks
                  System.out.println("Category is leaf " +runContext.curYPCategory[runContext.nChooseYPCategory].getFullyQualifiedName());
                    runContext.nCurLocationUsage = RunContext.LOCATION_SEARCH;
                    // No saved marks means an address must be typed. Marks without a default lead
                    // to the marks list. A default lets the search start at once.
                    if (lmManager.getNumberOfLocationMarks() <= 0) {
                        _disposeListYPCategories();
                        _showFormEnterLocationDetails();
                    } else {
                      final Location defaultLocation = lmManager.getDefaultLocation();
                      if (defaultLocation == null) {
                          // The category list is not disposed here, so Cancel on the marks list
                          // shows it again as it was.
                          _showListLocationMarks();
                      } else { // we have a default location here
                        _showFormShowProgress();
                        new Thread() {
                          public void run() {
                            runContext.searchResultsYPBusiness =
                               LocationHandler.searchYPBusiness(
                               runContext.curYPCategory[runContext.nChooseYPCategory],
                               defaultLocation,
                               sServerURL);

                            _disposeFormShowProgress();
                            // On no results, the alert returns to the category list, which is
                            // still built; it is disposed only when results are shown.
                            if (MyUtil.getArraySize(runContext.searchResultsYPBusiness) <= 0) {
                                Alert alert = new Alert(ERROR,
                                    ALERT_NO_RESULTS,
                                    null,
                                    AlertType.ERROR);
                                alert.setTimeout(Alert.FOREVER);
                                rootDisplay.setCurrent(alert, lstYPCategories);
                            } else {
                                _disposeListYPCategories();
                                _showListResults();
                            }
                          }
                        }.start();
                     }
                    }
              } else {
                  _showFormShowProgress();
                  new Thread() {
                      public void run() {
                          YPCategory yc = runContext.curYPCategory[runContext.nChooseYPCategory];

                          // Fetched into tempYPCategory first, so curYPCategory keeps the current
                          // level when the fetch fails.
                          tempYPCategory = LocationHandler.getSubCategories(yc, sServerURL);
                          _disposeFormShowProgress();

                          // Only null counts as failure. An empty array becomes an empty list,
                          // where selection yields -1 and the handler returns.
                          if (tempYPCategory == null) {
                              Alert alert = new Alert(ERROR,
                                              ALERT_NETWORK_UNAVAIABLE,
                                              null,
                                              AlertType.ERROR);
                              alert.setTimeout(Alert.FOREVER);
                              rootDisplay.setCurrent(alert, lstYPCategories);
                          } else {
                              runContext.curYPCategory = null;
                              // After the copy, curYPCategory holds the sub-level, so indices from
                              // the rebuilt list refer to these subcategories. Cancel on that list
                              // goes to the main menu.
                              runContext.curYPCategory = new YPCategory[tempYPCategory.length];
                              System.arraycopy(tempYPCategory, 0,
                                               runContext.curYPCategory, 0,
                                               tempYPCategory.length);
                              _disposeListYPCategories();
                              _showListYPCategories();
                          }
                      }
                  }.start();
              }
        } else if (c == cmdCancel) {
            _disposeListYPCategories();
            _showListMainMenu();
        }
    }        

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Enter Location Details
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showFormEnterLocationDetails() {
       // Built only when the form is null, so handlers dispose it when leaving to get fresh
       // prefill from runContext on the next visit.
       if (frmEnterLocationDetails == null) {
           frmEnterLocationDetails = new Form(ENTER_LOCATION);

           tfieldAddressLine1 = new TextField(ADDRESSLINE1, "",
                                              50, TextField.ANY);
           tfieldAddressLine2 = new TextField(ADDRESSLINE2, "",
                                              50, TextField.ANY);
           tfieldCity = new TextField(CITY, "",
                                              15, TextField.ANY);
           // Maximum sizes are 50, 50, 15, 2, 5 and 10 characters. Prefilled values must fit,
           // because TextField.setString rejects text longer than the maximum with
           // IllegalArgumentException.
           tfieldState = new TextField(STATE, "",
                                              2, TextField.ANY);
           tfieldPostalCode = new TextField(POSTALCODE, "",
                                              5, TextField.ANY);
           tfieldCountry = new TextField(COUNTRY, "",
                                              10, TextField.ANY);
           // The mark name field always starts empty, even when address fields are prefilled.
           tfieldLocationMark = new TextField(LOCATION_NAME, "",
                                              50, TextField.ANY);
           cboxAsDefault = new ChoiceGroup(null, Choice.MULTIPLE, 
               AS_DEFAULT, null);
           cboxAsDefault.setSelectedIndex(0, true);

           cboxSaveOrNot = new ChoiceGroup(SAVE_OPTION, Choice.EXCLUSIVE,
               SAVE_OR_NOT, null);
           cboxSaveOrNot.setSelectedIndex(0, true);

           // Prefill comes from the current usage's slot, so a repeated visit for the same purpose
           // shows the last address entered or loaded from a mark; null parts leave their field
           // empty.
           if (runContext.pickedLocation[runContext.nCurLocationUsage] != null) {
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine1() != null) {
                  tfieldAddressLine1.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine1());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine2() != null) {
                  tfieldAddressLine2.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine2());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getCity() != null) {
                  tfieldCity.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getCity());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getState() != null) {
                  tfieldState.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getState());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getPostalCode() != null) {
                  tfieldPostalCode.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getPostalCode());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getCountry() != null) {
                  tfieldCountry.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getCountry());
              }
          }

          frmEnterLocationDetails.append(tfieldAddressLine1);
          frmEnterLocationDetails.append(tfieldAddressLine2);
          frmEnterLocationDetails.append(tfieldCity);
          frmEnterLocationDetails.append(tfieldState);
          frmEnterLocationDetails.append(tfieldPostalCode);
          frmEnterLocationDetails.append(tfieldCountry);
          frmEnterLocationDetails.append(tfieldLocationMark);
          frmEnterLocationDetails.append(cboxAsDefault);
          frmEnterLocationDetails.append(cboxSaveOrNot);
          frmEnterLocationDetails.addCommand(cmdSubmit);
          frmEnterLocationDetails.addCommand(cmdCancel);
          frmEnterLocationDetails.setCommandListener(this);
       }
       rootDisplay.setCurrent(frmEnterLocationDetails);
    }

    /**
     * Only drops references; the next _showFormEnterLocationDetails builds a new form. The address
     * fields and cboxAsDefault are shared with the edit form, so only one of the two forms can own
     * them at a time.
     */
    final void _disposeFormEnterLocationDetails() {
        tfieldAddressLine1 = null;
        tfieldAddressLine2 = null;
        tfieldCity = null;
        tfieldState = null;
        tfieldPostalCode = null;
        tfieldCountry = null;
        tfieldName = null;
        cboxAsDefault = null;
        cboxSaveOrNot = null;
        cboxSaveOrNotDelete = null;
        frmEnterLocationDetails = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Enter Name
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showFormEnterName() {
        // The default-location checkbox is added only when a default exists. Its label combines
        // the mark name and MyUtil.toTwoLineString of the address, and it starts ticked.
        if (frmEnterName == null) {
            frmEnterName = new Form(SEARCH_BY_NAME);

            Location defaultLocation = lmManager.getDefaultLocation();
            if (defaultLocation != null) {
                String sDefaultMark = lmManager.getDefaultLocationMark();
                String sTempAddress = "Search around default location: " +
                sDefaultMark + ", " + MyUtil.toTwoLineString(defaultLocation);
                String[] asDefault = new String[1];
                asDefault[0] = sTempAddress;

                cboxUseDefault = new ChoiceGroup(null, Choice.MULTIPLE,
                    asDefault, null);
                cboxUseDefault.setSelectedIndex(0, true);
                frmEnterName.append(cboxUseDefault);
            }

            tfieldName = new TextField(ENTER_NAME, "", 50, TextField.ANY);
            // A rebuilt form shows the name from the previous search, so ReQuery only needs an
            // edit of the old text.
            if (runContext.sSearchName != null) {
                tfieldName.setString(runContext.sSearchName);
            }
            frmEnterName.append(tfieldName);
            frmEnterName.addCommand(cmdSearch);
            frmEnterName.addCommand(cmdCancel);
            frmEnterName.setCommandListener(this);
        }
        rootDisplay.setCurrent(frmEnterName);
    }

    /**
     * Nulling cboxUseDefault matters: _handleFormEnterName treats null as "no default offered".
     */
    final void _disposeFormEnterName() {
        tfieldName = null;
        cboxUseDefault = null;
        frmEnterName = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Show Driving Direction
    //
    ////////////////////////////////////////////////////////////////////////////
    final void _showFormShowDrivingDirection() {
        if (frmShowDrivingDirection == null) {
            frmShowDrivingDirection = new Form(DRIVING_DIRECTION);
            // The text is copied in at build time. The form is disposed on leaving, so each visit
            // shows the latest runContext.sDrivingDirections.
            sitemDrivingDirection = new StringItem(null, runContext.sDrivingDirections);

            frmShowDrivingDirection.append(sitemDrivingDirection);
            frmShowDrivingDirection.addCommand(cmdNewSearch);
            frmShowDrivingDirection.addCommand(cmdCancel);
            frmShowDrivingDirection.setCommandListener(this);
        }
        rootDisplay.setCurrent(frmShowDrivingDirection);
    }

    private void _disposeFormShowDrivingDirection() {
        sitemDrivingDirection = null;
        frmShowDrivingDirection = null;
    }        

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Show Location Details
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showFormShowLocationDetails() {
        String sLocationDetails;
        if (frmShowLocationDetails == null) {
            frmShowLocationDetails = new Form(LOCATION_DETAILS);
            // Uses nChosenSearchResult, set by the results list just before this form is shown.
            sLocationDetails = MyUtil.toMultiLineString(runContext.searchResultsYPBusiness[runContext.nChosenSearchResult]);
            sitemLocationDetails = new StringItem(null, sLocationDetails);
            frmShowLocationDetails.append(sitemLocationDetails);
            frmShowLocationDetails.addCommand(cmdMenu);
            frmShowLocationDetails.addCommand(cmdCancel);
            frmShowLocationDetails.setCommandListener(this);
        }
        rootDisplay.setCurrent(frmShowLocationDetails);
    }

    private void _disposeFormShowLocationDetails() {
        sitemLocationDetails = null;
        frmShowLocationDetails = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Show Location Map
    //
    ////////////////////////////////////////////////////////////////////////////
    final void _showFormShowLocationMap() {
        if (frmShowLocationMap == null) {
            frmShowLocationMap = new Form(LOCATION_MAP);
            
            // A null image from the map thread gives a text-only form with the network message, so
            // the user still gets ReQuery and Cancel.
            if (mapImage != null) {
                imgitemMap = new ImageItem(null, mapImage, 
                                          ImageItem.LAYOUT_DEFAULT, "ORACLE");
                frmShowLocationMap.append(imgitemMap);
            } else {
                sitemNoMap = new StringItem(null, ALERT_NETWORK_UNAVAIABLE);
                frmShowLocationMap.append(sitemNoMap);
            }
            frmShowLocationMap.addCommand(cmdNewSearch);
            frmShowLocationMap.addCommand(cmdCancel);
            frmShowLocationMap.setCommandListener(this);
        }
        rootDisplay.setCurrent(frmShowLocationMap);
    }

    /**
     * Dropping the map image and asking the VM to collect with System.gc frees the image memory
     * before the next screen is built.
     */
    private void _disposeFormShowLocationMap() {
        mapImage = null;
        imgitemMap = null;
        sitemNoMap = null;
        frmShowLocationMap = null; 
        System.gc();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Main Menu
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showListMainMenu() {
       if (lstMenuForMain == null) {
           // Images are reloaded on each build because disposal nulls them. An IOException is
           // swallowed, leaving the remaining slots null, and the list shows those entries without
           // icons.
           try {
               MAINMENU_IMAGE[0] = Image.createImage(IMAGE_SEARCH); 
               MAINMENU_IMAGE[1] = Image.createImage(IMAGE_BROWSE);
               MAINMENU_IMAGE[2] = Image.createImage(IMAGE_MAP);
               MAINMENU_IMAGE[3] = Image.createImage(IMAGE_RESET);
           } catch(IOException ioe) {
           }

           String sMainMenuTickerString = APP_TITLE;
           // Get default location for default info
           String sDefaultMark = lmManager.getDefaultLocationMark();
           // The ticker shows the default mark and its address on one line, with newlines replaced
           // by commas. For mark "home" with a two-line address "1 Main St" and "Springfield", it
           // reads "Current Location: (home)-1 Main St,Springfield".
           if (sDefaultMark != null) {
               Location defaultLocation = lmManager.getDefaultLocation();
               String sTempAddress = MyUtil.replace(MyUtil.toMultiLineString(defaultLocation), "\n", ",");
               sMainMenuTickerString = "Current Location: (" + sDefaultMark  + ")-" + sTempAddress;
           }
           lstMenuForMain = new List(null, List.IMPLICIT, MAINMENU_OPTION, MAINMENU_IMAGE);
           Ticker mainmenuTicker = new Ticker(sMainMenuTickerString);
           lstMenuForMain.setTicker(mainmenuTicker);
           lstMenuForMain.addCommand(cmdChoose);
           lstMenuForMain.addCommand(cmdExit);
           lstMenuForMain.setCommandListener(this);
       }
       rootDisplay.setCurrent(lstMenuForMain);
    }
    
    /**
     * Requires lstMenuForMain to be non-null; every caller reaches it from the main menu's handler
     * while that list is built.
     */
    final void _disposeListMainMenu() {
        MAINMENU_IMAGE[0] = null;
        MAINMENU_IMAGE[1] = null;
        MAINMENU_IMAGE[2] = null;
        MAINMENU_IMAGE[3] = null;
        lstMenuForMain.setTicker(null);
        lstMenuForMain = null;
    }    

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Showing Location Marks
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showListLocationMarks() {
       
       String sLocationMark;

       if(lstLocationMarks == null) {
           lstLocationMarks = new List(LOCATION_MARKS, List.IMPLICIT);

           // The new-address entry goes first, before any saved marks, fixing index 0 for
           // _handleListLocationMarks.
           lstLocationMarks.append(TYPE_LOCATION, null);

           Hashtable allLocationExtsHash = lmManager.getAllLocationExts();

           if (allLocationExtsHash != null && allLocationExtsHash.size() > 0) { 
               Enumeration e = allLocationExtsHash.keys();
               // Marks follow the Hashtable's enumeration order, which is not sorted. Default
               // marks are wrapped in the indicator on both sides.
               while (e.hasMoreElements()) {
                   sLocationMark = (String)e.nextElement();
                   LocationExt locationExt = (LocationExt)allLocationExtsHash.get(sLocationMark);

                   if (locationExt.getDefault()) { // default
                       lstLocationMarks.append(DEFAUTL_INDICATOR + " " + sLocationMark + " " +
                                               DEFAUTL_INDICATOR, null);
                   } else {
                       lstLocationMarks.append(sLocationMark, null);
                   }
               }

               // The list has one more entry than there are marks, so valid indices run from 0 to
               // size. With 3 marks, indices 0–3 are reselected and anything else is skipped. With
               // no marks, nothing is reselected.
               if (runContext.nChosenLocationMark[runContext.nCurLocationUsage] < allLocationExtsHash.size() + 1 &&
                runContext.nChosenLocationMark[runContext.nCurLocationUsage] >= 0)
                     lstLocationMarks.setSelectedIndex(
                           runContext.nChosenLocationMark[runContext.nCurLocationUsage], true);
              e = null;
           }

           // The search, drive and edit usages all get Choose, and every usage gets Cancel.
           if ((runContext.nCurLocationUsage == RunContext.LOCATION_SEARCH)
               || (runContext.nCurLocationUsage == RunContext.LOCATION_DRIVEFROMTO)) {
                lstLocationMarks.addCommand(cmdChoose);
           } else if (runContext.nCurLocationUsage == RunContext.LOCATION_EDIT) { 
                lstLocationMarks.addCommand(cmdChoose);
           }
           lstLocationMarks.addCommand(cmdCancel);
           lstLocationMarks.setCommandListener(this);
       }
       rootDisplay.setCurrent(lstLocationMarks);
    }
    
    final void _disposeListLocationMarks() {
        lstLocationMarks = null;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Location Menu
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showListMenuForLocation() {
        if(lstMenuForLocation == null) {
            try {
               // Loaded into the static array on each build because _disposeListMenuForLocation
               // nulls it. IOException is swallowed, and the failed entries show without icons.
               LOCATIONMENU_IMAGE[0] = Image.createImage(IMAGE_MAP);
               LOCATIONMENU_IMAGE[1] = Image.createImage(IMAGE_DRIVEFROM);
               LOCATIONMENU_IMAGE[2] = Image.createImage(IMAGE_DRIVETO);
            } catch(IOException ioe) {}
            lstMenuForLocation = new List(MENU_LOCATION_DETAILS, List.IMPLICIT, LOCATIONMENU_OPTION, LOCATIONMENU_IMAGE);
            lstMenuForLocation.addCommand(cmdChoose);
            lstMenuForLocation.addCommand(cmdCancel);
            lstMenuForLocation.setCommandListener(this);
        }
        rootDisplay.setCurrent(lstMenuForLocation);
    }

    private void _disposeListMenuForLocation() {
        LOCATIONMENU_IMAGE[0] = null;
        LOCATIONMENU_IMAGE[1] = null;
        LOCATIONMENU_IMAGE[2] = null;
        lstMenuForLocation = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Showing Search Results 
    //
    ////////////////////////////////////////////////////////////////////////////
    final void _showListResults() {
        // Requires runContext.searchResultsYPBusiness to be non-null. Callers reach this only
        // after a non-empty search or when returning to a list built from the same results.
        if (lstSearchResults == null) {
            lstSearchResults = new List(SEARCH_RESULT, List.IMPLICIT);
            int totalResults = runContext.searchResultsYPBusiness.length;
            for (int i=0;i<totalResults;i++){
                // One line per business in result order, so the list index equals the array index
                // that nChosenSearchResult stores.
                lstSearchResults.append(MyUtil.toOneLineString(
                  runContext.searchResultsYPBusiness[i]), null);
            }
            lstSearchResults.addCommand(cmdChoose);
            lstSearchResults.addCommand(cmdNewSearch);
            lstSearchResults.setCommandListener(this);
        }
        rootDisplay.setCurrent(lstSearchResults);
    }
    
    private void _disposeListResults() {
        lstSearchResults = null;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Options menu
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showListMenuForOption() {
       if (lstMenuForOption == null) {
            // No images are passed, so entries are text only.
            lstMenuForOption = new List(YP_OPTIONS, List.IMPLICIT, OPTIONMENU_OPTION, null);
            lstMenuForOption.addCommand(cmdChoose);
            lstMenuForOption.addCommand(cmdCancel);
            lstMenuForOption.setCommandListener(this);
       }
       rootDisplay.setCurrent(lstMenuForOption);
    }    

    private void _disposeListMenuForOption() {
        lstMenuForOption = null;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Edit Location Details 
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showFormEditLocationDetails() {
       // The edit form reuses the address fields and cboxAsDefault from the address form, but
       // shows the mark name as fixed text, because saving and deleting are keyed by
       // runContext.sEditLocationMark.
       if (frmEditLocationDetails == null) {
           sitemLocationMark = new StringItem(null, "Name: " +
               runContext.sEditLocationMark);

           frmEditLocationDetails = new Form(EDIT_LOCATION);

           tfieldAddressLine1 = new TextField(ADDRESSLINE1, "",
                                              50, TextField.ANY);
           tfieldAddressLine2 = new TextField(ADDRESSLINE2, "",
                                              50, TextField.ANY);
           tfieldCity = new TextField(CITY, "",
                                              15, TextField.ANY);
           tfieldState = new TextField(STATE, "",
                                              2, TextField.ANY);
           tfieldPostalCode = new TextField(POSTALCODE, "",
                                              5, TextField.ANY);
           tfieldCountry = new TextField(COUNTRY, "",
                                              10, TextField.ANY);
           cboxAsDefault = new ChoiceGroup(null, Choice.MULTIPLE, 
               AS_DEFAULT, null);
           
           cboxSaveOrNotDelete = new ChoiceGroup(SAVE_OPTION, Choice.EXCLUSIVE,
               SAVE_OR_NOT_DELETE, null);
           // Defaults to Save, so submitting without touching the choice overwrites the mark with
           // the edited fields.
           cboxSaveOrNotDelete.setSelectedIndex(0, true);
   
           if (runContext.pickedLocation[runContext.nCurLocationUsage] != null) {
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine1() != null) {
                  tfieldAddressLine1.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine1());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine2() != null) {
                  tfieldAddressLine2.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getAddressLine2());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getCity() != null) {
                  tfieldCity.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getCity());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getState() != null) {
                  tfieldState.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getState());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getPostalCode() != null) {
                  tfieldPostalCode.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getPostalCode());
              }
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getCountry() != null) {
                  tfieldCountry.setString(
                      runContext.pickedLocation[runContext.nCurLocationUsage].getCountry());
              }
              // Unlike the address form, the default checkbox mirrors the stored flag. It stays
              // unticked when the slot is null, since MULTIPLE choices start unselected.
              if (runContext.pickedLocation[runContext.nCurLocationUsage].getDefault()) {
                  cboxAsDefault.setSelectedIndex(0, true);
              } else {
                  cboxAsDefault.setSelectedIndex(0, false);
              }
          }

          frmEditLocationDetails.append(sitemLocationMark);
          frmEditLocationDetails.append(tfieldAddressLine1);
          frmEditLocationDetails.append(tfieldAddressLine2);
          frmEditLocationDetails.append(tfieldCity);
          frmEditLocationDetails.append(tfieldState);
          frmEditLocationDetails.append(tfieldPostalCode);
          frmEditLocationDetails.append(tfieldCountry);
          frmEditLocationDetails.append(cboxAsDefault);
          frmEditLocationDetails.append(cboxSaveOrNotDelete);
          frmEditLocationDetails.addCommand(cmdSubmit);
          frmEditLocationDetails.addCommand(cmdCancel);
          frmEditLocationDetails.setCommandListener(this);
       }
       rootDisplay.setCurrent(frmEditLocationDetails);
    }

    private void _disposeFormEditLocationDetails() {
        tfieldAddressLine1 = null;
        tfieldAddressLine2 = null;
        tfieldCity = null;
        tfieldState = null;
        tfieldPostalCode = null;
        tfieldCountry = null;
        sitemLocationMark = null;
        cboxAsDefault = null;
        cboxSaveOrNotDelete = null;
        frmEditLocationDetails = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Showing YP Categories 
    //
    ////////////////////////////////////////////////////////////////////////////
    final void _showListYPCategories() {
        // Entries are appended in curYPCategory order, so list index i names curYPCategory[i], the
        // mapping _handleListYPCategories relies on.
        if (lstYPCategories == null) {
            lstYPCategories = new List(YPCATEGORIES, List.IMPLICIT);
            int totalYPCategories = MyUtil.getArraySize(runContext.curYPCategory);
            for (int i=0;i<totalYPCategories;i++){
                lstYPCategories.append(runContext.curYPCategory[i].getName(), null);
            }
            lstYPCategories.addCommand(cmdChoose);
            lstYPCategories.addCommand(cmdCancel);
            lstYPCategories.setCommandListener(this);
        }
        rootDisplay.setCurrent(lstYPCategories);
    }
    
    final void _disposeListYPCategories() {
        lstYPCategories = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Show "Please Wait..."
    //
    ////////////////////////////////////////////////////////////////////////////
    private void _showFormShowProgress() {
        // The progress form gets no commands and no listener, so the user cannot leave it. Only
        // the worker thread's next setCurrent replaces it.
        if (frmShowProgress == null) {
            frmShowProgress = new Form(null);
            Ticker ticker = new Ticker(PROCESSING);
            sitemPleaseWait = new StringItem(null, PLEASE_WAIT);
            frmShowProgress.setTicker(ticker);
            frmShowProgress.append(sitemPleaseWait);
        }
        rootDisplay.setCurrent(frmShowProgress);
    }

    /**
     * Requires frmShowProgress to be non-null; each worker calls it once after its network call.
     * The next _showFormShowProgress then builds a fresh form.
     */
    final void _disposeFormShowProgress() {
        frmShowProgress.setTicker(null);
        frmShowProgress = null;
    }
}
