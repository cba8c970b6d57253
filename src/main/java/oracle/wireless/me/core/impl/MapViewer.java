package oracle.wireless.me.core.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Fetches a map image from the map server named by the MIDlet's application
 * property "oracle-j2me-map-url". The location fields (FL, SL, CI, ST, PC, CO)
 * and any map settings go out as the query of an HTTP GET, one parameter per key.
 */
public class MapViewer
{
  private static final String MAP_URL_PROPERTY = "oracle-j2me-map-url";

  /**
   * Requests the map for the given location fields.
   *
   * @param fields the location fields and map settings, keyed by their short codes
   * @param parent the MIDlet whose application properties name the map server
   * @return the map image, or null when no image could be had
   */
  public static Image grabMap(Hashtable fields, MIDlet parent)
  {
    String url = parent.getAppProperty(MAP_URL_PROPERTY);
    if (url == null)
      return null;

    StringBuffer request = new StringBuffer(url);
    char separator = (url.indexOf('?') < 0) ? '?' : '&';
    for (Enumeration e = fields.keys(); e.hasMoreElements(); )
    {
      String key = (String)e.nextElement();
      request.append(separator).append(key).append('=');
      request.append(encode((String)fields.get(key)));
      separator = '&';
    }

    HttpConnection conn = null;
    InputStream in = null;
    try
    {
      conn = (HttpConnection)Connector.open(request.toString());
      if (conn.getResponseCode() != HttpConnection.HTTP_OK)
        return null;

      in = conn.openInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int n;
      while ((n = in.read(buf)) != -1)
        data.write(buf, 0, n);

      byte[] bytes = data.toByteArray();
      return Image.createImage(bytes, 0, bytes.length);
    }
    catch (Exception e)
    {
      // No connection, an HTTP failure or data that is no image: there is no map.
      return null;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        if (conn != null)
          conn.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Percent-encodes the UTF-8 bytes of a query value, keeping letters and digits.
   */
  private static String encode(String value)
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      byte[] bytes = value.getBytes("UTF-8");
      for (int i = 0; i < bytes.length; i++)
      {
        int b = bytes[i] & 0xff;
        if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9'))
          sb.append((char)b);
        else
          sb.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
      }
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      return value;
    }
    return sb.toString();
  }
}
