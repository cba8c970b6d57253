package oracle.wireless.me.core;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Serializes Java values as an XML-RPC request onto a caller-supplied Writer. Nothing here flushes
 * or closes the writer; that stays with whoever owns the stream.
 */
class XmlRpcWriter
{
  Writer writer;
  
  public XmlRpcWriter(Writer writer)
  {
    this.writer = writer;
  }
  
  /**
   * Writes a remote procedure call to the underlying writer.
   * <p>
   * The serializer supports String, Integer, Boolean and Date values,
   * as well as Vectors and Hashtables (allows for nesting).  The types can
   * be encoded as shown in the following table:
   *
   * <pre>
   *   Java Type               XML-RPC type
   *
   *   String                  &lt;string&gt;
   *   Integer                 &lt;i4&gt;
   *   Boolean                 &lt;boolean&gt;
   *   Date                    &lt;dateTime.iso8601&gt;
   *   java.util.Vector        &lt;array&gt;
   *   java.util.Hashtable     &lt;struct&gt;
   * </pre>
   *
   * <p>A null value or any other type causes an IOException.
   *
   * @param methodName remote procedure to invoke.
   * @param params to be passed to the remote procedure.  May be null.
   * @exception IOException if there is a problem writing the method
   * along with its params to the output
   */
  public void writeCall(String methodName, Vector params) throws IOException
  {
    // Each call writes a complete document, including the XML declaration, so calling twice on one
    // writer yields two documents back to back.
    writer.write("<?xml version=\"1.0\"?> \n");
    writer.write("<methodCall> \n");
    writer.write("<methodName>");
    writer.write(methodName);
    writer.write("</methodName>\n");
    
    // Null or empty params leave out the params element entirely rather than writing an empty one.
    if (params != null && params.size() > 0)
    {
      writer.write("<params>\n");
      
      for (int i = 0; i < params.size(); i++)
      {
        writer.write("<param>\n");
        writeValue(params.elementAt(i));
        writer.write("</param>\n");
      }
      
      writer.write("</params>\n");
    }
    
    writer.write("</methodCall>\n");
  }

  /**
   * Writes a Java Object to the underlying writer in XML-RPC format.
   * The Object must be one of String, Integer, Boolean, Date, Vector or 
   * Hashtable. The types can be encoded as shown in the following table:
   *
   * <pre>
   *   Java Type               XML-RPC type
   *
   *   String                  &lt;string&gt;
   *   Integer                 &lt;i4&gt;
   *   Boolean                 &lt;boolean&gt;
   *   Date                    &lt;dateTime.iso8601&gt;
   *   java.util.Vector        &lt;array&gt;
   *   java.util.Hashtable     &lt;struct&gt;
   * </pre>
   *
   * <p>A null value or any other type causes an IOException.
   *
   * @param value the Object which is to be written in XML-RPC format.
   * @exception IOException if there is a problem writing the Object.
   */
  private void writeValue(Object value) throws IOException
  {
    // The opening tag is written before the type check, so an unsupported or null value leaves a
    // partial value element on the writer when the IOException is thrown.
    writer.write("<value>");
    
    if (value instanceof String)
    {
      writer.write("<string>");
      writeEscaped((String)value);
      writer.write("</string>");
    }
    else if (value instanceof Integer)
    {
      // Only Integer maps to i4; Long, Short and other Number types fall through to the exception.
      writer.write("<i4>");
      writer.write(""+((Integer)value).intValue());
      writer.write("</i4>");
    }
    else if (value instanceof Boolean)
    {
      writer.write("<boolean>");
      // XML-RPC booleans are the digits 1 and 0, not true and false.
      writer.write(((Boolean)value).booleanValue() ? "1" : "0");
      writer.write("</boolean>");
    }
    else if (value instanceof Date)
    {
      writer.write("<dateTime.iso8601>");
      writer.write(dateToString((Date)value));
      writer.write("</dateTime.iso8601>");
    }
    else if (value instanceof Vector)
    {
      writer.write("<array><data>");
      Vector vector = (Vector)value;
      
      // Elements are written in index order; nested Vectors and Hashtables recurse through
      // writeValue.
      for (int i = 0; i < vector.size(); i++)
        writeValue(vector.elementAt(i));
      
      writer.write("</data></array>");
    }
    else if (value instanceof Hashtable)
    {
      writer.write("<struct>");
      Hashtable table = (Hashtable)value;
      // Member order follows the Hashtable's key enumeration, which is unspecified, so two equal
      // tables may serialize in different orders.
      Enumeration keys = table.keys();
      
      while (keys.hasMoreElements())
      {
        Object key = keys.nextElement();
        
        writer.write("<member>");
        
        writer.write("<name>");
        // Keys of any type become member names through toString.
        writeEscaped(key.toString());
        writer.write("</name>");
        
        writeValue(table.get(key));
        
        writer.write("</member>");
      }
      
      writer.write("</struct>");
    }
    else
      throw new IOException("Unknown data type: "+value);
    
    writer.write("</value>\n");
  }

