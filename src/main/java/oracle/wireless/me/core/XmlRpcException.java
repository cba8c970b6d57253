package oracle.wireless.me.core;

/**
 * This class defines an XML-RPC specific exception. In order to match the original XML-RPC specification it has only
 * one constructor with to parameters in given order, the fault code and a detail message.
 */
public class XmlRpcException extends Exception {
    // constants

    /**
     * No recovery necessary
     */
    final static int NONE = 0;

    /**
     * Recovery is possible using looping
     */
    final static int RECOVERABLE = 1;

    /**
     * Recovery does not work with a fatal implementation failure.
     */
    final static int FATAL = 2;

    // fingers off

    /**
     * The fault code for transportation and tests
     */
    final public int code;

    // constructor

    /**
     * The only constructor based on the original XML-RPC specification.
     * 
     * @seealso #code
     */
    public XmlRpcException(int code, String msg) {
        // The code is stored as given; it is not checked against NONE, RECOVERABLE or FATAL.
        super(msg);
        this.code = code;
    }
}
