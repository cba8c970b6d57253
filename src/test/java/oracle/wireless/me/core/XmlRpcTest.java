/*
 * Tests the XML-RPC layer both directly and over HTTP. write serializes one parameter with
 * XmlRpcWriter.writeCall, and read feeds text to XmlRpcParser.parseResponse. roundTrip checks the
 * exact written form of a value, then renames methodCall to methodResponse so that the parser
 * reads the call back as a reply. Other tests feed hand-written replies holding nested arrays,
 * untyped strings, entities, doubles, base64 and ISO 8601 dates with zone offsets. The last two
 * tests go over HTTP, one to an Apache XML-RPC WebServer and one to LocationServer, and they cover
 * arrays as parameters, normal replies, error replies and faults.
 */
package oracle.wireless.me.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.Test;

import locationserver.LocationServer;

/** The XML-RPC rules the jobs rest on: what XmlRpcWriter writes, what XmlRpcParser reads, and replies. */
public class XmlRpcTest {
    /** 1998-07-17T14:08:55Z */
    private static final long BASE = 900684535000L;
    /**
     * One hour in milliseconds, used for the zone offsets in dateTimesWithZoneOffsetsAndFractions.
     */
    private static final long HOUR = 3600000L;

    private static String write(Object value) throws Exception {
        StringWriter out = new StringWriter();
        Vector params = new Vector();
        params.addElement(value);
        new XmlRpcWriter(out).writeCall("ypservice.echo", params);
        return out.toString();
    }

    private static Object read(String reply) throws Exception {
        return new XmlRpcParser(new StringReader(reply)).parseResponse();
    }

    private static Object readValue(String value) throws Exception {
        // Wraps a single value element in the smallest methodResponse envelope the parser accepts.
        return read("<methodResponse><params><param>" + value + "</param></params></methodResponse>");
    }

    /** What the writer writes for the value, read back by the parser as a reply. */
    private static Object roundTrip(Object value, String written) throws Exception {
        String call = write(value);
        assertTrue(call, call.indexOf("<methodName>ypservice.echo</methodName>") > 0);
        // Each param value must be written on its own line between <param> and </param>, exactly
        // as the caller expects.
        assertTrue(call, call.indexOf("<param>\n" + written + "\n</param>") > 0);
        // replace swaps both the opening and the closing methodCall tags, so the parser reads the
        // call's params as a reply and returns its single value.
        return read(call.replace("methodCall", "methodResponse"));
    }

    @Test
    public void writtenValuesReadBack() throws Exception {
        // The characters <, & and > are written as entities inside a string and decoded again on
        // read.
        assertEquals("a<b & c>", roundTrip("a<b & c>", "<value><string>a&lt;b &amp; c&gt;</string></value>"));
        assertEquals(new Integer(-42), roundTrip(new Integer(-42), "<value><i4>-42</i4></value>"));
        assertEquals(Boolean.TRUE, roundTrip(Boolean.TRUE, "<value><boolean>1</boolean></value>"));
        // BASE plus 250 ms is written with a .250 fraction and a Z suffix, so both the
        // milliseconds and UTC survive the round trip.
        Date date = new Date(BASE + 250);
        assertEquals(date, roundTrip(date,
                "<value><dateTime.iso8601>1998-07-17T14:08:55.250Z</dateTime.iso8601></value>"));
        // A struct member is written with a newline before </member>, and roundTrip matches that
        // form exactly.
        Hashtable struct = new Hashtable();
        struct.put("errorCode", new Integer(3));
        assertEquals(struct, roundTrip(struct,
                "<value><struct><member><name>errorCode</name><value><i4>3</i4></value>\n</member></struct></value>"));
    }

    @Test
    public void nestedArraysAndUntypedStringsAreRead() throws Exception {
        // A value with no type tag reads as a string, including "x &amp; y" and the empty
        // <value></value>; int reads like i4, and an empty data element gives an empty Vector.
        Vector outer = (Vector) readValue("<value><array><data>"
                + "<value><array><data><value><int>1</int></value><value>x &amp; y</value></data></array></value>"
                + "<value><array><data></data></array></value>"
                + "<value></value></data></array></value>");
        assertEquals(3, outer.size());
        Vector first = (Vector) outer.elementAt(0);
        assertEquals(new Integer(1), first.elementAt(0));
        assertEquals("x & y", first.elementAt(1));
        assertEquals(0, ((Vector) outer.elementAt(1)).size());
        assertEquals("", outer.elementAt(2));
        // &apos; and &quot; are decoded as well as &amp;.
        assertEquals("Joe's \"Pizza\" & Subs",
                readValue("<value><string>Joe&apos;s &quot;Pizza&quot; &amp; Subs</string></value>"));
    }

    @Test
    public void structMembersOfTypeDoubleAndBase64AreRead() throws Exception {
        // A double reads as a signed Double, and the base64 text, which holds a newline, must come
        // back as a byte[] with the bytes checked below.
        Hashtable struct = (Hashtable) readValue("<value><struct>"
                + "<member><name>miles</name><value><double>-7.25</double></value></member>"
                + "<member><name>logo</name><value><base64>SGFyYm9y\nUGl6emE=</base64></value></member>"
                + "</struct></value>");
        assertEquals(new Double(-7.25), struct.get("miles"));
        assertEquals("HarborPizza", new String((byte[]) struct.get("logo"), "US-ASCII"));
    }

