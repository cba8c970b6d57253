package oracle.wireless.me.core;

/**
 * ServiceException is thrown by methods in the library.
 *
 */
public class ServiceException extends Exception {
	
	
	/**
	 * Defines the default error code.
	 */
	 public static final int UNKNOWN_CODE = -1;
	 
	/**
	 * Defines error code for connection failure.
	 */
	 public static final int CONNECTION_FAILED = -2;

	/**
	 * Defines error code for an empty server name in a queued service.
	 */
	 public static final int QUEUE_EMPTY_SERVICE = -3;

	/**
	 * Defines error code when opening of a cache store fails.
	 */
	 public static final int OPEN_CACHE_STORE_FAILED = -4;

	/**
	 * Defines error code for an unknown cache record type.
	 */
	 public static final int UNKNOWN_RECORD_TYPE = -5;

	 /**
	  * Defines error code for general cache store access failure.
	  */
	  public static final int CACHE_FAILURE = -6;

	 /**
	  * Defines error code for mismatched parameter type.
	  */
	  public static final int PARAM_TYPE_MISMATCH = -7;

	  /**
	   * Defines error code for Response is null.
	   */
	   public static final int REPSONSE_IS_NULL = -8;

   /**
    * Defines error code for an IO error during request buffer(queue)
    * service insertion.
 	*/
	public static final int BUFFER_REQ_IOERROR = -9;

   /**
    * Defines error code for an unsupported parameter type for a queued service
	*/
	public static final int UNSUPPORTED_PARAM_TYPE = -10;

	/**
	 * Defines error code for an invalid cache record id.
	 */
	 public static final int INVALID_CACHE_REC_ID = -11;

	 /**
	  * Defines error code for the data corruption in a cache record.
	  */
	  public static final int BUF_REQ_REC_CORRUPTED = -12;

	  // Service exception error code;
	  private int errorCode = UNKNOWN_CODE;


	/**
	 * Creates an instance of ServiceException.
	 */
	public ServiceException() {
		super();
		this.errorCode = UNKNOWN_CODE;
	}
	
	/**
	 * Creates an instance of ServiceException with particular error message.
	 *
	 * @param message Exception message
	 */
	public ServiceException(String message) {
		super(message);
		this.errorCode = UNKNOWN_CODE;
	}

	/**
	 * Creates an instance of ServiceExcepton with particlular error message 
	 * and error code.
	 *
	 * @param message Exception message
	 * @param errCode Exception error code
	 */
	public ServiceException(String message, int errCode) {
		super(message);
		// Codes are negative, and -1 (UNKNOWN_CODE) is the default. The cache classes use
		// UNKNOWN_RECORD_TYPE, CACHE_FAILURE and INVALID_CACHE_REC_ID.
		this.errorCode = errCode;
	}

	/**
	 * Returns UNKNOWN_CODE for exceptions built without a code, including those wrapping other
	 * exceptions in Connection.invokeService.
	 */
	public int getErrorCode(){
		return errorCode;
	}
}
