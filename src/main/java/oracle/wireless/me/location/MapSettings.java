package oracle.wireless.me.location;

import java.util.Hashtable;

/**
 * The MapSettings class defines map settings such as map size,
 * zoomLevel, subdivision and turning.
 * <p>
 * Map settings (name) are defined as follows:
 * <pre>
 *   ZL   defines the zoom level
 *   W    defines the map's pixel width
 *   H    defines the map's pixel height 
 *   SL   defines the subdivision level (allowTurning uses the same name)
 * </pre>
 */
public class MapSettings
{
  public final static String    zoomLevel = "ZL";
  public final static String    width = "W";
  public final static String    height = "H";
  public final static String    subdivisionLevel = "SL";
  /**
   * Shares "SL" with subdivisionLevel, so setting either one overwrites the other in the table.
   */
  public final static String    allowTurning = "SL";

  /**
   * Sized for the few setting names; the Hashtable grows past that if needed. Nulls are guarded
   * below because Hashtable rejects them.
   */
  private Hashtable             _opttable = new Hashtable(6);

  /**
   * Retrieves map setting.
   *
   * @param name The name of the map setting.
   *
   * @return value The value of the setting for the given name or null
   * if there is none.
   */
  public String getOption(String name)
  {
    if (name == null)
      return null;
    
    return (String)_opttable.get(name);
  }

  /**
   * Sets map settings. Please refer to the class definition for
   * details. Null names or values are ignored.
   *
   * @param name The name of the map setting to set.
   * @param value The value of the map setting to be set.
   */
  public void setOption(String name, String value)
  {
    if (name == null || value == null)
      return;

    _opttable.put(name, value);
  }
}
