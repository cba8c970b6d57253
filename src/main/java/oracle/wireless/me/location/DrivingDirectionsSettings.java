package oracle.wireless.me.location;

import java.util.Hashtable;

/**
 * The DrivingDirectionSettings class defines driving direction
 * settings such as route optimization, turning overview map on and off,
 * map size etc.
 * <p>
 * Driving direction settings (name) are defined as follows:
 * <pre>
 *   RM   defines if map image of the overview is requested
 *   OPT  defines the optimization
 *   AF   defines if ferries should be avoided
 *   ALAH defines if the use of limited access highways should be avoided
 *   AT   defines if toll ways should be avoided
 *   MMH  defines the maneuver map height
 *   MMW  defines the maneuver map width
 *   MMS  defines the maneuver map scale
 *   MMZ  defines the maneuver map zoom level
 *   OMH  defines the overview map height
 *   OMW  defines the overview map width
 *   OMS  defines the overview map scale
 *   OMZ  defines the overview map zoom level
 * </pre>
 */
public class DrivingDirectionsSettings
{
  // Optional parameters
  public final static String    requestMap = "RM";
  public final static String    optimization = "OPT";
  public final static String    avoidFerry = "AF";
  public final static String    avoidLimitedAccessHwy = "ALAH";
  public final static String    avoidToll = "AT";
  public final static String    maneuverMapHeigh = "MMH";
  public final static String    maneuverMapWidth = "MMW";
  public final static String    maneuverMapScale = "MMS";
  public final static String    maneuverMapZoomLevel = "MMZ";
  public final static String    overviewMapHeigh = "OMH";
  public final static String    overviewMapWidth = "OMW";
  public final static String    overviewMapScale = "OMS";
  public final static String    overviewMapZoomLevel = "OMZ";

  /**
   * The initial capacity matches the thirteen setting names; more entries just grow the table.
   */
  private Hashtable             _opttable = new Hashtable(13);

  /**
   * Retrieves driving directions setting.
   *
   * @param name The name of the driving directions setting.
   *
   * @return value The value of the setting for the given name or null
   * if there is none.
   */
  public String getOption(String name)
  {
    // Hashtable.get throws NullPointerException on a null key, hence the guard.
    if (name == null)
      return null;
    
    return (String)_opttable.get(name);
  }

  /**
   * Sets driving directions settings. I.e. setting for the optimization
   * level and others. Please refer to the class definition for
   * details. Null names or values are ignored.
   *
   * @param name The name of the driving directions setting to set.
   * @param value The value of the driving directions setting to be set.
   */
  public void setOption(String name, String value)
  {
    // Hashtable rejects null keys and values, so nulls are dropped here instead of throwing. Names
    // are not checked against the constants, and a repeated name replaces the earlier value.
    if (name == null || value == null)
      return;

    _opttable.put(name, value);
  }
}
