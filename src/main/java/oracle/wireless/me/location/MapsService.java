package oracle.wireless.me.location;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import oracle.wireless.me.core.impl.MapViewer;

/**
 * The MapsService class provides methods to interact with the map
 * service. It offers methods to generate a map for a given address.
 * <p>
 */
public class MapsService
{
  /** Retrieves the map for the requested location.
   *
   * @param location For which the service returns the map. The
   *                 location may be a full address or a subset of the
   *                 address.
   *
   * @param settings Map specific settings
   * @param parent   The MIDlet requesting the map
   *
   * @return img The map. If there is no map avaible for this
   *             location, or location or parent is null, null is
   *             returned.
   */
  public static Image getMap(Location     location,
                             MapSettings  settings,
                             MIDlet       parent)
  {
    if (location == null || parent == null)
      return null;
  
    // Carries the same six location fields as Location.buildVector, keyed by short codes instead
    // of by position.
    Hashtable   h = new Hashtable();

    // Null fields become "" because Hashtable rejects null values; without this, put would throw
    // NullPointerException.
    h.put("FL", location.getAddressLine1() == null ?
          "" : location.getAddressLine1());
    h.put("SL", location.getAddressLine2() == null ?
          "" : location.getAddressLine2());
    h.put("CI", location.getCity() == null ?
          "" : location.getCity());
    h.put("ST", location.getState() == null ?
          "" : location.getState());
    h.put("PC", location.getPostalCode() == null ?
          "" : location.getPostalCode());
	h.put("CO", location.getCountry() == null ?
          "" : location.getCountry());

    // The map settings go out under their own names. subdivisionLevel and allowTurning share "SL"
    // with the second address line, and take its place only when that line is empty.
    String[] names = { MapSettings.zoomLevel, MapSettings.width,
                       MapSettings.height, MapSettings.subdivisionLevel };
    for (int i = 0; settings != null && i < names.length; i++)
    {
      String value = settings.getOption(names[i]);
      if (value != null && (h.get(names[i]) == null || "".equals(h.get(names[i]))))
        h.put(names[i], value);
    }

    return MapViewer.grabMap(h, parent);
  }
}
