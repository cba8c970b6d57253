package oracle.wireless.me.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class is used to parse XML-RPC response messages. It has no use for requests.
 * 
 */

class XmlRpcParser {

    // fields

    String payload = new String("");

    /**
     * Each getFragment call sets this to the index just after the matched end tag. Callers must
     * read it right away, because any later getFragment call, including those inside parseValue,
     * overwrites it.
     */
    int lastIndex = 0;

    private static Hashtable escape = new Hashtable();

    // initialize the escape table
    static {
        // Entity replacements applied by handleEscape to string values.
        escape.put("&lt;", "<"); // less than
        escape.put("&gt;", ">"); // greater than
        escape.put("&apos;", "'"); // single quote
        escape.put("&quot;", "\""); // double quote
        escape.put("&amp;", "&"); // ampersand
    }

    // constructors

    /**
     * Creates an XML-RPC parser and fills it from the reader. The rest of the methods in this class assumes that the
     * payload is roughly OK.
     */
    public XmlRpcParser(Reader in) throws IOException {
        // Reads to end of stream, keeping the whole response in memory.
        StringBuffer b = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            b.append((char) c);
        }
        payload = b.toString();
    }

    // methods

    /**
     * Get the payload of the XML-RPC parser
     */
    public byte[] getPayload() {
        // Encoded with the platform default charset.
        return payload.getBytes();
    }

    /**
     * Parse an XML-RPC response from filled payload. The method will determine the correct return type, parse the
     * value of it and return it in the correct Java type based on the return values type.
     * 
     * @return The parsed XML-RPC return value of any type
     */
    public Object parseResponse() throws Exception {
        Object result = null;

        // Only the first methodResponse is considered.
        String tree = getFragment(payload, 0, "<methodResponse>", "</methodResponse>");
        if (tree == null) {
            throw new IOException("Missing methodResponse");
        }
        // it may be a standard fault response
        String subTree = getFragment(tree, 0, "<fault>", "</fault>");
        // get the result
        if (subTree != null) {
            Hashtable fault = (Hashtable) parseValue(subTree);

            // construct the exception object from
            // the data.
            result = new XmlRpcException((Integer) fault.get("faultCode"),
                    (String) fault.get("faultString"));
        }
        else {
            // the whole tree
            subTree = getFragment(tree, 0, "<param>", "</param>");

            if (subTree == null) {
                throw new IOException("<fault> or <params> expected. ");
            }

            result = parseValue(subTree);
        }

        return result;
    }

    /**
     * Parse a XML-RPC <value> element.
     * 
     * @return A Java object of the parsed value.
     */
    Object parseValue(String tree) throws IOException {
        Object result = null;

        // get the relevant sub tree representing the value
        int beginIndex = tree.indexOf("<value>");

        if (beginIndex == -1) {
            throw new IOException("Missing value tag");
        }

        // the value type is the next tag
        // start looking for the tag just right after <value>
        int typeTagIndex = tree.indexOf("<", beginIndex + 7);
        // typeTag: the leading char of the type tag is "<"
        String typeTag = tree
                .substring(typeTagIndex + 1, tree.indexOf(">", typeTagIndex));

        // typeTag is the first tag found 7 characters on, just past "<value>". For
        // "<value><i4>5</i4></value>" it is "i4".
        String startTag = "<" + typeTag + ">";
        String endTag = "</" + typeTag + ">";

        // set the result object to proper type.
        if (typeTag.equals("string")) {
            result = handleEscape(getFragment(tree, typeTagIndex, startTag,
                    endTag));
        }
        else if (typeTag.equals("/value")) {
            // An untyped value such as "<value>abc</value>" gives typeTag "/value", and its text
            // is read as a string.
            result = handleEscape(getFragment(tree, beginIndex, "<value>",
                    "</value>"));
        }
        else if (typeTag.equals("i4") || typeTag.equals("int")) {
            result = new Integer(Integer.parseInt(getFragment(tree,
                    typeTagIndex, startTag, endTag).trim()));
        }
        else if (typeTag.equals("boolean")) {
            // Only the text "1" is true; "true" counts as false.
            result = new Boolean((getFragment(tree, typeTagIndex, startTag,
                    endTag).trim().equals("1")));
        }
        else if (typeTag.equals("dateTime.iso8601")) {
            // we need to make our own date parser
            result = stringToDate(getFragment(tree, typeTagIndex, startTag,
                    endTag));
        }
        else if (typeTag.equals("struct")) {
            result = parseStruct(getFragment(tree, typeTagIndex, startTag,
                    endTag));
        }
        else if (typeTag.equals("array")) {
            result = parseArray(getFragment(tree, typeTagIndex, startTag,
                    endTag));
        }
        else if (typeTag.equals("double")) {
            result = new Double(Double.parseDouble(getFragment(tree,
                    typeTagIndex, startTag, endTag).trim()));
        }
        else if (typeTag.equals("base64")) {
            result = base64ToBytes(getFragment(tree, typeTagIndex, startTag,
                    endTag));
        }

        // An unrecognised type tag yields null.
        return result;
    }

    /**
     * Parse a struct element by iterating the members.
     * 
     * @return A hash table of elements from the <member> elements.
     */
    Hashtable parseStruct(String tree) throws IOException {
        Hashtable result = new Hashtable();
        int lastMark = 0;

        // determine all member elements
        String member = getFragment(tree, 0, "<member>", "</member>");
        // The mark is saved at once, because parseValue in the loop overwrites lastIndex.
        lastMark = this.lastIndex;

        // add the name/value pairs to the result table
        while (member != null) {
            // add it to the list
            result.put(getFragment(member, 0, "<name>", "</name>"), parseValue(
                    member));

            // update the value for the next iteration
            member = getFragment(tree, lastMark, "<member>", "</member>");
            lastMark = this.lastIndex;
        }

        return result;
    }

    /**
     * Parse an array by iterating all value members.
     * 
     * @return A vector of array elements as Java objects
     */
    Vector parseArray(String tree) throws IOException {
        Vector result = new Vector();
        int lastMark = 0;

        String data = getFragment(tree, 0, "<data>", "</data>", false);
        // get the values elements
        String value = getFragment(data, 0, "<value>", "</value>", true);
        // Elements keep their <value> tags because parseValue looks for "<value>". The mark is
        // saved before parseValue overwrites lastIndex.
        lastMark = this.lastIndex;

        // add the element to the list
        while (value != null) {
            result.addElement(parseValue(value));

            // update the value for the next iteration
            value = getFragment(data, lastMark, "<value>", "</value>", true);
            lastMark = this.lastIndex;
        }

        return result;
    }

    /**
     * Get XML element fragment. It will get a fragment of the XML source starting with a begin element name and a end
     * element name.
     * 
     * @param source
     *            The source XML text
     * @param startFrom
     *            The offset to start searching from
     * @param startTag
     *            The start element
     * @param endTag
     *            The end element
     * @return The fragment in correct order
     */
    private String getFragment(String source, int startFrom, String startTag,
            String endTag) {
        return getFragment(source, startFrom, startTag, endTag, false);
    }

    private String getFragment(String source, int startFrom, String startTag,
            String endTag, boolean withTags) {
        int beginIndex, endIndex, scanBeginIndex, tmpEndIndex;

        beginIndex = source.indexOf(startTag, startFrom);
        // Both searches start at startFrom; endIndex begins at the first end tag.
        endIndex = source.indexOf(endTag, startFrom);

        // now scan, from startFrom, for nested startTag endTag sets.
        tmpEndIndex = endIndex;
        // Each further start tag found before the current end pushes the end to the next end tag.
        // For "<a><a>x</a></a>", endIndex moves from 7 to 11, and the result without tags is
        // "<a>x</a>".
        scanBeginIndex = source.indexOf(startTag, beginIndex + startTag.length());

        while (scanBeginIndex != -1 && scanBeginIndex < tmpEndIndex) {
            // find the next available endTag
            endIndex = source.indexOf(endTag, endIndex + endTag.length());

            // keep track of the inner-most block's end boundary
            tmpEndIndex = endIndex;

            // find the next available startTag
            scanBeginIndex = source.indexOf(startTag, scanBeginIndex
                    + startTag.length());
        }

        // always move the lastIndex to endIndex + endTag.length()
        // so caller can reuse it for scanning logic per single run
        lastIndex = endIndex + endTag.length();

        // Null if either tag is missing.
        if (beginIndex != -1 && endIndex != -1) {
            // if withTags is false, exclude the tags "startTag" and "endTag".
            if (!withTags) {
                return source.substring(beginIndex + startTag.length(),
                        endIndex);
            }
            else {
                return source.substring(beginIndex, endIndex + endTag.length());
            }

        }
        else {
            return null;
        }
    }

    /**
     * this will handle the escaped text
     * 
     * @param source
     *            the original string
     * @return the converted text
     */
    private String handleEscape(String source) {
        // Null passes through unchanged.
        if (source == null)
            return source;

        String tempString = source;

        Enumeration e = escape.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = (String) escape.get(key);
            if (!key.equals("&amp;"))
                tempString = handleEscape(tempString, key, value);
        }

        // "&amp;" goes last, so the "&" it gives never starts another entity: "&amp;lt;" is "&lt;".
        return handleEscape(tempString, "&amp;", "&");
    }

    private String handleEscape(String source, String from, String to) {
        if (source == null)
            return null;

        int i = 0;
        StringBuffer buf = new StringBuffer();

        int fromLength = from.length();
        int index;
        // Matches are replaced left to right without overlapping; the search resumes after each
        // replacement.
        while ((index = source.indexOf(from, i)) != -1) {
            buf.append(source.substring(i, index)).append(to);

            i = index + fromLength;
        }
        buf.append(source.substring(i));

        return buf.toString();
    }

    /**
     * Decodes base64 text. Characters outside the alphabet, such as line breaks, are skipped, and
     * '=' ends the data.
     */
    private static byte[] base64ToBytes(String text) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length() && text.charAt(i) != '='; i++) {
            int digit = alphabet.indexOf(text.charAt(i));
            if (digit >= 0) {
                bits = (bits << 6) | digit;
                count += 6;
                if (count >= 8) {
                    count -= 8;
                    out.write((bits >> count) & 0xff);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Parses an ISO 8601 date/time value.
     */
    private Date stringToDate(String text) {
        // expected format 1998-07-17T14:08:55 or 19980717T14:08:55 with optional
        // milliseconds and zone designator (Z or +hh:mm / -hh:mm)

        Calendar cal = Calendar.getInstance();

        // 1 when the date has dashes, 0 in the compact form.
        int dash = text.charAt(4) == '-' ? 1 : 0;

        // first moving up to millisend element
        cal.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
        // Fixed positions as in "1998-07-17T14:08:55" or "19980717T14:08:55". Calendar months are
        // zero-based, so "07" becomes 6.
        cal.set(Calendar.MONTH, Integer.parseInt(text.substring(4 + dash, 6 + dash)) - 1);
        cal.set(Calendar.DATE, Integer.parseInt(text.substring(6 + 2 * dash, 8 + 2 * dash)));

        // now let's travese through the time string
        String time = text.substring(9 + 2 * dash);
        // time starts at the hour: hour 0-2, minute 3-5, second 6-8.
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        cal.set(Calendar.SECOND, Integer.parseInt(time.substring(6, 8)));

        // millisecond
        int i = 8;
        // Fraction digits are weighted 100, 10, 1, and later digits add 0. ".25" gives 250 ms;
        // ".1234" gives 123 ms.
        if (i < time.length() && time.charAt(i) == '.') {
            int ms = 0;
            int calStep = 100;

            char c2;
            while (++i < time.length() && (c2 = time.charAt(i)) >= '0' && c2 <= '9') {
                ms = ms + calStep * (c2 - '0');
                calStep /= 10;
            }
            cal.set(Calendar.MILLISECOND, ms);
        }
        else {
            cal.set(Calendar.MILLISECOND, 0);
        }

        // no zone designator
        if (i >= time.length()) {
            // With no zone designator, the fields are taken in the Calendar's default time zone.
            return cal.getTime();
        }

        if (time.charAt(i) == '+' || time.charAt(i) == '-') {
            // assume GMT
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));

            // timezone adjust would be like -05:00
            int hours = Integer.parseInt(time.substring(i + 1, i + 3));
            // The fields were local time at that offset, so the offset is subtracted: for "-05:30",
            // totalMinutes becomes -330 and 60 * 1000 * 330 = 19,800,000 ms is added. Even "99:99"
            // gives 362,340,000, which still fits in an int.
            int minutes = Integer.parseInt(time.substring(i + 4, i + 6));

            int totalMinutes = hours * 60 + minutes;
            totalMinutes *= (time.charAt(i) == '-' ? -1 : 1);

            return new Date(cal.getTime().getTime() - 60 * 1000 * totalMinutes);
        }
        else if (time.charAt(i) == 'Z') {
            // assume GMT
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        else {
            // can't be others
            throw new RuntimeException("illegal time format!");
        }

        // Reached only for 'Z'. Any other designator throws RuntimeException, not IOException.
        return cal.getTime();
    }
}
