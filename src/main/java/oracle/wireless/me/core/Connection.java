package oracle.wireless.me.core;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Connection class represents a connection between the consumer application
 * and the rCache server.
 */
public class Connection {

	// HTTP session header field name
	private static final String HTTP_SESSION_HEADER_NAME  = "set-cookie";

	// HTTP reply session header field name
	private static final String HTTP_REPLY_SESSION_HEADER_NAME  = "cookie";

	// HTTP session header field key value
	private static final String HTTP_SESSION_HEADER_KEY = "JSESSIONID";

	private static final Random idGenerator = new Random();

	private int connId;
	private String url = null;

	private String cookie = null;

	/**
	 * Defines an instance of a new Connection object.
	 * 
	 * @param url the URL to connect to.
	 */
	public Connection(String url) {
		// The id is random, so two connections are not guaranteed distinct ids.
		this.connId = idGenerator.nextInt();
		this.url = url;
	}

	/**
	 * This method is used to close the connection.
	 * 
	 */
	public void close() {
	}

	/**
	 * Returns the url of the connection.
	 * 
	 * @return String the url of the connection
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Creates an instance of Service.
	 *
	 * @param serviceName the name of the service
	 * @return Service the created service
	 */
	public Service createService(String serviceName) {
		return new Service(serviceName, this);
	}

	/**
	 * Invokes a service.
	 * This method is used by the service layer. It should 
	 * not be used by an user application directly.
	 *
	 * @param serviceName the name of the service
	 * @param methodName the name of the method within the service 
	 * @param parms the array of parameters to send with the request
	 * @return Object Java equivalent decoded from the result from remote service
	 * @exception ServiceException
	 */
	Object invokeService(String serviceName, String methodName, Vector parms)
		throws ServiceException	{
		try {		
			XmlRpcClient xmlrpc = new XmlRpcClient();
			// The caller's Vector is left unchanged. Null elements are sent as the string
			// "__null__".
			Vector params = new Vector(parms.size());
			int i;
			int limit;

			for (i = 0, limit = parms.size(); i < limit; i++) {
				Object value = parms.elementAt(i);
				if (value != null) {
					params.addElement(value);
				} else {
					params.addElement("__null__");
				}			
			}

			return xmlrpc.execute(serviceName + "." + methodName, params, this);			
		} catch (ServiceException se) {
			throw se;
		} catch (Exception e) {
			// Only the message is kept, and the code is UNKNOWN_CODE.
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Returns the connection id.
	 * 
	 * @return int the connectino id
	 */
	int getConnId() {
		return connId;
	}

	/**
	 * For internal use only.
	 */
	String getCookie() {
		return cookie;
	}

	/**
	 * For internal use only.
	 */
	void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * For internal use only.
	 */
	void addCookie(HttpConnection conn)
	throws java.io.IOException {
		if (cookie != null) {
			// Request properties can be set only before the request is sent, so this must run
			// before the connection is opened.
			conn.setRequestProperty(HTTP_REPLY_SESSION_HEADER_NAME, cookie);
		}
	}

	/**
	 * For reading cookies.
	 */
	void getCookie(HttpConnection conn)
		throws java.io.IOException {
		int i = 0;
		// Header indexes run from 0 until the key is null. If several set-cookie headers arrive,
		// the last one wins.
		while ((conn.getHeaderFieldKey(i)) != null) {
			String headerKey = conn.getHeaderFieldKey(i);
			String headerVal = conn.getHeaderField(i);
			if (headerKey.equalsIgnoreCase(HTTP_SESSION_HEADER_NAME)) { 
				// chop the string at point of first ';'
				int end = headerVal.indexOf(";");
				// The cookie attributes are dropped. Example: "JSESSIONID=abc; Path=/" is stored
				// as "JSESSIONID=abc".
				cookie = end >= 0 ? headerVal.substring(0, end) : headerVal;
			}
			i++;
		}
	}

	/**
	 * Check the response code
	 */
	void checkResponseCode(HttpConnection conn) throws IOException {
		int response_code = conn.getResponseCode();
		// Any code other than 200 fails, including other 2xx codes. The message has the form
		// "code; reason".
		if (response_code != HttpConnection.HTTP_OK) {
			throw new IOException(response_code + "; " + conn.getResponseMessage());
		}
	}
}
