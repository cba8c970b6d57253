package oracle.wireless.me.location;

import java.util.Vector;

/**
 * The Location class defines the location data model supported by
 * the location services. The data model supports US and
 * international locations.<p>
 * It is not required to specify all fields of a location in all
 * queries; a subset of the location fields may be sufficient.
 */
public class Location
{
  /**
   * Distance units (0-2) and time units (3-5) share one sequence; nothing here checks which range
   * a stored unit falls in.
   */
  public final static int METERS = 0;
  public final static int MILES = 1;
  public final static int KILOMETERS = 2;
  public final static int SECONDS = 3;
  public final static int MINUTES = 4;
  public final static int HOURS = 5;

  /**
   * Smaller quality values mean finer granularity. UNKNOWN_QUALITY lies far above the rest, so it
   * fails every sufficiency check.
   */
  public final static int ADDRESS_QUALITY = 1;
  public final static int STREET_QUALITY = 2;
  public final static int INTERSECTION_QUALITY = 3;
  public final static int POSTALCODE_QUALITY = 4;
  public final static int CITY_QUALITY = 5;
  public final static int COUNTY_QUALITY = 6;
  public final static int STATE_QUALITY = 7;
  public final static int COUNTRY_QUALITY = 8;
  public final static int UNKNOWN_QUALITY = 100;

  /**
   * Fields start as empty strings so that getQuality can trim them; the setters store whatever
   * they are given, including null.
   */
  private String _companyname = "";
  private String _addrline1 = "";
  private String _addrline2 = "";
  private String _addrlastline = "";
  private String _block = "";
  private String _city = "";
  private String _state = "";
  private String _county = "";
  private String _postalcode = "";
  private String _postalcodeext = "";
  private String _country = "";
  private String _latitude = "";
  private String _longitude = "";

  public Location() { }

  /** 
   * Retrieves company name from the location.
   *
   * @return the company name
   */
  public String getCompanyName()
  {
    return _companyname;
  }

  /** 
   * Retrieves address line 1 from the location.
   *
   * @return the address line 1
   */
  public String getAddressLine1()
  {
    return _addrline1;
  }

  /** 
   * Retrieves address line 2 from the location.
   *
   * @return the address line 2
   */
  public String getAddressLine2()
  {
    return _addrline2;
  }

  /** 
   * Retrieves fully qualified address from the location.
   *
   * @return the fully qualified address
   */
  public String getAddressLastLine()
  {
    return _addrlastline;
  }

  /** 
   * Retrieves block (e.g. a bounding box) from the location.
   *
   * @return block
   */
  public String getBlock()
  {
    return _block;
  }

  /** 
   * Retrieves city from the location.
   *
   * @return city
   */
  public String getCity()
  {
    return _city;
  }

  /** 
   * Retrieves state from the location.
   *
   * @return state
   */
  public String getState()
  {
    return _state;
  }

  /** 
   * Retrieves county from the location.
   *
   * @return county
   */
  public String getCounty()
  {
    return _county;
  }

  /** 
   * Retrieves postal code from the location.
   *
   * @return postal code
   */
  public String getPostalCode()
  {
    return _postalcode;
  }

  /** 
   * Retrieves postal code extension from the location.
   *
   * @return postal code extension
   */
  public String getPostalCodeExt()
  {
    return _postalcodeext;
  }

  /** 
   * Retrieves country from the location.
   *
   * @return country
   */
  public String getCountry()
  {
    return _country;
  }

  /** 
   * Retrieves latitude from the location.
   *
   * @return latitude
   */
  public String getLatitude()
  {
    return _latitude;
  }

  /** 
   * Retrieves longitude from the location.
   *
   * @return longitude
   */
  public String getLongitude()
  {
    return _longitude;
  }

  /** 
   * Sets company name for the location.
   *
   * @param companyName
   */
  public void setCompanyName(String companyName)
  {
    _companyname = companyName;
  }

  /** 
   * Sets address line 1 for the location.
   *
   * @param addressLine1
   */
  public void setAddressLine1(String addressLine1)
  {
    _addrline1 = addressLine1;
  }

  /** 
   * Sets address line 2 for the location.
   *
   * @param addressLine2
   */
  public void setAddressLine2(String addressLine2)
  {
    _addrline2 = addressLine2;
  }

