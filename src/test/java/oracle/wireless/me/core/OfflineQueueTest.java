/*
 * Tests ServiceManager's offline queue, which keeps services in the phone's record store. A
 * service whose last call failed to connect is queued, and once the location server answers, a
 * worker sends the queued call and marks it as invoked. The helper unanswered builds a service
 * aimed at a port with no listener, so its invoke fails with CONNECTION_FAILED and leaves a call
 * to queue; a service never invoked is refused. The tests also cover cancelling by URL and by
 * entry, queuing again through a new instance after close, and keeping a session cookie in the
 * queued entry.
 */
package oracle.wireless.me.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import locationserver.LocationServer;
import oracle.wireless.me.midlet.yp.Phone;

/** The offline request queue, on the phone's record store, with the location server down, then up. */
public class OfflineQueueTest {

    /**
     * Exactly one entry must be listed, and it must carry the given entry's CSR id, the method
     * getsubcategories and the first argument "/Food", as invokeUnanswered sent them.
     */
    private static void assertQueued(QueuedService[] queued, QueuedService service) {
        assertEquals(1, queued.length);
        assertEquals(service.getCSRId(), queued[0].getCSRId());
        assertEquals("getsubcategories", queued[0].getMethodName());
        assertEquals("/Food", queued[0].getParameters().elementAt(0));
    }

    /** The call fails to connect: nothing answers at the service's URL. */
    private static void invokeUnanswered(Service service, Vector args) {
        // fail sits inside the try only for the case where invoke returns; its AssertionError is
        // no ServiceException, so the catch does not swallow it.
        try {
            service.invoke("getsubcategories", args);
            fail("nothing answers at " + service.getConnection().getURL());
        } catch (ServiceException down) {
            assertEquals(ServiceException.CONNECTION_FAILED, down.getErrorCode());
        }
    }

    /** A service whose calls fail to connect: nothing listens at its URL. */
    private static Service unanswered(Vector args) throws IOException {
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // that port with no listener, so a connect to it is refused.
        ServerSocket free = new ServerSocket(0);
        free.close();
        Service service = new Connection("http://localhost:" + free.getLocalPort() + "/RPC2").createService("ypservice");
        // The failed call is made here so the returned service holds a method and arguments and
        // can be queued.
        invokeUnanswered(service, args);
        return service;
    }

    @Test
    public void queuedCallIsSentPastOneThatFailsWhenTheServerIsUpThenCancelledWithItsEndpoint() throws Exception {
        Phone.start();
        Connection conn = new Connection("http://localhost:" + LocationServer.XMLRPC_PORT + "/RPC2");
        ServiceManager manager = ServiceManager.getInstance();
        // A service created but never invoked holds no call, so queueService must reject it with
        // QUEUE_EMPTY_SERVICE.
        try {
            manager.queueService(conn.createService("ypservice"));
            fail("a service never invoked must be refused");
        } catch (ServiceException empty) {
            assertEquals(ServiceException.QUEUE_EMPTY_SERVICE, empty.getErrorCode());
        }

        Vector args = new Vector();
        args.addElement("/Food");
        // elsewhere points at a dead port, so its queued calls keep failing even after the
        // location server starts.
        Service elsewhere = unanswered(args);
        Service service = conn.createService("ypservice");
        // invokeUnanswered asserts CONNECTION_FAILED here, so this test needs nothing listening on
        // XMLRPC_PORT at this point.
        invokeUnanswered(service, args);
        // The call that fails comes before and after the other one, whatever order the store lists.
        manager.queueService(elsewhere);
        QueuedService queued = manager.queueService(service);
        manager.queueService(elsewhere);
        // Three entries are listed, since elsewhere queued twice counts as two separate entries.
        assertEquals(3, manager.getQueuedServices(false).length);
        assertFalse(queued.getInvocationStatus());

        // Starting the server lets the worker reach conn; the loop polls every 200 ms for up to 40
        // seconds and fails if the status never turns true.
        LocationServer.start();
        long end = System.currentTimeMillis() + 40000;
        while (!queued.getInvocationStatus()) {
            assertTrue("the worker sent nothing", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        // The two elsewhere entries stay unsent, while the sent entry is now listed when true is
        // passed.
        assertEquals(2, manager.getQueuedServices(false).length);
        assertQueued(manager.getQueuedServices(true), queued);
        assertEquals("TTT", queued.getResponse().getEnumeration().nextElement());

        // Queuing service again adds an unsent entry for conn's URL, so cancelAll has a sent and
        // an unsent entry to remove; after it only the two elsewhere entries remain.
        manager.queueService(service);
        assertTrue(manager.cancelAll(conn.getURL()));
        assertNull(manager.getQueuedServices(true));
        QueuedService[] left = manager.getQueuedServices(false);
        assertEquals(2, left.length);
        assertEquals(elsewhere.getConnection().getURL(), left[0].getURL());
        assertTrue(manager.cancelAll(elsewhere.getConnection().getURL()));
        // With every entry cancelled, the list comes back as null rather than as an empty array.
        assertNull(manager.getQueuedServices(false));
    }

    @Test
    public void afterCloseTheNextInstanceQueuesAgain() throws Exception {
        Phone.start();
        Vector args = new Vector();
        args.addElement("/Food");
        Service service = unanswered(args);
        // After close, getInstance must hand out a manager that can still queue and list entries.
        ServiceManager.getInstance().close();
        ServiceManager manager = ServiceManager.getInstance();
        QueuedService queued = manager.queueService(service);
        assertQueued(manager.getQueuedServices(false), queued);
        // cancel returns true when it removes the entry.
        assertTrue(manager.cancel(queued));
    }

    @Test
    public void theSessionCookieIsSentOnTheNextCallAndKeptWhenQueued() throws Exception {
        Phone.start();
        final Vector received = new Vector();
        // The server binds a free port; its handler records each request's Cookie header, or
        // "none" when there is none, and every reply sets SID=abc.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/RPC2", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                received.addElement(cookie == null ? "none" : cookie);
                byte[] reply = "<methodResponse><params><param><value>ok</value></param></params></methodResponse>"
                        .getBytes("UTF-8");
                exchange.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        Service service = new Connection("http://localhost:" + server.getAddress().getPort() + "/RPC2")
                .createService("session");
        try {
            // The first call goes out with no cookie and gets Set-Cookie back; the second must
            // send SID=abc with the Path attribute dropped.
            assertEquals("ok", service.invoke("hello", new Vector()).getString());
            service.invoke("hello", new Vector());
        } finally {
            server.stop(0);
        }
        assertEquals("none", received.elementAt(0));
        assertEquals("SID=abc", received.elementAt(1));

        ServiceManager manager = ServiceManager.getInstance();
        // A service whose last call succeeded can still be queued, and the entry keeps the session
        // cookie.
        manager.queueService(service);
        QueuedService[] queued = manager.getQueuedServices(false);
        assertEquals("SID=abc", queued[0].getCookie());
        assertTrue(manager.cancel(queued[0]));
    }
}
