package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * The <code>ServiceManager</code> can only be obtained through <code>getInstance</code> call. Once obtained, it
 * provides services for queueing service requests in the request cache, listing and cancelling them. A worker thread
 * periodically executes the queued requests and stores their responses in the cached service records.
 */

public class ServiceManager implements Runnable {
  // constants
  /**
   * The record store id.
   */
  final static String reqMgrID = "oracle-j2me-req-buf";

  // static fields
  private static final Object serviceManagerLock = new Object();

  /**
   * Created lazily by getInstance under serviceManagerLock and set only once its init has
   * succeeded; reset to null by close.
   */
  private static volatile ServiceManager instance = null;

  /**
   * Set only after init has succeeded. A failed init or close clears it, so the next getInstance
   * call tries again from scratch.
   */
  private static boolean instanceCreated = false;

  private CacheManager reqMgr = null;

  private Thread connStsMonitor = null;

  /**
   * Cleared by close. The worker only notices this after its current 15 s sleep, because the
   * thread is never interrupted.
   */
  private volatile boolean runSingal = true;

  // static methods

  /**
   * Returns the reference to this servicemanager object (singleton). The initialization starts the worker thread if
   * there are new requests in the request cache.
   * 
   * @returns A reference to ServiceManager object.
   * @exception ServiceException
   */
  public static ServiceManager getInstance() throws ServiceException {

    // The outer check skips the lock once the instance exists. The inner check stops two racing
    // callers from both creating one.
    if (instance == null && instanceCreated == false) {
      synchronized (serviceManagerLock) {
        if (instance == null && instanceCreated == false) { // double checking
          try {
            ServiceManager manager = new ServiceManager();
            // init runs before the instance is published, so no caller sees it half made. If init
            // throws, both fields are reset and the exception is passed on to the caller.
            manager.init();
            instance = manager;
            instanceCreated = true;
          }
          catch (ServiceException se) {
            instance = null;
            instanceCreated = false;
            throw se;
          }
        }
      }
    }

    return instance;
  }

  // construcor

  /**
   * Private constructor to initialize this object.
   */
  private ServiceManager() {

  }

  /**
   * To init this singleton object. Opens the request cache and starts the worker thread if new requests are cached.
   * 
   * @exception ServiceException
   */
  private void init() throws ServiceException {

    if (reqMgr == null) {
      reqMgr = CacheManager.getInstance(reqMgrID);
    }

    if (reqMgr != null) {
      // launch the worker thread only if there are new services in cache
      int[] recIds = null;
      try {
        // REC_EQ_SRV is the type queueService stores new records with, and the one the worker
        // polls.
        recIds = reqMgr.getServiceRecordIds(CacheManager.REC_EQ_SRV);
      }
      catch (ServiceException se) {
        throw se;
      }

      // The worker is started only when there is something to send; otherwise queueService starts
      // it later.
      if (recIds != null && recIds.length > 0) {
        // launch only if any new requests
        synchronized (this) {
          // Start a worker only if none exists or the last one has ended, so at most one runs per
          // manager. This check is repeated in queueService under the same monitor.
          if (connStsMonitor == null
              || (connStsMonitor != null && !connStsMonitor.isAlive())) {
            connStsMonitor = new Thread(this);
            connStsMonitor.start();
          }
        }
      }
    }
  }

  /**
   * Get the list of queued services currently on the device or queued on the device.
   * 
   * @param refreshResponse
   *          If <code>true</code>, refresh the reponses of all the CSRs.
   * @return If success, return the list of queued services in QueuedService objects. if no queued service is on the
   *         device, return null.
   * @exception ServiceException
   */
  public QueuedService[] getQueuedServices(boolean refreshResponse)
      throws ServiceException {
    // refreshResponse selects REC_DQ_SRV instead of REC_EQ_SRV.
    int[] recIds = reqMgr
        .getServiceRecordIds(refreshResponse ? CacheManager.REC_DQ_SRV : CacheManager.REC_EQ_SRV);

    // When nothing matches, the result is null, not an empty array.
    if (recIds != null && recIds.length > 0) {
      QueuedService[] qs = new QueuedService[recIds.length];
      for (int i = 0; i < recIds.length; i++) {
        // An entry is null when its record is missing or holds no data.
        qs[i] = getQueuedService(recIds[i]);
      }

      return qs;
    }

    return null;
  }

