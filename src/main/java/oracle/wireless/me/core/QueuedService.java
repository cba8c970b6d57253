package oracle.wireless.me.core;

import java.util.Vector;

import oracle.wireless.me.core.impl.ResponseImpl;

/**
 * The class is used to generate report for an invoked service.
 * The methods contained are:
 *
 *          getURL()     - the URL used to specify the remote service 
 *          getServiceName() - which owns the queued service
 *          getMethodName()  - the method name of the queued service
 *          getParameters()  - the parameters of the queued service
 *          getCSRId()       - the record id of the queued service
 * 
 *          getInvocationStatus() - true if the associated service record
 *                                  is marked as done (REC_DQ_SRV).
 *                                - false otherwise.
 *          getResponse           - the decoded result from remote server
 */
public class QueuedService {

	private String cookie;
	private String url;
	private String serviceName;
	private String methodName;
	private Vector parameters;

	// Pointer to service record Id 
	private int CSR_Id = -1;

	QueuedService(
		String url, 
		String cookie, 
		String serviceName, 
		String methodName,
		Vector parms) {
		this.cookie = cookie;
		this.url = url;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.parameters = parms;
	}

	String getCookie() {
		return this.cookie;	
	}

	/**
	 * Gets the URL.
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * Gets the service name.
	 */
	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * Gets the method name.
	 */
	public String getMethodName() {
		return this.methodName;
	}

	/**
	 * Gets the parameters.
	 */
	public Vector getParameters() {
		return this.parameters;
	}

	/**
	  * Gets the record id for the queued service.
	  */
	 public int getCSRId() {
		 return CSR_Id;
	 }

	 /**
	  * For internal use only.
	  */
	 void setCSRId(int id) {
		 this.CSR_Id = id;
	 }

	 /**
	  * Restores the Connection class.
	  */
	 Connection restoreConnection() {
		// The new Connection gets a fresh random id; only the cookie carries the server session
		// over.
		Connection conn = new Connection(url);
		conn.setCookie(cookie);
		return conn;
	}

	/**
	 * Restores the Service class.
	 */
	Service restoreService(Connection conn) {
		return conn.createService(serviceName);
	}

	/**
	 * Gets the service invocation status.
	 *     - true if the associated service record is marked as done
	 *       (REC_DQ_SRV).
	 *     - false otherwise
	 */
	public boolean getInvocationStatus() throws ServiceException {
		boolean bStatus = false;
		
		// getInstance either returns an instance or throws, so cm is never null here. The url
		// matters only if no instance exists yet.
		CacheManager cm = CacheManager.getInstance(ServiceManager.reqMgrID);
		if (cm != null) {
			
			// An unknown record id throws ServiceException (CACHE_FAILURE) here instead of
			// returning null.
			CacheServiceRecord sr = cm.getServiceById(this.CSR_Id);
			if (sr != null && sr.getTypeCode() == CacheManager.REC_DQ_SRV) {
				bStatus = true;
			} 
		}
		return bStatus;
	}
	
	
	/**
	 * Gets the response from the server when this queued service is invoked.
	 *
	 *@return Obj the response
	 */
	public Response getResponse() throws Exception {
		Response repObj = null;
		
		CacheManager cm = CacheManager.getInstance(ServiceManager.reqMgrID);
		if (cm != null) {
			
			CacheServiceRecord sr = cm.getServiceById(this.CSR_Id);
			if (sr != null && sr.getTypeCode() == CacheManager.REC_DQ_SRV) {
				int[] rIds = sr.getResponseIDs();
				// Only the first stored response is used.
				CacheResponseRecord rr = sr.getResponseById(rIds[0]);
				byte[] data = rr.getData();
				
				if (data != null && data.length > 0) {
					Object obj = null;
				
					try {
						XmlRpcClient xmlRpc = new XmlRpcClient();
						obj = xmlRpc.parseResponse(data);
						if (obj != null) 
							repObj = new ResponseImpl(null, obj);				
					} catch (Exception e) {
						throw e;
					}
				}
			}			
		}	

		return repObj;
	}
}
