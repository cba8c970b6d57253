package oracle.wireless.me.location;

import oracle.wireless.me.core.ServiceException;

/**
 * The LBSException defines the exception thrown by the LBS services
 */
public class LBSException extends ServiceException
{
  /**
   * Construct a new LBSException.
   */
  public LBSException()
  {
  }

  /**
   * Construct a new LBSException. The message is not retained.
   */
  public LBSException(String msg)
  {
  }

  /**
   * Construct a new LBSException. The error message and the error
   * code are not retained.
   *
   * @param msg Error message
   * @param code Error code
   */
  public LBSException(String msg, int code)
  {
  }
}
