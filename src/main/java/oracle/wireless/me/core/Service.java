package oracle.wireless.me.core;

import java.util.Vector;

import oracle.wireless.me.core.impl.ResponseImpl;

/**
 * Service class represents a remote service provided by a back-end. 
 * Its methods are invoked through the owning connection.
 */
public class Service {
	private String serviceName;
	private String methodName;
	private Vector parameters;
	private Connection conn;
	
	Service(String serviceName, Connection conn)
	{
		this.serviceName = serviceName;
		this.conn = conn;
	}

	/**
	 * Gets the connection.
	 */
	public Connection getConnection() {
		return this.conn;
	}


	/**
	 * Returns the name of the service.
	 */
	public String getServiceName() {
		return this.serviceName;
	}
	
	/**
	 * Gets the method name.
	 */
	String getMethodName() {
		return this.methodName;
	}

	/**
	 * Gets the parameters.
	 */
	Vector getParameters() {
		return this.parameters;
	}

	
	/**
	 * Invokes the method with parameters.
	 *
	 * @param methodName the name of the method with a service
	 * @param params the Vector of parameters to send with the request
	 * @return Response the response of the request, or null if there is no result
	 */
	public Response invoke(String methodName, Vector params) 
	throws ServiceException {
		// These are stored before the call, so the getters reflect the last attempt even when it
		// failed.
		this.methodName = methodName;
		this.parameters = params;
		Response repObj = null;
		Object obj = null;

		try {
			// After close(), conn is null, and the resulting NullPointerException passes through
			// unwrapped because only ServiceException is caught.
			obj = conn.invokeService(serviceName, methodName, params);
			if (obj != null) {
				repObj = new ResponseImpl(this, obj);
			}
			return repObj;
		} catch (ServiceException se){
			throw se;
		}
	}

	/**
	 * Closes the service object and internally associated resources. 
	 */
	public void close() {
		// Clearing every field makes this object unusable.
		this.conn = null;	
		this.serviceName = null;
		this.methodName = null;
		this.parameters = null;

	}

}
