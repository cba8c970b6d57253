package oracle.wireless.me.midlet.yp;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import oracle.wireless.me.location.DrivingDirectionsService;
import oracle.wireless.me.location.Location;
import oracle.wireless.me.location.MapsService;
import oracle.wireless.me.location.YPBusiness;
import oracle.wireless.me.location.YPCategory;
import oracle.wireless.me.location.YPService;

/**
 * LocationHandler.java
 * Facility class for calling LBS APIs
 */

public class LocationHandler
{
   // This is the maximum number of items returned in business search result
   private static final int NUMBERRETURN = 10;

   /**
    * Each helper builds a fresh service object from serviceurl. Any exception is printed and the
    * method returns null.
    */
   public static String getDrivingDirection(Location fromLoc, Location toLoc, String serviceurl)
   {
      DrivingDirectionsService drive = new DrivingDirectionsService(serviceurl);
      String direction = null;
      try
      {
         direction = drive.getDrivingDirections(fromLoc, toLoc, null).toString();
      }
      catch (Exception e)
      {
         System.out.println("Exception while getting driving direction: " + e);
      }
      finally
      {
         // Only drops the local reference. The service object is not closed here.
         drive = null;
      }
      return direction;
   }

   // Call Oracle LBS to search business based on name
   public static YPBusiness[] searchYPBusiness(String businessName, Location currentLoc, String serviceurl)
   {
      // Create YPService object
      YPService yps = new YPService(serviceurl);

      YPBusiness[] allBusiness = null;
      try
      {
         // Find out NUMBERRETURN Business starting from 0
         allBusiness = yps.searchNearestNName(businessName, currentLoc, 
                                              NUMBERRETURN );
      }
      catch (Exception e)
      {
         System.out.println("Exception while searching business: " + e + ", " + 
                            "YPService is " + yps);
      }
      finally
      {
         yps = null;
      }
      // returning the result in an array
      return allBusiness;
   }

   // Call Oracle LBS to search business based on category 
   public static YPBusiness[] searchYPBusiness(YPCategory ypc, Location currentLoc, String serviceurl)
   {
      YPService yps = new YPService(serviceurl);
      YPBusiness[] allBusiness = null;
      try
      {
         // Find out NUMBERRETURN Business starting from 0
         allBusiness = yps.searchNearestNCategory(ypc, currentLoc, NUMBERRETURN);
      }
      catch (Exception e)
      {
         System.out.println("Exception while searching business: " + e + ", " + 
                            "YPService is " + yps);
      }
      finally
      {
         yps = null;
      }      
      // Returning result in array of YPBusiness
      return allBusiness;
   }
   
   // Get the MapImage Object associated with location
   public static Image getMapImage(Location loc, MIDlet m)
   {
      // Unlike the other helpers, exceptions from getMap are not caught here.
      return MapsService.getMap(loc, null, m);
   }
   
   // Given a YPCategory, return SubCategories
   public static YPCategory[] getSubCategories(YPCategory category, String serviceurl)
   {
      YPService yps = new YPService(serviceurl);
      YPCategory[] subCategories = null;
      try
      {
         subCategories = yps.getSubCategories(category);
      }
      catch (Exception e)
      {
         System.out.println("Exception while getting YPCategory : " + e);
      }
      finally
      {
         yps = null;
      }
      return subCategories;
   }
   
   // Return the root categories of YPCategory
   public static YPCategory[] getRootCategories(String serviceurl)
   {
      // A null category makes YPService query the root "/".
      return getSubCategories(null, serviceurl);
   }
}
