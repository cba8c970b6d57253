/*
 * Wraps the remote "ypservice" operations reached through one Connection opened by the
 * constructor. Each public query puts its arguments into a Vector in a fixed order, invokes a
 * named operation, and when the return code is 0 turns the flat response into YPCategory or
 * YPBusiness arrays through the two private helpers. A non-zero code, a ServiceException or an
 * unusable response gives null, so a caller cannot tell a failure from an empty result. close
 * releases the service and then the connection.
 */
package oracle.wireless.me.location;

import java.util.Enumeration;
import java.util.Vector;

import oracle.wireless.me.core.Connection;
import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;
import oracle.wireless.me.core.ServiceException;

public class YPService
{
   private Connection     _conn;
   private Service        _ypservice;
   /**
    * Count of leading response elements that are not category names; only the flag string comes
    * before the names.
    */
   private int            _HEADER_SIZE = 1;
   /**
    * Position of the header string whose characters, one per returned category, mark leaf
    * categories with 'T'.
    */
   private int            _ISLEAFSTR_IDX = 0;
   public YPService(String serviceUrl)
   {
      _conn = new Connection(serviceUrl);
      _ypservice = _conn.createService("ypservice");
   }

   public YPCategory[] getSubCategories(YPCategory parentCategory) throws LBSException
   {
      // "/" is sent as the parent path when no category is given, which is how
      // LocationHandler.getRootCategories asks for the top level by passing null.
      String parentCategoryName = "/";
      if(parentCategory != null)
      {
         parentCategoryName =  parentCategory.getFullyQualifiedName();
      }
      Vector args = new Vector();
      args.addElement ( parentCategoryName );
      try
      {
         Response resp = _ypservice.invoke("getsubcategories", args);
         // A non-zero return code is reported as null, the same value used for exceptions and
         // empty responses.
         if(resp.getReturnCode() != 0)
            return null;
         return _getCategoriesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      catch(NumberFormatException nfe)
      {
      }
      return null;
   }

   public YPCategory[] searchCategories(String citystate) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(citystate);
      try
      {
         Response resp = _ypservice.invoke("searchcategories", args);
         if(resp.getReturnCode() == 0)
            return _getCategoriesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }

   /**
    * The service reads arguments by position: the name, then whatever location.buildVector adds to
    * args, then the radius boxed as an Integer; location must not be null because buildVector is
    * called on it.
    */
   public YPBusiness[] searchNameInRadius(String name, Location location, int radius) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(name);
      location.buildVector(args);
      args.addElement(new Integer(radius));
      try
      {
         Response resp = _ypservice.invoke("searchnameinradius", args);
         if(resp.getReturnCode() == 0)
            return _getBusinessesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }

   /**
    * category must not be null because its fully qualified name is sent as the first argument.
    */
   public YPBusiness[] searchCategoryInRadius(YPCategory category, Location location, int radius) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(category.getFullyQualifiedName());
      location.buildVector(args);
      args.addElement(new Integer(radius));
      try
      {
         Response resp = _ypservice.invoke("searchcategoryinradius", args);
         if(resp.getReturnCode() == 0)
            return _getBusinessesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }

   /**
    * Argument order here is category path, name, location fields, radius, with the category ahead
    * of the name.
    */
   public YPBusiness[] searchNameCategoryInRadius(YPCategory category, String name, Location location, int radius) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(category.getFullyQualifiedName());
      args.addElement(name);
      location.buildVector(args);
      args.addElement(new Integer(radius));
      try
      {
         Response resp = _ypservice.invoke("searchnamecategoryinradius", args);
         if(resp.getReturnCode() == 0)
            return _getBusinessesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }

   /**
    * n is the number of nearest matches requested; LocationHandler passes 10.
    */
   public YPBusiness[] searchNearestNName(String name, Location location, int n) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(name);
      location.buildVector(args);
      args.addElement(new Integer(n));
      try
      {
         Response resp = _ypservice.invoke("searchnearestnname", args);
         if(resp.getReturnCode() == 0)
            return _getBusinessesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }

   public YPBusiness[] searchNearestNCategory(YPCategory category, Location location, int n) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(category.getFullyQualifiedName());
      location.buildVector(args);
      args.addElement(new Integer(n));
      try
      {
         Response resp = _ypservice.invoke("searchnearestncategory", args);
         if(resp.getReturnCode() == 0)
            return _getBusinessesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }

   public YPBusiness[] searchNearestNNameCategory(YPCategory category, String name, Location location, int n) throws LBSException
   {
      Vector args = new Vector();
      args.addElement(category.getFullyQualifiedName());
      args.addElement(name);
      location.buildVector(args);
      args.addElement(new Integer(n));
      try
      {
         Response resp = _ypservice.invoke("searchnearestnnamecategory", args);
         if(resp.getReturnCode() == 0)
            return _getBusinessesFromResponse(resp);
      }
      catch(ServiceException se)
      {
      }
      return null;
   }
   /**
    * Each handle is checked for null, and the service is closed before the connection it was
    * created from.
    */
   public void close()
   {
      if(_ypservice != null)
         _ypservice.close();
      if(_conn != null)
         _conn.close();
   }
   
   // Private Helpers
   private YPCategory[] _getCategoriesFromResponse(Response resp)
   {
      // Expects the flag string first and the category names after it. For example, elements "TF",
      // "/a", "/b" give two categories: "/a" is a leaf because the first flag is 'T', and "/b" is
      // not because its flag is 'F'.
      Vector v = new Vector();
      Enumeration enumer =  resp.getEnumeration();
      while(enumer.hasMoreElements())
      {
         v.addElement(enumer.nextElement());
      }
      // A response with only the header, or with nothing, has no categories and gives null.
      if(v.size() <= _HEADER_SIZE)
         return null;
      String isLeafStr = (String)v.elementAt(_ISLEAFSTR_IDX);
      if(isLeafStr == null)
         return null;
      // A flag string shorter than the number of names gives null instead of letting charAt below
      // go out of range; a longer one is accepted and its extra flags are ignored.
      if(isLeafStr.length() < v.size() - _HEADER_SIZE)
         return null;

      YPCategory[] ypc = new YPCategory[v.size() - _HEADER_SIZE];
      for(int i=_HEADER_SIZE; i<v.size(); i++)
      {
         ypc[i-_HEADER_SIZE] = new YPCategory((String)v.elementAt(i), (isLeafStr.charAt(i-_HEADER_SIZE) == 'T')? true: false);
      }
      return ypc;
   }

   private YPBusiness[] _getBusinessesFromResponse(Response resp)
   {
      Vector v = new Vector();
      Enumeration enumer =  resp.getEnumeration();
      String companyname, addr1, city, state, zip, country, phone, distance;
      YPBusiness ypb[];
      while(enumer.hasMoreElements())
      {
         v.addElement(enumer.nextElement());
      }
      // Businesses arrive as flat runs of 8 strings: name, address line 1, city, state, postal
      // code, country, phone, distance. The size/8 division drops any trailing partial run, so 17
      // elements give 2 businesses.
      if(v.size() < 8)
         return null;
      ypb = new YPBusiness[v.size()/8];
      for(int j=0; j<ypb.length; j++)
      {
         companyname = (String)v.elementAt(j*8);
         addr1 = (String)v.elementAt(j*8+1);
         city = (String)v.elementAt(j*8+2);
         state = (String)v.elementAt(j*8+3);
         zip = (String)v.elementAt(j*8+4);
         country = (String)v.elementAt(j*8+5);
         phone = (String)v.elementAt(j*8+6);
         distance = (String)v.elementAt(j*8+7);
         // The distance string is always tagged with Location.MILES, and an empty string is passed
         // as the last constructor argument; the remaining fields are set through setters.
         ypb[j] = new YPBusiness(distance, Location.MILES, phone, "");
         ypb[j].setCompanyName(companyname);
         ypb[j].setAddressLine1(addr1);
         ypb[j].setCity(city);
         ypb[j].setState(state);
         ypb[j].setPostalCode(zip);
         ypb[j].setCountry(country);
      }
      return ypb;
   }
}
