/*
 * Keeps named location marks in an MIDP RecordStore and mirrors them in a Hashtable from mark name
 * to LocationExt. The constructor opens the store, creating it if absent, and fills the table;
 * each successful save and delete, and each purge, reloads the whole table from the store. Records
 * are found by decoding every record and comparing mark names, so each lookup scans the full
 * store. A save with forceDefaultIfTrue and a default-flagged item clears the flag on every other
 * record. loadAllFromAppProperties rebuilds the store from MIDlet application properties.
 */
package oracle.wireless.me.midlet.yp;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import oracle.wireless.me.location.Location;

public class LocationMarkManager
{
   /**
    * Name of the record store, used both to open it and to delete it in purgeDB.
    */
   protected String sDBName;
   /**
    * Stays null when opening fails; methods that guard against null return early, and in the
    * others the resulting exception is caught.
    */
   protected RecordStore rs;
   
   // when the DB is in memory, we store them in a hashtable
   private Hashtable htLocationExts;
   
   /**
    * The store must be opened before loading, since loadAllFromDB returns at once when rs is null
    * and the table then stays null.
    */
   public LocationMarkManager(String locdb)
   {
      this.sDBName = locdb;
      // create the object
      openDB();
      loadAllFromDB();
   }

   public void openDB()
   {
      try
      {
         // Passing true creates the store when it does not exist yet.
         rs = RecordStore.openRecordStore(sDBName, true);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Closes, deletes and reopens the store under the same name, then reloads the now-empty table;
    * the store has to be closed before it can be deleted. A failure in one step is logged and the
    * next step still runs.
    */
   public void purgeDB()
   {
      if(rs == null)
         return;
      
      // close and clear DB
      try
      {
         rs.closeRecordStore() ;
      }
      catch(Exception e)
      {
         System.out.println("Exception while closing record store: " + e);
      }
      
      try
      {
         RecordStore.deleteRecordStore(sDBName);
      }
      catch(Exception e)
      {
         System.out.println("Exception while deleting record store: " + e);
      }
      
      //recreate DB
      try
      {
         rs = RecordStore.openRecordStore(sDBName, true);
      }
      catch(Exception e)
      {
         System.out.println("Exception while creating record store: " + e);
      }
      
      // load from DB
      loadAllFromDB();
   }
   
   
   public void closeDB()
   {
      // close DB
      if(rs != null)
      {
         try
         {
            rs.closeRecordStore();
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * -1 means the table was never loaded, which is distinct from 0 saved marks.
    */
   public int getNumberOfLocationMarks()
   {
      if(htLocationExts  == null)
      {
         return -1;
      }
      return htLocationExts.size();
   }

   /**
    * Returns a new table holding the same LocationExt objects: adding or removing keys in it
    * leaves the table here alone, but changes to its values show up here too. An empty table gives
    * null instead of an empty copy.
    */
   public Hashtable  getAllLocationExts()
   {
      int num ;
      Hashtable htCopy;

      // Retries a load when the constructor could not build the table.
      if (htLocationExts == null)
      {
         loadAllFromDB();
      }
      if (htLocationExts  == null)
      {
         return null;
      }
      num = htLocationExts.size();
      if (num <= 0)
      {
         return null;
      }
      
      htCopy = new Hashtable(num);
      Enumeration enumer = htLocationExts.keys();
      String aKey;
      while (enumer.hasMoreElements())
      {
         aKey = (String) enumer.nextElement();
         htCopy.put(aKey, htLocationExts.get(aKey));
      }
      return htCopy;
   }

   
   // return the loc mark of the given default loc
   // if none exists, return null 
   public String  getDefaultLocationMark()
   {
      if (htLocationExts == null)
      {
         loadAllFromDB();
      }
      if (htLocationExts  == null)
      {
         return null;
      }
      
      // Returns the first default-flagged key in Hashtable enumeration order; if several records
      // were left flagged, which one is returned depends on that order.
      Enumeration enumer = htLocationExts.keys();
      String aKey;
      while (enumer.hasMoreElements())
      {
         aKey = (String) enumer.nextElement();
         if( ((LocationExt)htLocationExts.get(aKey)).getDefault() )
         {
            return aKey;
         }
      }
      return null;
   }
   
   // return the default loc, null if none exists
   public Location  getDefaultLocation()
   {
      if (htLocationExts == null) 
      {
         loadAllFromDB();
      }
      if (htLocationExts  == null)
      {
         return null;
      }
      
      Enumeration enumer = htLocationExts.keys();
      String aKey;
      LocationExt locExt;
      while (enumer.hasMoreElements())
      {
         aKey = (String) enumer.nextElement();
         locExt = (LocationExt) htLocationExts.get(aKey);
         if( locExt.getDefault())
         {
            // The caller gets a plain Location built by toLocation, not the cached LocationExt.
            return locExt.toLocation();
         }
      }
      return null;
   }
   
   // return the LocationExt associated with the given loc mark string
   // if no such LocationExt exists, return null
   public LocationExt getLocationExtFromLocationMark(String sLocMark)
   {
      if (sLocMark ==null)
         return null;
      if (htLocationExts == null) 
      {
         loadAllFromDB();
      }
      if (htLocationExts  == null)
      {
         return null;
      }
      Enumeration enumer = htLocationExts.keys();
      String aKey;
      while (enumer.hasMoreElements())
      {
         // The scan with equals finds the same entry a direct get would; the result is a copy, so
         // a caller's edits do not change the table.
         aKey = (String) enumer.nextElement();
         if( aKey.equals(sLocMark))
         {
            return ((LocationExt) htLocationExts.get(aKey)).copy();
         }
      }
      return null;
   }

   
   /**
    * One LocationMarkItem is reused for every record, and decode writes into the same LocationExt
    * each time. The copy below keeps the cache entries from all sharing one object.
    */
   public void loadAllFromDB()
   {
      // Without an open store the table is left as it was, which may still be null.
      if (rs == null)
         return;

      if (htLocationExts == null) 
      {
         htLocationExts = new Hashtable(5);
      }
      else 
      {  
         htLocationExts.clear() ;
      }
      
      LocationMarkItem locMarkItem = new LocationMarkItem();
      try
      {
         // No filter or comparator and no live updates, so every record is visited once, in no
         // guaranteed order.
         RecordEnumeration rec = rs.enumerateRecords(null, null, false);
         int num = rec.numRecords();
         int id;
         for (int i = 0; i < num; i++)
         {
            id = rec.nextRecordId();
            byte[] inBytes = rs.getRecord(id);
            locMarkItem.decode(inBytes);
            // When two records share a mark name, the one enumerated later replaces the earlier in
            // the table.
            htLocationExts.put(locMarkItem.getLocationMark(), 
                               locMarkItem.getLocationExt().copy() );
            
         }
         rec.destroy();
      } 
      catch (Exception e) 
      {
         // On a failure the marks read before it stay in the table and the rest are missing.
         e.printStackTrace();
      }
      locMarkItem = null;
   }

   /**
    * The store is purged first, so existing marks are lost even when the property turns out to be
    * missing or empty.
    */
   public void loadAllFromAppProperties(MIDlet theMidlet, String locAppPropertyKey) 
   {
      //purge DB
      purgeDB();
      
      if (htLocationExts == null) 
      {
         htLocationExts = new Hashtable(5);
      }
      else 
      {
         htLocationExts.clear();
      }
      LocationExt temploc = null;
      int num = 0;
      
      String allGivenLocMarks[] = _readLocationMarksFromAppProperty(theMidlet, 
                                                                    locAppPropertyKey);
      if (allGivenLocMarks == null)
         return;
      
      num = allGivenLocMarks.length;
      if(num <= 0 )
         return;
      
      String locMarkstr;
      for (int i =0; i <num; i++)
      {
         locMarkstr = allGivenLocMarks[i];
         // Spaces in a mark name become underscores before it is used as a property key and stored
         // name; for example "Home Office" becomes "Home_Office".
         if (locMarkstr.indexOf(" ") >= 0)
         {
            locMarkstr = MyUtil.replace(locMarkstr, " ", "_");
         }
         temploc = _readLocationFromAppProperty(theMidlet, locMarkstr);
         if (temploc != null)
         {
            // Saving with force set means each default-flagged property clears the earlier ones,
            // so the last default in the list is the one left flagged.
            saveLocationMark(new LocationMarkItem(locMarkstr, temploc), true);
            htLocationExts.put(locMarkstr, temploc);
         }
      }
   }

   public boolean saveLocationMark(String locMark, LocationExt locExt,
                                   boolean forceDefaultIfTrue)
   {
      LocationMarkItem locItem = new LocationMarkItem(locMark, locExt);
      return saveLocationMark(locItem, forceDefaultIfTrue);
   }

   /**
    * Finds any record with the same mark name and overwrites it; otherwise a new record is added.
    * Returns false when getBytes gives null or the store is missing, since the resulting exception
    * is caught.
    */
   public boolean saveLocationMark(LocationMarkItem locMarkItem, 
                                   boolean forceDefaultIfTrue)
   {
      try
      {
         byte[] bytes = locMarkItem.getBytes();
         int recordid = lookupLocationMark(locMarkItem);
         // MIDP record ids start at 1, so the -1 returned for "not found" falls in this branch.
         if(recordid <= 0)
         {
            recordid = rs.addRecord(bytes, 0, bytes.length);
         }
         else
         {
            rs.setRecord(recordid, bytes, 0, bytes.length);
         }
                  
         if(forceDefaultIfTrue && locMarkItem.getLocationExt().getDefault())
         {
            System.out.println("03>>forceDefaultIfTrue: " + forceDefaultIfTrue);
            //enumerate all records and set others to false as current is true
            
            RecordEnumeration renum = rs.enumerateRecords(null, null, false);
            int num = renum.numRecords();
            int id;
            for(int i=0; i<num; i++)
            {
               id = renum.nextRecordId();
               // The record just written keeps its flag; only the others are cleared.
               if(id == recordid)
                  continue;
               bytes = rs.getRecord(id);
               LocationMarkItem temp = new LocationMarkItem();
               temp.decode(bytes);
               if(temp.getLocationExt().getDefault())
               {
                  temp.getLocationExt().setDefault(false);
                  bytes = temp.getBytes();
                  rs.setRecord(id, bytes, 0, bytes.length);
               }
            }
            renum.destroy();
         }
         // Reloads the table so it matches the store, including any flags cleared above.
         loadAllFromDB();
         return true;
      } 
      catch (Exception e) 
      {
         e.printStackTrace();
      }
      
      return false;
   }
   
   public boolean deleteLocationMark(String name, LocationExt extlocation)
   {
      LocationMarkItem locMarkItem = new LocationMarkItem(name, extlocation);
      return deleteLocationMark(locMarkItem);
   }
   
   /**
    * Matches on the mark name alone, so deleteLocationMark("Home", null) removes the record named
    * "Home" whatever location it holds.
    */
   public boolean deleteLocationMark(LocationMarkItem locMarkItem)
   {
      boolean bRet = false;
      
      if(rs == null)
         return false;
      
      if(locMarkItem == null)
         return false;
      
      int id = lookupLocationMark(locMarkItem);
      
      if(id <= 0)
      {
         return false;
      }
      try
      {
         rs.deleteRecord(id);
         bRet = true;
         loadAllFromDB();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      return bRet;
   }
   
   // given the location Mark, find the matching item in record store
   public LocationMarkItem lookupLocationMark(String locMarkString)
   {
      // One item is decoded for every record in turn, and the one returned holds the matching
      // record's values. A null name or a missing store raises an exception that is caught, giving
      // null.
      LocationMarkItem locMarkItem = new LocationMarkItem();
      
      try
      {
         RecordEnumeration rec = rs.enumerateRecords(null, null, false);
         int num = rec.numRecords();
         int id;
         for (int i = 0; i < num; i++)
         {
            id = rec.nextRecordId();
            byte[] inBytes = rs.getRecord(id);
            locMarkItem.decode(inBytes);
            if(locMarkString.equals(locMarkItem.getLocationMark()))
            {
               rec.destroy();
               return locMarkItem;
            }
         }
         rec.destroy();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }
   
   // given the location mark item, find its record id in record store
   public int lookupLocationMark(LocationMarkItem locMarkItem)
   {

      if (rs == null)
         return -1;

      if (locMarkItem == null)
      {
         return -1;
      }

      try 
      {
         RecordEnumeration rec = rs.enumerateRecords(null, null, false);
         int num = rec.numRecords();
         int id;
         for (int i = 0; i < num; i++) {
            id = rec.nextRecordId() ;
            byte[] inBytes = rs.getRecord(id);
            LocationMarkItem storedItem = new LocationMarkItem() ;
            storedItem.decode(inBytes);
            if (locMarkItem.getLocationMark().equals(
                   storedItem.getLocationMark() )) 
            {
                       rec.destroy();
                       return id;
            }
         }
         rec.destroy();
      } 
      catch (Exception e) 
      {
         e.printStackTrace();
      }
      
      return -1;
   }
   
   
   // private helper functions
   // given a locationKey in a MIDlet, return the LocationExt object
   // if the values stored in AppProperty are not valid, return null
   private LocationExt _readLocationFromAppProperty(MIDlet theMidlet, 
                                                    String locationKey) 
   {
      String val = theMidlet.getAppProperty(locationKey);
      if (val == null)
         return null;
      
      val = val.trim();
      int len = val.length();
      
      int numcommas = 0;
      for (int i=0; i<len; i++)
      {
         if (val.charAt(i) == ',')
            numcommas++;
      }
      
      // A comma inside a field value would change this count, so such a value makes the whole
      // property rejected.
      if (numcommas != 6)
      {
         return null;
      }
      
      String temp ;
      int cursor = 0;
      int commaInd;
      int valCounter = 0;
      String def = "no";
      
      LocationExt locext = new LocationExt();
      // Each field is trimmed; if the value ends with a comma the loop stops before the seventh
      // field, leaving the flag at its initial false.
      while (cursor < len) 
      {
         commaInd = val.indexOf(',', cursor);
         if (commaInd < 0)
         {
            commaInd = len;
         }
         temp = val.substring(cursor, commaInd).trim();
         
         switch (valCounter) 
         {
            case 0:
               locext.setAddressLine1(temp) ;
               break;
            case 1:
               locext.setAddressLine2(temp) ;
               break;
            case 2:
               locext.setCity(temp) ;
               break;
            case 3:
               locext.setState(temp) ;
               break;
            case 4:
               locext.setPostalCode(temp) ;
               break;
            case 5:
               locext.setCountry(temp) ;
               break;
            case 6:
               def = temp;
               def = def.toLowerCase();
               // Any flag other than "yes" in some letter case counts as not default.
               if ("yes".equals(def) == false)
               {
                  def = "no";
               }
               if ("yes".equals(def) )
               {
                  locext.setDefault(true) ;
               }
               else
                  locext.setDefault(false) ;
         }
         //then
         cursor = commaInd + 1;
         valCounter ++ ;
      }
      return locext;
   }
   
   // return null if the property is not defined
   // or its trimmed value is empty
   private String[] _readLocationMarksFromAppProperty(MIDlet theMidlet, 
                                                      String locAppPropertyKey)
   {
      String val = theMidlet.getAppProperty(locAppPropertyKey);
      String out[] = null;
      
      if (val == null)
         return null;
      val = val.trim();
      if (val.length() <= 0)
         return null;
      
      // Leading and trailing commas are dropped and one comma is appended, so every name ends with
      // a comma and the comma count equals the number of names.
      while (val.startsWith(","))
         val = val.substring(1);
      while (val.endsWith(","))
         val = val.substring(0, val.length()-1);
      
      val = val + ",";
      int valIndex = 0;
      int len = val.length();
      int commas = 0;
      for (int i =0; i < len; i ++)
      {
         if (val.charAt(i) == ',')
         {
            commas ++ ;
         }
      }
      out = new String[commas];
      int newValendex;
      int commaInd;

      newValendex = 0 ;
      while (valIndex < len)
      {
         commaInd = val.indexOf(',', valIndex);
         // Names are not trimmed: " Home,Work, " becomes "Home,Work," and gives "Home" and "Work",
         // but "Home, Work" gives " Work", which the caller turns into "_Work". Adjacent commas
         // such as "a,,b" give an empty name.
         out[newValendex] = val.substring(valIndex, commaInd) ;
         valIndex = commaInd + 1;
         newValendex ++; 
      }
      return out;
   }
}
