package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/* package */class XmlRpcClient {
  public final static int initErrorStackSize = 5;

  public final static int maxErrorStackSize = 15;

  /**
   * Shared by all clients, since it is static. Entries are plain text lines holding the time in
   * milliseconds and the message.
   */
  public final static Vector errorStack = new Vector(initErrorStackSize);

  /**
   * Kept between calls: the last value parseResponse parsed. If parsing fails, parseResponse
   * throws.
   */
  Object result = null;

  // constructors
  public XmlRpcClient() {

  }

  /**
   * Execute an XML-RPC method and parse its response.
   * 
   * @param method
   *          The remote method name
   * @param parameters
   *          The remote method parameters
   * @param conn
   *          The WSM connection object
   * @return The remote method calls return value.
   */
  public Object execute(String method, Vector parameters, Connection conn)
      throws Exception {
    XmlRpcParser parser = executeRequest(method, parameters, conn);
    if (parser != null) {
      Object result = parser.parseResponse();

      // A fault response is parsed into an exception object and thrown to the caller.
      if (result != null && (result instanceof Exception)) {
        throw (Exception) result;
      }

      return result;
    }

    // Not reached: executeRequest returns a parser or throws.
    return null;
  }

  Object parseResponse(byte[] buf) throws Exception {
    try {
      ByteArrayInputStream byteInp = new ByteArrayInputStream(buf);
      InputStreamReader in = new InputStreamReader(byteInp);

      XmlRpcParser parser = new XmlRpcParser(in);
      result = parser.parseResponse();
    }
    catch (Exception ex) {
      // Parse errors are logged and rethrown.
      writeToErrorStack(ex);
      throw ex;
    }

    if (result instanceof Exception) {
      throw (Exception) result;
    }
    
    return result;
  }

  /**
   * Execute an XML-RPC method and return the response buffer.
   * 
   * @param method
   *          The remote method name
   * @param parameters
   *          The remote method parameters
   * @param c
   *          The WSM connection object
   * @return The buffered remote method calls return value.
   */
  public byte[] executeBuffer(String method, Vector parameters, Connection c)
      throws Exception {
    XmlRpcParser parser = executeRequest(method, parameters, c);

    return parser.getPayload();
  }

  /**
   * Execute an XML-RPC request using the given connection.
   * 
   * @param method
   *          The remote method name
   * @param parameters
   *          The remote method parameters
   * @param conn
   *          The WSM connection object
   * @return The parser filled with the response
   */
  public XmlRpcParser executeRequest(String method, Vector parameters,
      Connection conn) throws Exception {
    XmlRpcParser parser = null;

    HttpConnection httpConn = null;
    InputStream in = null;
    OutputStream out = null;
    byte[] body = null;

    try {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      OutputStreamWriter writerOut = new OutputStreamWriter(byteOut);
      XmlRpcWriter writer = new XmlRpcWriter(writerOut);
      writer.writeCall(method, parameters);
      writerOut.flush();
      body = byteOut.toByteArray();
      int contentLength = body.length;

      httpConn = (HttpConnection) Connector.open(conn.getURL(),
          Connector.READ_WRITE);

      // add cookie to connection
      conn.addCookie(httpConn);

      // request set up
      httpConn.setRequestMethod("POST");
      // The length is the byte count of the body after encoding with the default charset.
      httpConn.setRequestProperty("Content-Length", Integer
          .toString(contentLength));
      httpConn.setRequestProperty("Content-Type", "text/xml");

      out = httpConn.openOutputStream();
      out.write(body);

      // Called after the body is written; asking for the response code is what sends the request.
      conn.checkResponseCode(httpConn);

      // retrieve the cookie in case it needs to be supplied to subsequent
      // connections.
      conn.getCookie(httpConn);

      in = httpConn.openInputStream();
      // The parser reads the whole response in its constructor, so the finally block can close the
      // stream afterwards.
      parser = new XmlRpcParser(new InputStreamReader(in));
    }
    catch (ConnectionNotFoundException cnfex) {
      throw new ServiceException(
          "ConnectionNotFoundException thrown with message " + cnfex.getMessage(), 
          ServiceException.CONNECTION_FAILED);
    }
    catch (IOException ioe) {
      // Connection and I/O failures become CONNECTION_FAILED. Any other exception is logged and
      // rethrown.
      throw new ServiceException(
          "IOException thrown with message " + ioe.getMessage(), 
          ServiceException.CONNECTION_FAILED);
    }
    catch (Exception ex) {
      writeToErrorStack(ex);
      throw ex;
    }
    finally {
      try {
        if (httpConn != null) {
          httpConn.close();
        }

        if (in != null) {
          in.close();
        }

        if (out != null) {
          out.close();
        }
      }
      catch (IOException ioex) {
        writeToErrorStack(ioex);
      }
    }

    return parser;
  }

  /**
   * Stores the parsed result.
   * 
   * @param result
   *          The result
   */
  void setParsedObject(Object result) {
    this.result = result;
  }

  /**
   * Write a report to the error stack
   */
  void writeToErrorStack(Exception ex) {
    // When the stack is full it is emptied, not trimmed. It never holds more than 15 entries.
    if (errorStack.size() >= maxErrorStackSize) {
      // clean it
      errorStack.removeAllElements();
    }

    errorStack.addElement("Current Time Stamp: "
        + System.currentTimeMillis() + " Error Msg: " + ex.getMessage());
  }

}
