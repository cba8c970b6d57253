/*
 * Pairs a location mark name with a LocationExt and converts the pair to and from bytes for a
 * record store. getBytes writes the mark name, six address strings passed through
 * MyUtil.toFakedString, and the default flag; decode reads them back in that same order. Any
 * change to the field order in one method must be made in the other.
 */
package oracle.wireless.me.midlet.yp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the object that is stored in Record Store. 
 * It uses java.io.DataOutputStream to save the data into byte array;
 * Actual saving is done by the LocationMarkManager
 * 
 */
public class LocationMarkItem
{
   /**
    * Starts as an empty string, so a record can be written even when this item was built with no
    * mark name.
    */
   private String sLocationMark = "";
   private LocationExt locationExt;
   
   public LocationMarkItem()
   {
   }
   
   public LocationMarkItem(String locationMark, LocationExt ext)
   {
      sLocationMark = locationMark;
      locationExt = ext;
   }

   public void decode(byte[] bytes)
   {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      DataInputStream dis = new DataInputStream(bais);
      try
      {
         sLocationMark = dis.readUTF();
         // An existing LocationExt is reused and overwritten in place, so anyone holding it sees
         // the new values; LocationMarkManager copies it after each decode for this reason.
         if (locationExt == null)
            locationExt = new LocationExt();

         // The stored strings were written with MyUtil.toFakedString,
         // convert them back with MyUtil.toRealString
         locationExt.setAddressLine1
            (MyUtil.toRealString(dis.readUTF()));
         locationExt.setAddressLine2
            (MyUtil.toRealString(dis.readUTF()));
         locationExt.setCity
            (MyUtil.toRealString(dis.readUTF()));
         locationExt.setState
            (MyUtil.toRealString(dis.readUTF()));
         locationExt.setPostalCode
            (MyUtil.toRealString(dis.readUTF()));
         locationExt.setCountry
            (MyUtil.toRealString(dis.readUTF()));

         locationExt.setDefault(dis.readBoolean());
         dis.close();
         dis = null;
         bais.close();
         bais = null;
      }
      catch (IOException ioe)
      {
         // On a read failure, such as truncated bytes, the fields read so far keep their new
         // values, the rest keep their old ones, and the streams are left unclosed.
         ioe.printStackTrace();
      }
      
   }
   
   public byte[] getBytes()
   {
      // Without a LocationExt there is nothing to write and null is returned.
      if (locationExt == null)
         return null;
      byte[] bytes = null;
      try 
      {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         dos.writeUTF(sLocationMark);

         // The strings are converted with MyUtil.toFakedString
         // before being saved to record store 
         dos.writeUTF(MyUtil.toFakedString(locationExt.getAddressLine1()));
         dos.writeUTF(MyUtil.toFakedString(locationExt.getAddressLine2()));
         dos.writeUTF(MyUtil.toFakedString(locationExt.getCity()));
         dos.writeUTF(MyUtil.toFakedString(locationExt.getState()));
         dos.writeUTF(MyUtil.toFakedString(locationExt.getPostalCode()));
         dos.writeUTF(MyUtil.toFakedString(locationExt.getCountry()));

         dos.writeBoolean(locationExt.getDefault());
         bytes = baos.toByteArray();
         dos.close();
         dos = null;
         baos.close();
         baos = null;
         
      } 
      catch (IOException ioe) 
      {
         ioe.printStackTrace();
         // A write failure also gives null, so callers must check before using the array's length.
         return null;
      }
      return bytes;
   }
   
   public LocationExt getLocationExt()
   {
      return locationExt;
   }
   
   public String getLocationMark()
   {
      return sLocationMark;
   }
   
}
