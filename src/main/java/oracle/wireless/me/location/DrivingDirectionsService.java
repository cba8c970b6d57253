package oracle.wireless.me.location;

import java.util.Enumeration;
import java.util.Vector;

import oracle.wireless.me.core.Connection;
import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;
import oracle.wireless.me.core.ServiceException;

/**
 * The DrivingDirectionsService class provides methods to interact
 * with the driving directions service. It offers
 * methods to generate driving directions given a start and end
 * location.<p>
 * <pre>
 *   Sample Code
 *   =======================================================
 *   DrivingDirectionsResults    results = null;
 *   DrivingDirectionsService    directions = null;
 *   Location                    src, dest;
 *
 *   src = new Location();
 *   src.setState("California");
 *   src.setCity("Redwood Shores");
 *
 *   dest = new Location();
 *   dest.setState("California");
 *   dest.setCity("Burlingame");
 *
 *   try
 *   {
 *     // Create the driving directions service.  Needs to know the
 *     // server URL.
 *     directions = new DrivingDirectionsService(DRIVING_DIRECTIONS_SERVER);
 *     results = directions.getDrivingDirections(src, dest, null);
 *  } catch (Exception ex) {
 *     ex.printStackTrace();
 *   }
 *   
 *   System.out.println(results);
 * </pre>
 * <p>
 * The DrivingDirectionsResults class provides all getters to extract
 * data from the results.
 *
 * @see DrivingDirectionsResults
 * @see LBSException */
public class DrivingDirectionsService
{
  private Connection _conn;
  private Service    _ddservice;
  /**
   * Response layout: index 0 holds the total distance and index 1 the maneuver count as a decimal
   * string. Each maneuver follows as a narrative and distance pair, starting at index 2.
   */
  private int        _HEADER_SIZE = 2;
  private int        _TOTALDISTANCE_IDX = 0;
  private int        _MANEUVERSIZE_IDX = 1;

  public DrivingDirectionsService(String url)
  {
    _conn = new Connection(url);
    _ddservice = _conn.createService("ddservice");
  }

  /** Retrieves the driving directions results between a source and
   * destination. Source and destination locations should have at the
   * minimum a city or a postal code defined.
   *
   * @param src Source location
   * @param dest Destination location
   * @param settings Driving Directions specific settings
   *
   * @return results Driving directions results, or null if the request
   * fails or the response cannot be unpacked
   * @exception LBSException service exception
   */
  public DrivingDirectionsResults getDrivingDirections(Location               src,
                                                       Location               dest,
                                                       DrivingDirectionsSettings settings)
    throws LBSException
  {
    // Either location being null returns null without contacting the service.
    if (src == null || dest == null)
      return null;

    // Each location appends six fields, source first, so the request carries twelve positional
    // strings.
    Vector args = src.buildVector(new Vector());
    args = dest.buildVector(args);

    try
    {
      Response          r = _ddservice.invoke("getdirections", args);

      // A nonzero return code marks an error table; callers get null, not an exception.
      if (r.getReturnCode() != 0)
      {
        // Error response
        return null;
      }

      Vector values = new Vector();
      for (Enumeration e = r.getEnumeration(); e.hasMoreElements(); )
        values.addElement(e.nextElement());

      // Consistency check on the number of result fields!!
      if (values.size() < _HEADER_SIZE)
        return null;
      
      // Extract
      String      totaldistance = (String)values.elementAt(_TOTALDISTANCE_IDX);
      int         distanceunit = Location.MILES;
      String      totaltime = "";
      int         timeunit = Location.MINUTES;
      // For a count of "2", the maneuvers are read from indices 2-3 and 4-5. A non-numeric count
      // throws NumberFormatException, which is turned into null below.
      int         numberofmaneuvers = Integer.parseInt((String)values.elementAt(_MANEUVERSIZE_IDX));
      int         numberofmaneuvermaps = 0;
                  
      Maneuver[]  maneuvers = new Maneuver[numberofmaneuvers];

      for (int i = 0; i < numberofmaneuvers; i++)
      {
        // Narrative comes before distance in each pair, while the Maneuver constructor takes
        // distance first.
        String  narrative = (String)values.elementAt(_HEADER_SIZE + 2*i);
        String  distance = (String)values.elementAt(_HEADER_SIZE + 2*i+1);

        maneuvers[i] = new Maneuver(distance, narrative, null);
      }

      String[]  overviewmapurl = new String[numberofmaneuvermaps];

      for (int i = 0; i < numberofmaneuvermaps; i++)
        overviewmapurl[i] = (String)values.elementAt(_HEADER_SIZE + 3*numberofmaneuvers + i);

      return new DrivingDirectionsResults(totaldistance,
                                          distanceunit,
                                          totaltime,
                                          timeunit,
                                          maneuvers,
                                          overviewmapurl); 
    } catch (ServiceException svcex)
    {
      // A ServiceException also yields null, so callers see the same result as for an error
      // response.
      return null;
    } catch (NumberFormatException numbex)
    {
      // Problems to unpack the content of the response!
      return null;
    }
  }

  /**
   * Closes the driving directions service and its underlying connection.
   */
  public void close()
  {
    // The service is closed before its connection.
    if (_ddservice != null)
      _ddservice.close();
    
    if (_conn != null)
      _conn.close();
  }
}
