package oracle.wireless.me.location;

/**
 * The DrivingDirectionsResults class defines the set of getters to
 * extract results from the Driving Directions service response:
 * <p>
 * See DrivingDirectionsService.getDrivingDirections and
 * DrivingDirectionsSettings for more details.
 */
public class DrivingDirectionsResults
{
  private String        _totaldistance = null;
  private int           _distanceunit = Location.MILES;
  private String        _totaltime = null;
  private int           _timeunit = Location.MINUTES;
  private Maneuver[]    _maneuvers = null;
  private String[]      _overviewmapurl = null;

  /**
   * Arrays are stored as passed, and the getters return those same arrays, so changes made by the
   * caller or by a receiver are shared.
   */
  public DrivingDirectionsResults(String totalDistance,
                                  int distanceUnit,
                                  String totalTime,
                                  int timeUnit,
                                  Maneuver[] maneuvers,
                                  String[] overviewMapUrl)
  {
    _totaldistance = totalDistance;
    _distanceunit = distanceUnit;
    _totaltime = totalTime;
    _timeunit = timeUnit;
    _maneuvers = maneuvers;
    _overviewmapurl = overviewMapUrl;
  }

  /**
   * Retrieves total distance between source and destination.
   *
   * @return the total distance between source and destination
   */
  public String getTotalDistance()
  {
    return _totaldistance;
  }

  /**
   * Retrieves total distance unit, one of the unit constants of
   * Location.
   *
   * @return the total distance unit
   */
  public int getDistanceUnit()
  {
    return _distanceunit;
  }

  /**
   * Retrieves total time between source and destination.
   *
   * @return the total time between source and destination
   */
  public String getTotalTime()
  {
    return _totaltime;
  }

  /**
   * Retrieves total time unit, one of the unit constants of
   * Location.
   *
   * @return the total time unit
   */
  public int getTimeUnit()
  {
    return _timeunit;
  }

  /**
   * Retrieves list of maneuvers.
   *
   * @return the list of maneuvers
   * @see Maneuver
   */
  public Maneuver[] getManeuvers()
  {
    return _maneuvers;
  }

  /**
   * Retrieves overview map URL array. Each URL represents one static
   * map or one portion (tile) of the full map image which is used for
   * a tiled map.
   *
   * @return overview map URL or array of URLs
   */
  public String[] getOverviewMapURL()
  {
    return _overviewmapurl;
  }

  /**
   * Maneuvers are numbered from 1. A null total distance prints as an empty string, and a null
   * maneuver array lists no steps.
   */
  public String toString()
  {
    String header = "Total distance: " +
      (_totaldistance == null ? "" : _totaldistance) +
      (_distanceunit == Location.KILOMETERS ? " kilometers\n" :
       _distanceunit == Location.METERS ? " meters\n" : " miles\n");

    for (int i = 0; _maneuvers != null && i < _maneuvers.length; i++)
      header = header + (i+1) + ")" + _maneuvers[i].getNarrative() + "\n";

    return header;
  }
}
