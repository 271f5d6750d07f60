package valdator.commons.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;

/**
 * Response stream returned by HTTPUtils. It reads through to the wrapped stream; close() closes
 * that stream and gives the client back to the pool, once only.
 */
public class ResponseStreamWrapper extends InputStream
{
  private String address = null;
  private HttpClient client = null;
  private HTTPUtils httpUtils = null;
  private InputStream wrappedStream = null;
  private boolean released = false;

  public int read() throws IOException
  {
    return wrappedStream.read();
  }

  public int read( byte[] b, int off, int len ) throws IOException
  {
    return wrappedStream.read( b, off, len );
  }

  /**
   * Synchronized, so two threads closing at once still release the client only once.
   */
  public synchronized void close() throws IOException
  {
    // A second close returns at once, so the client goes back to the pool only once.
    if( released ) return;
    released = true;
    // The client is released even when no wrapped stream was set.
    if( wrappedStream != null ) wrappedStream.close();
    try
    {
      HTTPUtils.releaseConnection( address, client );
    }
    catch( Exception e )
    {
      // Wrapped because close() may only throw IOException.
      throw new IOException( e );
    }
  }

  public void setAddress( String address )
  {
    this.address = address;
  }

  public void setClient( HttpClient client )
  {
    this.client = client;
  }

  public void setHttpUtils( HTTPUtils httpUtils )
  {
    this.httpUtils = httpUtils;
  }

  public void setWrappedStream( InputStream wrappedStream )
  {
    this.wrappedStream = wrappedStream;
  }
}
