/*
 * Static helpers that turn strings, addresses and business records into display text. A sentinel
 * pair maps null or empty strings to a marker and back. toNiceString makes null and
 * whitespace-only values blank so that both address formatters can skip them. The other helpers
 * replace substrings, build a one-line business summary and report array sizes.
 */
package oracle.wireless.me.midlet.yp;

import oracle.wireless.me.location.Location;
import oracle.wireless.me.location.YPBusiness;

public class MyUtil {
   /**
    * Marker that toFakedString returns for null or empty input and toRealString turns back into
    * null; a real value equal to it would also read back as null.
    */
   private static final String NULL = "&#$%";

   /**
    * Scans left to right and replaces matches without overlap, so replace("aaa", "aa", "b") gives
    * "ba". A null src gives "", and s1 must not be null.
    */
   public static String replace(String src, String s1, String s2) {
      if (src != null) {
         StringBuffer sb = new StringBuffer();
         int pos = 0;
         int len = s1.length();

         int idx;
         while((idx = src.indexOf(s1, pos)) != -1) {
            sb.append(src.substring(pos, idx)).append(s2);
            // Restarting the search past the whole match is what keeps matches from overlapping.
            pos = idx + len;
         }

         // Copies the tail after the last match; with no match at all this copies the whole of
         // src.
         sb.append(src.substring(pos));
         return sb.toString();
      } else {
         return "";
      }
   }

   /**
    * Both "" and null map to the marker, so an empty string comes back from toRealString as null,
    * not "".
    */
   public static String toFakedString(String s) {
      if ("".equals(s)) {
         s = null;
      }

      return s == null ? NULL : s;
   }

   public static String toRealString(String s) {
      // s must not be null, because equals is called on it; only the exact marker maps to null.
      return s.equals(NULL) ? null : s;
   }

   /**
    * Null becomes "" before trimming, so callers can test for blank with a single "".equals check.
    */
   public static String toNiceString(String s) {
      if (s == null) {
         s = "";
      }

      return s.trim();
   }

   /**
    * Joins the trimmed, non-blank fields one per line in this order: address lines, city, state,
    * postal code, country. The flag first suppresses the leading newline. Returns null when every
    * field is blank.
    */
   public static String toMultiLineString(Location location) {
      if (location == null) {
         return null;
      } else {
         String tmp = null;
         boolean first = true;
         // Each field goes through toNiceString, so null, empty and whitespace-only values are all
         // skipped alike.
         String s = toNiceString(location.getAddressLine1());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         s = toNiceString(location.getAddressLine2());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         s = toNiceString(location.getCity());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         s = toNiceString(location.getState());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         s = toNiceString(location.getPostalCode());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         s = toNiceString(location.getCountry());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         // Stays null when all six fields are blank.
         return tmp;
      }
   }

   /**
    * Address lines 1 and 2 are joined by a space, then a newline, then the rest joined by ", ".
    * Without address lines the result is the second line alone.
    * For example, "1 Main St", "", "Springfield", "IL", "62701", "" gives "1 Main St\nSpringfield,
    * IL, 62701".
    */
   public static String toTwoLineString(Location location) {
      if (location == null) {
         return null;
      } else {
         String tmp = null;
         boolean first = true;
         String s = toNiceString(location.getAddressLine1());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + "\n" + s;
            }
         }

         s = toNiceString(location.getAddressLine2());
         if (!"".equals(s)) {
            if (first) {
               tmp = s;
               first = false;
            } else {
               tmp = tmp + " " + s;
            }
         }

         // second line: city, state, postal code and country
         first = true;
         // Because the flag first was reset, the first non-blank field here opens the second line.
         s = toNiceString(location.getCity());
         if (!"".equals(s)) {
            if (first) {
               first = false;
               // tmp is still null only when both address lines were blank, so the second line
               // then starts the result without a leading newline.
               tmp = (tmp == null) ? s : tmp + "\n" + s;
            } else {
               tmp = tmp + ", " + s;
            }
         }

         s = toNiceString(location.getState());
         if (!"".equals(s)) {
            if (first) {
               first = false;
               tmp = (tmp == null) ? s : tmp + "\n" + s;
            } else {
               tmp = tmp + ", " + s;
            }
         }

         s = toNiceString(location.getPostalCode());
         if (!"".equals(s)) {
            if (first) {
               first = false;
               tmp = (tmp == null) ? s : tmp + "\n" + s;
            } else {
               tmp = tmp + ", " + s;
            }
         }

         s = toNiceString(location.getCountry());
         if (!"".equals(s)) {
            if (first) {
               first = false;
               tmp = (tmp == null) ? s : tmp + "\n" + s;
            } else {
               tmp = tmp + ", " + s;
            }
         }

         return tmp;
      }
   }

   /**
    * Puts the distance before " miles " and the company name, so a distance that prints as 3 with
    * the name Cafe gives "3 miles Cafe".
    */
   public static String toOneLineString(YPBusiness yb) {
      if (yb == null) {
         return null;
      } else {
         return yb.getDistance() + " miles " + yb.getCompanyName();
      }
   }

   public static int getArraySize(Object[] arr) {
      // Returns -1 for null so that callers can tell a missing array from an empty one, which
      // gives 0.
      return arr == null ? -1 : arr.length;
   }
}
