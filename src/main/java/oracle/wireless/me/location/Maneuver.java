package oracle.wireless.me.location;

/**
 * Maneuver class defines a single maneuver on the road.
 *
 * @see DrivingDirectionsResults
 * @see DrivingDirectionsService
 * @see DrivingDirectionsSettings
 *
 */
public class Maneuver
{
  private String _distance = null;
  private String _narrative = null;
  private String _mapurl = null;

  /**
   * Argument order is distance, narrative, URL. DrivingDirectionsService passes null for the URL,
   * so getManeuverMapURL returns null for its maneuvers.
   */
  public Maneuver(String distance,
                  String narrative,
                  String maneuverMapURL)
  {
    _distance = distance;
    _narrative = narrative;
    _mapurl = maneuverMapURL;
  }

  /**
   * Returns the distance for the maneuver
   *
   * @return the distance in distance unit of results
   *
   * @see DrivingDirectionsResults#getDistanceUnit()
   */
  public String getDistance()
  {
    return _distance;
  }

  /**
   * Returns the narrative for the maneuver
   *
   * @return the narrative
   */
  public String getNarrative()
  {
    return _narrative;
  }

  /**
   * Returns the URL to maneuver map, if there is one.
   *
   * @return the maneuver URL
   */
  public String getManeuverMapURL()
  {
    return _mapurl;
  }
}
