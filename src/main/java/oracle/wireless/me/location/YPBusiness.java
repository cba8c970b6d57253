package oracle.wireless.me.location;

/**
 * The YPBusiness class extends the Location class with
 * further information such as phone number and distance from the
 * location where the search originated (if applicable).
 */
public class YPBusiness extends Location
{
  /**
   * The no-argument constructor leaves distance, phone and description null and the unit at MILES;
   * location fields keep Location's empty-string defaults.
   */
  private String	_distance = null;
  private int		_distanceunit = Location.MILES;
  private String	_phone = null;
  private String	_description = null;

  public YPBusiness() { }

  /**
   * distanceUnit is stored unchecked and is expected to be one of Location's unit constants.
   */
  public YPBusiness(String	distance,
                    int         distanceUnit,
                    String	phone,
                    String	description)
  {
    _distance = distance;
    _distanceunit = distanceUnit;
    _phone = phone;
    _description = description;
  }

  /** Retrieves distance between the origin and POI.
   *
   * @return distance the distance between the origin and POI in
   * the distance unit
   */
  public String getDistance()
  {
    return _distance;
  }

  /** Retrieves distance unit between the origin and POI.
   *
   * @return distanceUnit the distance unit, one of the unit constants
   * of Location
   * 
   * @see Location
   */
  public int getDistanceUnit()
  {
    return _distanceunit;
  }

  /**
   * Retrieves phone number for the Business
   *
   * @return the phone number.  Returns null if there is none.
   */
  public String getPhone()
  {
    return _phone;
  }

  /**
   * Retrieves business description
   *
   * @return business description
   */
  public String getDescription()
  {
    return _description;
  }
}
