package oracle.wireless.me.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import locationserver.LocationServer;
import oracle.wireless.me.midlet.yp.Phone;

/** The offline request queue, on the phone's record store, with the location server down, then up. */
public class OfflineQueueTest {

    private static void assertQueued(QueuedService[] queued, QueuedService service) {
        assertEquals(1, queued.length);
        assertEquals(service.getCSRId(), queued[0].getCSRId());
        assertEquals("getsubcategories", queued[0].getMethodName());
        assertEquals("/Food", queued[0].getParameters().elementAt(0));
    }

    @Test
    public void queuedCallIsSentWhenTheServerIsUpThenCancelled() throws Exception {
        Phone.start();
        Connection conn = new Connection("http://localhost:" + LocationServer.XMLRPC_PORT + "/RPC2");
        ServiceManager manager = ServiceManager.getInstance();
        try {
            manager.queueService(conn.createService("ypservice"));
            fail("a service never invoked must be refused");
        } catch (ServiceException empty) {
            assertEquals(ServiceException.QUEUE_EMPTY_SERVICE, empty.getErrorCode());
        }

        Service service = conn.createService("ypservice");
        Vector args = new Vector();
        args.addElement("/Food");
        try {
            service.invoke("getsubcategories", args);
            fail("the server is down");
        } catch (ServiceException down) {
            assertEquals(ServiceException.CONNECTION_FAILED, down.getErrorCode());
        }
        QueuedService queued = manager.queueService(service);
        assertQueued(manager.getQueuedServices(false), queued);
        assertFalse(queued.getInvocationStatus());

        LocationServer.start();
        long end = System.currentTimeMillis() + 40000;
        while (!queued.getInvocationStatus()) {
            assertTrue("the worker sent nothing", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertNull(manager.getQueuedServices(false));
        assertQueued(manager.getQueuedServices(true), queued);
        assertEquals("TTT", queued.getResponse().getEnumeration().nextElement());

        assertTrue(manager.cancel(queued));
        assertNull(manager.getQueuedServices(true));
    }
}
