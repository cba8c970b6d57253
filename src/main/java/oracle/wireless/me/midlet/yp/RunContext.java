package oracle.wireless.me.midlet.yp;

import oracle.wireless.me.location.YPBusiness;
import oracle.wireless.me.location.YPCategory;

/**
 * Mutable state shared by the screens of one run.
 */
public class RunContext {

    // loction's usage
    public static final int LOCATION_SEARCH = 0;
    public static final int LOCATION_DRIVEFROMTO = 1;
    public static final int LOCATION_EDIT = 2;

    // for LOCATION_DRIVEFROMTO
    public static final int DRIVEFROM = 1;
    public static final int DRIVETO = 2;

    // for search locations
    public static final int SEARCH_NAME = 1;
    public static final int SEARCH_CATEGORY = 2;

    // search by name
    public String sSearchName = "nissan";       // default val
    /**
     * Constant groups reuse values; SEARCH_NAME, DRIVEFROM and LOCATION_DRIVEFROMTO are all 1.
     * Compare each field only with its own group.
     */
    public int nCurSearchMethod = SEARCH_NAME;
    public YPBusiness[] searchResultsYPBusiness;
    public int nChosenSearchResult = -1;

    // drive from to
    public int nCurDriveDirection = DRIVEFROM;
    public String sDrivingDirections;

    // location needed by cur run context
    public int nCurLocationUsage = LOCATION_SEARCH;

    // picked locations
    public LocationExt[] pickedLocation = new LocationExt[3];
    public int[] nChosenLocationMark = new int[3];
    public String sEditLocationMark;

    // choose from main categories
    public YPCategory[] curYPCategory;
    public int nChooseYPCategory = -1;


}