  /** 
   * Sets address line last for the location.
   *
   * @param addressLastLine
   */
  public void setAddressLastLine(String addressLastLine)
  {
    _addrlastline = addressLastLine;
  }

  /** 
   * Sets block for the location.
   *
   * @param block
   */
  public void setBlock(String block)
  {
    _block = block;
  }

  /** 
   * Sets city for the location. City must be chosen sufficient for
   * each query type. E.g. called locations need at least postal
   * code or city specified to run a driving directions query.
   *
   * @param city
   */
  public void setCity(String city)
  {
    _city = city;
  }

  /** 
   * Sets state for the location. State must be chosen sufficient for
   * each query type. For example, called location needs at least
   * postal code or city specified to run a driving directions query.
   *
   * @param state to be used/sufficient for location based queries
   */
  public void setState(String state)
  {
    _state = state;
  }

  /** 
   * Sets county for the location
   *
   * @param county
   */
  public void setCounty(String county)
  {
    _county = county;
  }

  /** 
   * Sets postal code for the location. Postal code must be chosen
   * sufficient for each query type. For example, called location
   * needs at least postal code or city specified to run a driving
   * directions query.
   *
   * @param postalCode
   */
  public void setPostalCode(String postalCode)
  {
    _postalcode = postalCode;
  }

  /** 
   * Sets postal code extension for the location. Postal code
   * extension is usually used in conjunction with postal code as it
   * allows for more accurate detail for postal code location.
   *
   * @param postalCodeExt
   */
  public void setPostalCodeExt(String postalCodeExt)
  {
    _postalcodeext = postalCodeExt;
  }

  /** 
   * Sets country for the location.
   *
   * @param country
   */
  public void setCountry(String country)
  {
    _country = country;
  }

  /** 
   * Sets latitude for the location.
   *
   * @param latitude
   */
  public void setLatitude(String latitude)
  {
    _latitude = latitude;
  }

  /** 
   * Sets longitude for the location.
   *
   * @param longitude
   */
  public void setLongitude(String longitude)
  {
    _longitude = longitude;
  }

  /**
   * Computes quality for the location. Depending on the set of
   * location fields another quality is returned. Quality levels are
   * defined by the *_QUALITY constants of this class. The order of
   * precedence for this quality computation is the following (with
   * highest precedence first):<br>
   * PostalCode > City > State<br>
   * If none of these is set, UNKNOWN_QUALITY is returned.
   * Quality of this location is also called "granularity".
   *
   * @return Location quality
   *
   */
  public int getQuality()
  {
    // Whitespace-only values count as unset. Only postal code, city and state take part, and these
    // three must be non-null; address lines, country and coordinates never raise the quality.
    if (getPostalCode().trim().length() > 0)
      return POSTALCODE_QUALITY;

    if (getCity().trim().length() > 0)
      return CITY_QUALITY;

    if (getState().trim().length() > 0)
      return STATE_QUALITY;

    return UNKNOWN_QUALITY;
  }

  /**
   * Checks if the location has sufficient location quality defined
   * with the parameter.  Location quality is defined by the
   * *_QUALITY constants of this class.
   *
   * @param quality that determines if the location has sufficient
   * location quality defined
   *
   * @return true if the location is sufficient
   */
  public boolean isSufficientQuality(int quality)
  {
    // A location is sufficient at the given quality or finer: a postal-code location (4) and a
    // city-only location (5) pass for CITY_QUALITY (5), a state-only location (7) does not.
    return getQuality() <= quality;
  }
  
  /**
   * Appends the address fields of the location to the given Vector.
   * This Vector is used as request parameters to send the location
   * off to the service.
   *
   * @param v the Vector to append to
   * @return the given Vector
   */
  public Vector buildVector(Vector v)
  {
    // Six fields go out in fixed order: address line 1, line 2, city, state, postal code, country.
    // Null becomes "" so the number of positions never changes. Company name, block, county,
    // postal code extension and coordinates are not sent.
    v.addElement(_addrline1 == null ? "" : _addrline1);
    v.addElement(_addrline2 == null ? "" : _addrline2);
    v.addElement(_city == null ? "" : _city);
    v.addElement(_state == null ? "" : _state);
    v.addElement(_postalcode == null ? "" : _postalcode);
    v.addElement(_country == null ? "" : _country);

    return v;
  }
}