  /**
   * Helper funciton to retrieve a QueuedService object
   */
  private QueuedService getQueuedService(int recId) throws ServiceException {
    CacheServiceRecord csr = null;
    
      csr = reqMgr.getServiceById(recId);

      if (csr != null) {
        byte[] buf = csr.getData();
        if (buf != null && buf.length > 0) {
          ByteArrayInputStream byteInp = null;
          DataInputStream dataInp = null;
          try {
            byteInp = new ByteArrayInputStream(buf);
            dataInp = new DataInputStream(byteInp);

            // Fields are read in exactly the order queueService writes them: url, cookie, service,
            // method, marked type list, then values. Both methods must change together.
            String url = dataInp.readUTF();

            String cookie = dataInp.readUTF();
            // The marker that queueService writes for a null or blank cookie becomes null again.
            if (cookie != null && cookie.equals("__empty_cookie__")) {
              cookie = null;
            }

            String serviceName = dataInp.readUTF();

            String methodName = dataInp.readUTF();

            // read the param defs
            String tmpStr = dataInp.readUTF();
            // A wrong marker means the record does not have the expected layout: BUF_REQ_REC_CORRUPTED.
            if (!tmpStr.equals("__start_param_def__")) {
              throw new ServiceException(
                  "Cached Service Record corrupted!", 
                  ServiceException.BUF_REQ_REC_CORRUPTED);
            }

            int paramSize = dataInp.readInt();
            String paramDefArray[] = new String[paramSize];
            Vector params = new Vector(paramSize);

            for (int i = 0; i < paramSize; i++) {
              tmpStr = dataInp.readUTF();
              paramDefArray[i] = tmpStr;
            }

            tmpStr = dataInp.readUTF();
            if (!tmpStr.equals("__end_param_def__")) {
              throw new ServiceException(
                  "Cached Service Record corrupted!", 
                  ServiceException.BUF_REQ_REC_CORRUPTED);
            }
            // read the parameter types and values
            for (int i = 0; i < paramSize; i++) {
              // The type names must match those written in queueService.
              if (paramDefArray[i].equals("int")) {
                params.addElement(new Integer(dataInp.readInt()));
              }
              else if (paramDefArray[i].equals("boolean")) {
                params.addElement(new Boolean(dataInp.readBoolean()));
              }
              else if (paramDefArray[i].equals("date")) {
                params.addElement(new Date(dataInp.readLong()));
              }
              else if (paramDefArray[i].equals("string")) {
                params.addElement(dataInp.readUTF());
              }
            }

            QueuedService qs = new QueuedService(url, cookie, serviceName,
                methodName, params);
            qs.setCSRId(recId);

            return qs;

          }
          catch (IOException iex) {
            // A truncated or unreadable record is reported as BUFFER_REQ_IOERROR.
            throw new ServiceException(iex.getMessage(), 
                ServiceException.BUFFER_REQ_IOERROR);
          }
        }
      }
      
      return null;
  }

  /**
   * Method to queue a service for future execution.
   * 
   * @param s
   *          The service to be queued and executed as soon as a network connection is available.
   * @return If success, return a reference to the queued service.
   * @exception throws ServiceException exception with the following errors: code -3, empty service; code -10,
   *              unsupported data types; code -9, IO error.
   */
  public QueuedService queueService(Service s) throws ServiceException {
    ByteArrayOutputStream byteOut = null;
    DataOutputStream dataOut = null;
    Vector params = null;
    int paramsSize = 0;

    try {
      byteOut = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(byteOut);

      // write url
      dataOut.writeUTF(s.getConnection().getURL());
      // write cookie
      String cookie = s.getConnection().getCookie();
      // A null or blank cookie is stored as a marker and read back as null.
      if (cookie == null || cookie.trim().length() <= 0) {
        // use the marker "__empty_cookie__" to indicate that no valid
        // cookie is available
        cookie = "__empty_cookie__";
      }
      dataOut.writeUTF(cookie);
      // writeservice name
      dataOut.writeUTF(s.getServiceName());
      // write method name
      String methodName = s.getMethodName();
      // Nothing has been stored yet, so this rejection leaves the cache unchanged.
      if (methodName == null || methodName.trim().length() == 0) {
        throw new ServiceException(
            "Empty Service can not be queued", 
            ServiceException.QUEUE_EMPTY_SERVICE);
      }
      else {
        dataOut.writeUTF(methodName);
      }
      params = s.getParameters();
      // write param size
      paramsSize = params.size();
      // write param type def
      // add leading and ending marker to param definition
      dataOut.writeUTF("__start_param_def__");
      // The count and all type names come before any value, so the reader can size its arrays
      // first. Both passes must walk params in the same order.
      dataOut.writeInt(params.size());
      for (int i = 0; i < paramsSize; i++) {
        Object obj = params.elementAt(i);
        if (obj instanceof Integer) {
          dataOut.writeUTF("int");
        }
        else if (obj instanceof Boolean) {
          dataOut.writeUTF("boolean");
        }
        else if (obj instanceof Date) {
          dataOut.writeUTF("date");
        }
        else if (obj instanceof String) {
          dataOut.writeUTF("string");
        }
        else {
          // This happens during the type pass, before any value is written or anything is stored.
          throw new ServiceException(
              "Unsupported data type " + obj.getClass().getName(), 
              ServiceException.UNSUPPORTED_PARAM_TYPE);
        }
      }
      dataOut.writeUTF("__end_param_def__");
      // write each param using the type deifnitions
      for (int i = 0; i < paramsSize; i++) {
        Object obj = params.elementAt(i);
        if (obj instanceof Integer) {
          dataOut.writeInt(((Integer) obj).intValue());
        }
        else if (obj instanceof Boolean) {
          dataOut.writeBoolean(((Boolean) obj).booleanValue());
        }
        else if (obj instanceof Date) {
          dataOut.writeLong(((Date) obj).getTime());
        }
        else if (obj instanceof String) {
          dataOut.writeUTF((String) obj);
        }
      }

      byte[] buf = byteOut.toByteArray();
      dataOut.close();
      byteOut.close();

      // store it
      CacheServiceRecord csr = 
          reqMgr.addServiceRecord(buf, CacheManager.REC_EQ_SRV);

      // Built from the Service itself, so the cookie here is the one given, not the stored marker.
      QueuedService qs = new QueuedService(
          s.getConnection().getURL(), s.getConnection().getCookie(), 
          s.getServiceName(), s.getMethodName(), s.getParameters());
      qs.setCSRId(csr.getRecordId());

      // Started only after the record is stored, so the worker's first poll, 15 s later, can find
      // it.
      synchronized (this) {
        if (connStsMonitor == null
            || (connStsMonitor != null && !connStsMonitor.isAlive())) {
          connStsMonitor = new Thread(this);
          connStsMonitor.start();
        }
      }

      return qs;
    }
    catch (IOException iex) {
      throw new ServiceException(iex.getMessage(), 
          ServiceException.BUFFER_REQ_IOERROR);
    }
  }

