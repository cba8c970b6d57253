package oracle.wireless.me.core;

import java.util.Date;
import java.util.Enumeration;

/**
 * Response is the decoded reply of a service invocation, as returned by
 * Service.invoke and QueuedService.getResponse. The typed getters read the
 * reply as the type the caller expects it to be.
 */
public interface Response {

	/**
	 * Returns the error code of an error reply, or 0 if the reply is no error.
	 */
	public int getReturnCode();

	/**
	 * Returns the error message of an error reply, or null.
	 */
	public String getErrorMsg();

	/**
	 * Returns the elements of an array reply, or null.
	 */
	public Enumeration getEnumeration();

	public int getInt();

	public String getString();

	public Date getDate();

	public boolean getBoolean();

	/**
	 * Returns the service that was invoked, or null for a queued service.
	 */
	public Service getService();

	/**
	 * Releases the reply.
	 */
	public void close();
}