  /**
   * Writes text with the XML markup characters escaped.
   *
   * @param text the text to be written
   * @exception IOException if there is a problem writing the text.
   */
  private void writeEscaped(String text) throws IOException
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      
      // Only the three markup characters are replaced; that is enough for element content, where
      // quotes need no escaping.
      if (c == '<')
        writer.write("&lt;");
      else if (c == '>')
        writer.write("&gt;");
      else if (c == '&')
        writer.write("&amp;");
      else
        writer.write(c);
    }
  }
  
  /**
   * Converts the specified Date into XML-RPC conform (ISO-Date) string format 
   * (yyyy-MM-ddThh:mm:ss.SSSZ) in GMT
   *
   * @param date the Date object to be converted into string format
   * @return the XML-RPC conform string representation of the Date object
   */
  private String dateToString(Date date)
  {
    // Fixing the calendar to GMT makes the output independent of the default time zone, which
    // matches the trailing 'Z'.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);

    StringBuffer sb = new StringBuffer();
    
    // encode only handles 0 to 99, so the year goes out as century then two digits: 2004 becomes
    // 20 and 04. Years above 9999 don't fit this form.
    int year = calendar.get(Calendar.YEAR)/100;
    encode(sb, year);
    
    year = calendar.get(Calendar.YEAR)%100;
    encode(sb, year);
    
    sb.append('-');
    int month = calendar.get(Calendar.MONTH);
    
    // Jan=0, Dec=11
    encode(sb, month-Calendar.JANUARY+1);
    sb.append('-');
    int day = calendar.get(Calendar.DATE);
    encode(sb, day);
    
    sb.append("T");
    
    encode(sb, calendar.get(Calendar.HOUR_OF_DAY));
    sb.append(':');
    encode(sb, calendar.get(Calendar.MINUTE));
    sb.append(':');
    encode(sb, calendar.get(Calendar.SECOND));
    
    sb.append('.');
    
    int milli = calendar.get(Calendar.MILLISECOND);
    // Milliseconds take three digits, the hundreds digit followed by encode for the rest: 7
    // becomes "007" and 123 becomes "123".
    sb.append((char) ('0' + milli / 100));
    encode(sb, milli % 100);
    
    sb.append('Z');
    
    return sb.toString();
  }
  /** Helper method used by {@link #dateToString} to append an 
   * integer between 0 and 99 as two decimal digits.
   * For example the integer 7 is appended as "07".
   *
   * @param sb the buffer to append to
   * @param i the integer to be appended
   */
  private static void encode(StringBuffer sb, int i)
  {
    // Precondition 0 <= i <= 99; other values produce non-digit characters.
    sb.append((char) ('0' + i / 10));
    sb.append((char) ('0' + i % 10));
  }
}