  /**
   * Cancel a queued service by deleting its cached service record.
   * 
   * @param serv
   *          The queued service to be cancelled.
   * @return true if the record was deleted or the cache reports error code -11 for it. Otherwise, return false.
   **/
  public boolean cancel(QueuedService serv) {
    try {
      reqMgr.deleteService(serv.getCSRId());
    }
    catch (ServiceException se) {
      // INVALID_CACHE_REC_ID from the cache also counts as cancelled.
      if (se.getErrorCode() == ServiceException.INVALID_CACHE_REC_ID) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  /**
   * Cancel, through cancel, every queued service of an endpoint, whether still waiting or already
   * answered. Services of other endpoints stay queued.
   * 
   * @param url
   *          the endpoint of the queued services to be cancelled.
   * @return true if each of them was cancelled. Otherwise, return false.
   */
  public boolean cancelAll(String url) {
    boolean cancelled = true;
    try {
      for (int pass = 0; pass < 2; pass++) {
        QueuedService[] qs = getQueuedServices(pass == 1);
        for (int i = 0; qs != null && i < qs.length; i++) {
          if (qs[i] != null && url.equals(qs[i].getURL()) && !cancel(qs[i])) {
            cancelled = false;
          }
        }
      }
    }
    catch (ServiceException se) {
      return false;
    }
    return cancelled;
  }

  /**
   * Closes the ServiceManager: stops the worker thread and closes the request cache. The next
   * getInstance call makes a new ServiceManager.
   */
  public void close() throws ServiceException {
    // The cache is closed at once, while the worker may still wake once. Any error it then gets is
    // swallowed by run.
    runSingal = false;
    synchronized (serviceManagerLock) {
      if (instance == this) {
        instance = null;
        instanceCreated = false;
      }
    }
    
    if (reqMgr != null) {
      reqMgr.closeRecStore();
    }
  }

  /**
   * The implementation of the Runnable interface. Every 15 seconds it executes up to three new queued services and
   * stores their responses in the cached service records, until <code>close()</code> is called.
   */
  public void run() {
    while (runSingal) {
      try {
        // The sleep comes first, so a new request waits at least 15 s. An interrupt only cuts the
        // sleep short; the flag is checked right after.
        Thread.sleep(15000); // 15s
      }
      catch (InterruptedException iex) {
        // ignore
      }

      // stop if closed while sleeping
      if (runSingal) {

        try {
          int[] recIds = reqMgr
              .getServiceRecordIds(CacheManager.REC_EQ_SRV);
          // A null id array throws here; the exception is caught below and the whole cycle is
          // skipped.
          int recSize = recIds.length;

          // try monitoring up to 3 requests at a time
          if (recSize > 3) {
            // Only the first three ids are sent per cycle; the rest wait for later cycles.
            recSize = 3;
          }

          XmlRpcClient client = new XmlRpcClient();
          for (int i = 0; i < recSize; i++) {
            // Any exception, including a null record, skips only this id, which is retried next
            // cycle; the batch goes on with the next id.
            try {
              QueuedService qs = this.getQueuedService(recIds[i]);
              Connection conn = qs.restoreConnection();
              byte[] bytes = client.executeBuffer(qs.getServiceName() + "."
                  + qs.getMethodName(), qs.getParameters(), conn);

              // Only a non-empty response is stored; otherwise the record is left as it is.
              if (bytes != null && bytes.length > 0) {
                CacheServiceRecord csr = reqMgr.getServiceById(recIds[i]);
                csr.addResponse(bytes);
              }
            }
            catch (Exception ex) {
            }
          }
        }
        catch (ServiceException sex) {
        }
        catch (Exception ex) {
        }

      }// if
    }

  }// run
}
