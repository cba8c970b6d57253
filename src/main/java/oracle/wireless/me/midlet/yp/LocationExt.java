/*
 * Extends Location with a default flag used to mark one saved location as the default.
 */
package oracle.wireless.me.midlet.yp;

import oracle.wireless.me.location.Location;

/**
 *
 * LocationExt.java
 * Add user defined attribute to Location
 */

public class LocationExt extends Location
{
   private boolean isDefault;

   public LocationExt() { }

   public boolean getDefault() { return isDefault; }
   public void setDefault(boolean def) { isDefault = def; }

   /**
    * Builds a plain Location holding the six address fields, so the default flag is dropped.
    */
   public Location toLocation()
   {
      Location toloc = new Location();
      toloc.setAddressLine1(getAddressLine1());
      toloc.setAddressLine2(getAddressLine2());
      toloc.setCity(getCity());
      toloc.setState(getState());
      toloc.setPostalCode(getPostalCode());
      toloc.setCountry(getCountry());
      return toloc;
   }

   /**
    * Copies the six address fields and the default flag, so changes to the copy do not reach the
    * original object.
    */
   public LocationExt copy()
   {
      LocationExt loc = new LocationExt();
      loc.setAddressLine1(getAddressLine1());
      loc.setAddressLine2(getAddressLine2());
      loc.setCity(getCity());
      loc.setState(getState());
      loc.setPostalCode(getPostalCode());
      loc.setCountry(getCountry());
      loc.setDefault(getDefault());
      return loc;
   }
}