    @Test
    public void aReplyThatCannotBeParsedIsAnErrorNotTheLastResult() throws Exception {
        // The first parse succeeds, so the second, unparseable reply must throw IOException rather
        // than hand back that earlier result.
        XmlRpcClient client = new XmlRpcClient();
        assertEquals("ok", client.parseResponse(
                "<methodResponse><params><param><value>ok</value></param></params></methodResponse>".getBytes()));
        try {
            client.parseResponse("<html>Service Unavailable</html>".getBytes());
            fail("a reply that is no methodResponse must throw");
        } catch (IOException expected) {
        }
    }

    /** A server's handler that takes an array. */
    public static class Echo {
        /**
         * Returns the array it received, so the reply shows how the client sent its Vector
         * argument.
         */
        public Object[] echo(Object[] items) {
            return items;
        }
    }

    @Test
    public void arrayParametersReachAServerAsTheirElements() throws Exception {
        // Port 0 lets the system choose a port, and getPort reports the port that was actually
        // bound.
        WebServer server = new WebServer(0, InetAddress.getByName("localhost"));
        PropertyHandlerMapping handlers = new PropertyHandlerMapping();
        // PropertyHandlerMapping exposes Echo's methods under the prefix echo, so invoke("echo")
        // on the service named echo reaches Echo.echo.
        handlers.addHandler("echo", Echo.class);
        server.getXmlRpcServer().setHandlerMapping(handlers);
        server.start();
        try {
            Vector inner = new Vector();
            inner.addElement(new Integer(1));
            inner.addElement("x & y");
            Vector items = new Vector();
            items.addElement("a");
            items.addElement(inner);
            Vector args = new Vector();
            args.addElement(items);
            Response reply = new Connection("http://localhost:" + server.getPort() + "/RPC2")
                    .createService("echo").invoke("echo", args);
            // The enumerated reply must equal the sent Vector, inner Vector included, so a Vector
            // goes out as an array and a nested Vector as an inner array.
            assertEquals(items, Collections.list(reply.getEnumeration()));
        } finally {
            server.shutdown();
        }
    }

    private static Date date(String text) throws Exception {
        return (Date) readValue("<value><dateTime.iso8601>" + text + "</dateTime.iso8601></value>");
    }

    @Test
    public void dateTimesWithZoneOffsetsAndFractions() throws Exception {
        // The extended and the basic date forms both give BASE.
        assertEquals(new Date(BASE), date("1998-07-17T14:08:55Z"));
        assertEquals(new Date(BASE), date("19980717T14:08:55Z"));
        // -05:00 is five hours behind UTC, so the instant is BASE plus 5 hours; +01:00 is one hour
        // ahead, giving BASE minus 1 hour plus the 250 ms fraction.
        assertEquals(new Date(BASE + 5 * HOUR), date("1998-07-17T14:08:55-05:00"));
        assertEquals(new Date(BASE - HOUR + 250), date("1998-07-17T14:08:55.250+01:00"));
        // A time with no zone is read as local time, so a local Calendar shows hour 14 and 250 ms
        // whatever the machine's zone is.
        Calendar local = Calendar.getInstance();
        local.setTime(date("1998-07-17T14:08:55.250"));
        assertEquals(14, local.get(Calendar.HOUR_OF_DAY));
        assertEquals(250, local.get(Calendar.MILLISECOND));
    }

    @Test
    public void serviceRepliesErrorsAndFaults() throws Exception {
        LocationServer.start();
        Service service = new Connection("http://localhost:" + LocationServer.XMLRPC_PORT + "/RPC2")
                .createService("ypservice");
        Vector args = new Vector();
        args.addElement("/Food");
        Response reply = service.invoke("getsubcategories", args);
        // A normal reply has return code 0, and its array elements come through getEnumeration in
        // order.
        assertEquals(0, reply.getReturnCode());
        Enumeration e = reply.getEnumeration();
        assertEquals("TTT", e.nextElement());
        assertEquals("/Food/Chinese", e.nextElement());

        // searchnearestnname takes a name, six location fields and a count; the third field,
        // "Atlantis", is a place the server cannot find.
        args = new Vector();
        args.addElement("pizza");
        for (int i = 0; i < 6; i++) {
            args.addElement(i == 2 ? "Atlantis" : "");
        }
        args.addElement(new Integer(5));
        Response error = service.invoke("searchnearestnname", args);
        // The server answers with an error reply, not a fault: return code 1, a message, and no
        // elements.
        assertEquals(1, error.getReturnCode());
        assertTrue(error.getErrorMsg(), error.getErrorMsg().startsWith("Location not found"));
        assertNull(error.getEnumeration());

        try {
            // An unknown method gets an XML-RPC fault, which invoke turns into a ServiceException
            // whose message names the full method ypservice.nosuchmethod.
            service.invoke("nosuchmethod", new Vector());
            fail("a fault reply must throw");
        } catch (ServiceException fault) {
            assertTrue(fault.getMessage(), fault.getMessage().indexOf("ypservice.nosuchmethod") >= 0);
        }

        try {
            // The URL lacks the colon after http, so the call fails before anything is sent, yet
            // invoke must still throw ServiceException.
            new Connection("http//localhost/RPC2").createService("ypservice").invoke("getsubcategories", new Vector());
            fail("a call that fails before it is sent must throw");
        } catch (ServiceException unsent) {
        }
    }
}
