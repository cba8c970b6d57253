/*
 * Holds a decoded XML-RPC result together with the service that produced it, and its typed getters
 * simply cast that raw object. An error result is a Hashtable with "errorCode" and "errorString"
 * keys; getReturnCode gives 0 when there is no code. close clears both references, so getters
 * afterwards see a null result.
 */
package oracle.wireless.me.core.impl;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;

public class ResponseImpl implements Response
{
  private Object rawXmlRpcObj;
  private Service service;
  
  public ResponseImpl(Service service, Object rawXmlRpcObj)
  {
    this.rawXmlRpcObj = rawXmlRpcObj;
    this.service = service;
  }
  
  public String getErrorMsg()
  {
    if (rawXmlRpcObj instanceof Hashtable)
    {
      Hashtable err = (Hashtable)rawXmlRpcObj;
      
      if (err.containsKey("errorString"))
        return (String)err.get("errorString");
    }
    
    return null;
  }
  
  public Enumeration getEnumeration()
  {
    if (rawXmlRpcObj instanceof Vector)
      return ((Vector)rawXmlRpcObj).elements();
    else if (rawXmlRpcObj != null && rawXmlRpcObj instanceof Hashtable)
    {
      Hashtable h = (Hashtable)rawXmlRpcObj;

      // Only a table holding both error keys counts as an error; one holding only errorCode is
      // read as indexed values.
      if (h.containsKey("errorCode") && h.containsKey("errorString"))
        return null; // error hashtable
      
      // hashtable with "__v<index>__" keys: convert it to a Vector
      // and return an enum over the vector
      int size = h.size();
      
      if (size > 0)
      {
        Vector v = new Vector(size);
        
        // With size 2 this reads "__v0__" then "__v1__"; a missing key adds a null element.
        for (int i=0; i<size; i++)
          v.addElement(h.get("__v" + i + "__"));
        
        return v.elements();
      }
    }
    
    return null;
  }
  
  public int getInt()
  {
    // A result that is not an Integer throws ClassCastException here.
    return ((Integer)rawXmlRpcObj).intValue();
  }
  
  public Service getService()
  {
    return service;
  }
  
  public String getString()
  {
    return (String)rawXmlRpcObj;
  }
  
  public Date getDate()
  {
    return (Date)rawXmlRpcObj;
  }
  
  public boolean getBoolean()
  {
    return ((Boolean)rawXmlRpcObj).booleanValue();
  }
  
  public void close()
  {
    rawXmlRpcObj = null;
    service = null;
  }
  
  public int getReturnCode()
  {
    if (rawXmlRpcObj instanceof Hashtable)
    {
      Hashtable err = (Hashtable)rawXmlRpcObj;
      
      // The error code is expected to be an Integer.
      if (err.containsKey("errorCode"))
        return ((Integer)err.get("errorCode")).intValue();
    }
    
    return 0;
  }
}
