/*
 * Sends HTTP GET and POST requests through Apache Commons HttpClient instances kept in a static
 * pool keyed by protocol, host and port. Each send method registers HTTPS handling, takes a client
 * from acquireConnection, builds a request from the address path and query plus this instance's
 * body, credentials and keep-alive settings, and executes it. Most send methods then record the
 * status, charset, length and headers in instance fields. Methods that return a String put the
 * client back into the pool themselves, while methods that return a stream hand it to a
 * ResponseStreamWrapper. A failed attempt releases the client and is retried up to three times
 * unless retries are switched off, and a ConnectionInfoBean entry found by the client's hash code
 * tracks each attempt's action and error state.
 */
package valdator.commons.http;

import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * Request settings and the last response's details are per-instance fields, so each call
 * overwrites what the previous call on the same object recorded; only the connection pool is
 * shared between instances.
 */
public class HTTPUtils
{
  /**
   * Used as the request body by sendRequest and sendPostRequest; a null body sends the POST
   * without one.
   */
  private String body = null;

  /**
   * Credentials are applied only when both the user and the password are non-null.
   */
  private String authUser = null;
  private String authPassword = null;
  /**
   * Passed to every client timeout setting by the send methods that use it; sendStream and
   * sendGetStream pass 0 instead.
   */
  private int timeout = 0;
  /**
   * When true, the two keep-alive request headers are added by sendRequest, sendPostRequest and
   * sendGetRequest with headers.
   */
  private boolean keepAlive = false;

  /**
   * Once set, regHttps never looks at an address again for this instance, whatever its scheme.
   */
  private boolean httpsIsRegistered = false;
  private int responseCode = 0;
  /**
   * Maps each response header name to its value; when a name repeats, the later value replaces the
   * earlier one, and responseHeaderArray keeps them all.
   */
  private Hashtable responseHeaders = null;
  /**
   * Maps a "protocol//host:port" key to a Vector of idle HttpClient objects; every read and write
   * of the pool synchronizes on this table.
   */
  public static Hashtable connectionPooling = new Hashtable();
  /**
   * Upper bound on attempts per call, counting the first one: a call makes at most three tries
   * before rethrowing the last failure.
   */
  private static final int MAX_RETRY_COUNT = 3;
  private String responseCharset = null;
  private Header[] responseHeaderArray = null;
  private long responseContentLength = 0;
  /**
   * When false, a send method gives up after its first failed attempt; checkErrors sets it back to
   * true on a 501.
   */
  private boolean useRetries = true;

  /**
   * Same registration step the send methods run first, but any failure is printed to standard
   * error instead of being thrown.
   */
  public void registerHttpsConnection( String address )
  {
    try
    {
      regHttps( address );
    }
    catch( Exception e )
    {
      e.printStackTrace( System.err );
    }
  }

  /**
   * POSTs the body and returns the whole response as a String, so the client can go back to the
   * pool in the finally block once the body has been read.
   */
  public String sendRequest( String address ) throws Exception
  {
    int retry = 0;
    Exception globalException = null;
    // The loop ends only through a return or after a caught failure, so globalException is always
    // set when it is rethrown below.
    while( retry < MAX_RETRY_COUNT )
    {
      try
      {
        regHttps( address );
        HttpClient client = null;
        ConnectionInfoBean cib = null;

        try
        {
          client = acquireConnection( address, timeout );
          // The info entry was created by acquireConnection under the same hash-code key, so
          // lookups here find the entry for this client.
          cib = ConnectionInfoBean.getConnection( "" + client.hashCode() );

          URL url = new URL( address );
          String query = "";
          String q = url.getQuery();
          // Only a non-empty query is appended; for an address with path /p and query x=1 the
          // request target is "/p?x=1", and a fragment is dropped.
          if( q != null && q.length() != 0 )
          {
            query = "?" + url.getQuery();
          }
          CustomHttpPost httppost = new CustomHttpPost( url.getPath() + query );
          cib.info = "Post to: " + url.getPath() + query;
          httppost.setRequestHeader( "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8" );
          if( keepAlive )
          {
            httppost.setRequestHeader( "Connection", "Keep-Alive" );
            httppost.setRequestHeader( "Keep-Alive", "timeout=15, max=100" );
          }

          if( body != null )
          {
            httppost.setRequestBody( body );
            httppost.setRequestContentLength( body.length() );
          }

          // Credentials are sent with the first request rather than after a challenge, and apply
          // to any host, port, realm and scheme.
          if( authUser != null && authPassword != null )
          {
            client.getState().setAuthenticationPreemptive( true );
            AuthScope authScope = new AuthScope( AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME );
            client.getState().setCredentials( authScope, new UsernamePasswordCredentials( authUser, authPassword ) );
          }

          cib.action = ConnectionInfoBean.ACTION_CONNECTING;
          client.executeMethod( httppost );

          cib.action = ConnectionInfoBean.ACTION_RECEIVING;
          String response = null;
          // The body is read before buildResponse and checkErrors, so on a 501 the content has
          // been consumed but the call still throws.
          response = httppost.getResponseBodyAsString();
          buildResponse( httppost );
          checkErrors( client );
          cib.action = ConnectionInfoBean.ACTION_IDLE;
          return response;
        }
        catch( Exception e )
        {
          if( cib != null ) cib.state = ConnectionInfoBean.STATE_ERROR;
          throw e;
        }
        finally
        {
          if( client != null )
          {
            // Runs on success and on failure alike, including after checkErrors has closed the
            // connection.
            releaseConnection( address, client );
          }
        }
      }
      catch( Exception e )
      {
        globalException = e;
        retry++;
        // A failed attempt with retries off stops here, so the single failure is rethrown without
        // the retry message.
        if( isUseRetries() == false ) break;
        System.err.println( "Connection-Error, retrying: " + retry + "/" + MAX_RETRY_COUNT );
      }
    }
    // Only the last failure is printed and rethrown; earlier attempts' exceptions are dropped.
    globalException.printStackTrace( System.err );
    throw globalException;
  }

  /**
   * Copies status, charset, length and headers into the instance fields so callers can read them
   * through the getters after the send method returns.
   */
  private void buildResponse( CustomHttpPost httpPost ) throws Exception
  {
    responseCharset = httpPost.getResponseCharSet();
    responseContentLength = httpPost.getResponseContentLength();
    responseHeaderArray = httpPost.getResponseHeaders();
    responseCode = httpPost.getStatusCode();
    responseHeaders = new Hashtable();
    Header[] headers = httpPost.getResponseHeaders();
    if( headers != null )
    {
      int len = headers.length;
      for( int i = 0; i < len; i++ )
      {
        String name = headers[i].getName();
        String value = headers[i].getValue();
        // Duplicate header names collapse to their last value in this table.
        responseHeaders.put( name, value );
      }
    }
  }

  /**
   * Same recording as the POST overload, for GET requests.
   */
  private void buildResponse( GetMethod httpGet ) throws Exception
  {
    responseCharset = httpGet.getResponseCharSet();
    responseContentLength = httpGet.getResponseContentLength();
    responseHeaderArray = httpGet.getResponseHeaders();
    responseCode = httpGet.getStatusCode();
    responseHeaders = new Hashtable();
    Header[] headers = httpGet.getResponseHeaders();
    if( headers != null )
    {
      int len = headers.length;
      for( int i = 0; i < len; i++ )
      {
        String name = headers[i].getName();
        String value = headers[i].getValue();
        responseHeaders.put( name, value );
      }
    }
  }

  /**
   * Same as the two-argument form with no extra request headers.
   */
  public InputStream sendPostRequest( String address ) throws Exception
  {
    return sendPostRequest( address, null );
  }

  /**
   * POSTs the body with optional extra headers and returns the response body as a stream; on
   * success the client is not released here but stays with the returned wrapper.
   */
  public InputStream sendPostRequest( String address, Hashtable requestHeaders ) throws Exception
  {
    int retry = 0;
    Exception globalException = null;
    while( retry < MAX_RETRY_COUNT )
    {
      HttpClient client = null;
      ConnectionInfoBean cib = null;
      try
      {
        regHttps( address );
        client = acquireConnection( address, timeout );
        cib = ConnectionInfoBean.getConnection( "" + client.hashCode() );
        URL url = new URL( address );
        String query = "";
        String q = url.getQuery();
        if( q != null && q.length() != 0 )
        {
          query = "?" + url.getQuery();
        }

        CustomHttpPost httppost = new CustomHttpPost( url.getPath() + query );
        cib.info = "Post to: " + url.getPath() + query;
        httppost.setRequestHeader( "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8" );

        if( keepAlive )
        {
          httppost.setRequestHeader( "Connection", "Keep-Alive" );
          httppost.setRequestHeader( "Keep-Alive", "timeout=15, max=100" );
        }

        // Extra headers are set after User-Agent and the keep-alive headers, so a header of the
        // same name given here replaces those values.
        if( requestHeaders != null )
        {
          Enumeration enumer = requestHeaders.keys();
          while( enumer.hasMoreElements() )
          {
            String name = (String) enumer.nextElement();
            String value = (String) requestHeaders.get( name );
            httppost.setRequestHeader( name, value );
          }
        }
        if( body != null )
        {
          httppost.setRequestBody( body );
          httppost.setRequestContentLength( body.length() );
        }

        if( authUser != null && authPassword != null )
        {
          client.getState().setAuthenticationPreemptive( true );
          AuthScope authScope = new AuthScope( AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME );
          client.getState().setCredentials( authScope, new UsernamePasswordCredentials( authUser, authPassword ) );
        }

        cib.action = ConnectionInfoBean.ACTION_CONNECTING;

        // The address is printed before rethrowing so the outer handler still counts this as a
        // failed attempt.
        try
        {
          client.executeMethod( httppost );
        }
        catch( Exception e )
        {
          System.err.println( "Error connecting to: " + address );
          throw e;
        }

        cib.action = ConnectionInfoBean.ACTION_RECEIVING;
        InputStream response = null;
        // Status and headers are recorded and a 501 is checked before the body stream is opened,
        // so no stream is handed out for a 501 response.
        buildResponse( httppost );
        checkErrors( client );

        response = httppost.getResponseBodyAsStream();
        // the wrapper hands the client back to the pool when the stream is done
        ResponseStreamWrapper rstw = new ResponseStreamWrapper();
        rstw.setAddress( address );
        rstw.setClient( client );
        rstw.setHttpUtils( this );
        rstw.setWrappedStream( response );
        return rstw;
      }
      catch( Exception e )
      {
        if( cib != null ) cib.state = ConnectionInfoBean.STATE_ERROR;
        // A failure after acquiring still puts the client back into the pool before the next
        // attempt acquires one.
        if( client != null )
        {
          releaseConnection( address, client );
        }
        globalException = e;
        retry++;
        if( isUseRetries() == false ) break;
        System.err.println( "Connection-Error, retrying: " + retry + "/" + MAX_RETRY_COUNT );
      }
    }
    globalException.printStackTrace( System.err );
    throw globalException;
  }

  /**
   * Only status 501 is treated as an error here; every other status, including 4xx and 5xx, passes
   * through to the caller.
   */
  private void checkErrors( HttpClient client ) throws Exception
  {
    if( getResponseCode() == 501 )
    {
      // Turns retries on for this instance, so this and later calls retry even if the caller had
      // switched them off.
      setUseRetries( true );
      try
      {
        System.err.println( "Closing connection, because of error 501" );
        // Closes the connection the manager holds for this client's host configuration; a failure
        // to close is printed and the 501 exception is thrown regardless.
        client.getHttpConnectionManager().getConnection( client.getHostConfiguration() ).close();
      }
      catch( Exception e )
      {
        e.printStackTrace( System.err );
      }
      throw new Exception( "Error 501, throw away connection" );
    }
  }

  /**
   * GET with optional extra headers, returning the body as a wrapped stream; the client stays with
   * the wrapper on success.
   */
  public InputStream sendGetRequest( String address, Hashtable requestHeaders ) throws Exception
  {
    int retry = 0;
    Exception globalException = null;
    while( retry < MAX_RETRY_COUNT )
    {
      HttpClient client = null;
      ConnectionInfoBean cib = null;
      try
      {
        regHttps( address );
        client = acquireConnection( address, timeout );
        cib = ConnectionInfoBean.getConnection( "" + client.hashCode() );
        URL url = new URL( address );
        String query = "";
        String q = url.getQuery();
        if( q != null && q.length() != 0 )
        {
          query = "?" + url.getQuery();
        }

        // A GetMethod sends no body, so the body field is ignored here.
        GetMethod httpGet = new GetMethod( url.getPath() + query );

        cib.info = "Post to: " + url.getPath() + query;
        httpGet.setRequestHeader( "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8" );

        if( keepAlive )
        {
          httpGet.setRequestHeader( "Connection", "Keep-Alive" );
          httpGet.setRequestHeader( "Keep-Alive", "timeout=15, max=100" );
        }

        if( requestHeaders != null )
        {
          Enumeration enumer = requestHeaders.keys();
          while( enumer.hasMoreElements() )
          {
            String name = (String) enumer.nextElement();
            String value = (String) requestHeaders.get( name );
            httpGet.setRequestHeader( name, value );
          }
        }
        if( authUser != null && authPassword != null )
        {
          client.getState().setAuthenticationPreemptive( true );
          AuthScope authScope = new AuthScope( AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME );
          client.getState().setCredentials( authScope, new UsernamePasswordCredentials( authUser, authPassword ) );
        }

        cib.action = ConnectionInfoBean.ACTION_CONNECTING;

        client.executeMethod( httpGet );

        // The action moves to sending only after execution and then to receiving before the stream
        // is opened.
        cib.action = ConnectionInfoBean.ACTION_SENDING;
        InputStream response = null;
        buildResponse( httpGet );
        checkErrors( client );
        cib.action = ConnectionInfoBean.ACTION_RECEIVING;

        response = httpGet.getResponseBodyAsStream();
        ResponseStreamWrapper rstw = new ResponseStreamWrapper();
        rstw.setAddress( address );
        rstw.setClient( client );
        rstw.setHttpUtils( this );
        rstw.setWrappedStream( response );
        return rstw;
      }
      catch( Exception e )
      {
        if( cib != null ) cib.state = ConnectionInfoBean.STATE_ERROR;
        if( client != null )
        {
          releaseConnection( address, client );
        }
        globalException = e;
        retry++;
        if( isUseRetries() == false ) break;
        System.err.println( "Connection-Error, retrying: " + retry + "/" + MAX_RETRY_COUNT );
      }
    }
    globalException.printStackTrace( System.err );
    throw globalException;
  }

  public int getResponseCode()
  {
    return responseCode;
  }

  public Hashtable getResponseHeaders()
  {
    return responseHeaders;
  }

  public long getResponseContentLength()
  {
    return responseContentLength;
  }

  private void regHttps( String address ) throws Exception
  {
    if( httpsIsRegistered == false )
    {
      httpsIsRegistered = true;
      if( address.toUpperCase().startsWith( "HTTPS://" ) )
      {
        URL url = new URL( address );
        Protocol.registerProtocol( "https", new Protocol( "https", new SSLProtocolSocketFactory(), 443 ) );
      }
    }
  }

  /**
   * Plain GET with only the User-Agent header and optional credentials; it neither calls
   * buildResponse nor checkErrors, so the response fields keep the previous call's values and a
   * 501 is not turned into an exception.
   */
  public InputStream sendGetRequest( String address ) throws Exception
  {
    int retry = 0;
    Exception globalException = null;
    while( retry < MAX_RETRY_COUNT )
    {
      HttpClient client = null;
      ConnectionInfoBean cib = null;
      try
      {
        regHttps( address );
        client = acquireConnection( address, timeout );
        cib = ConnectionInfoBean.getConnection( "" + client.hashCode() );
        URL url = new URL( address );
        String query = "";
        String q = url.getQuery();
        if( q != null && q.length() != 0 )
        {
          query = "?" + url.getQuery();
        }

        GetMethod httpGet = new GetMethod( url.getPath() + query );
        cib.info = "Get to: " + url.getPath() + query;
        httpGet.setRequestHeader( "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8" );

        if( authUser != null && authPassword != null )
        {
          client.getState().setAuthenticationPreemptive( true );
          AuthScope authScope = new AuthScope( AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME );
          client.getState().setCredentials( authScope, new UsernamePasswordCredentials( authUser, authPassword ) );
        }

        cib.action = ConnectionInfoBean.ACTION_CONNECTING;

        client.executeMethod( httpGet );
        cib.action = ConnectionInfoBean.ACTION_RECEIVING;

        // The wrapper receives the client and this instance, so the client is not put back into
        // the pool on this path.
        ResponseStreamWrapper rstw = new ResponseStreamWrapper();
        rstw.setAddress( address );
        rstw.setClient( client );
        rstw.setHttpUtils( this );
        rstw.setWrappedStream( httpGet.getResponseBodyAsStream() );
        return rstw;
      }
      catch( Exception e )
      {
        if( cib != null ) cib.state = ConnectionInfoBean.STATE_ERROR;
        if( client != null )
        {
          releaseConnection( address, client );
        }
        globalException = e;
        retry++;
        if( isUseRetries() == false ) break;
        System.err.println( "Connection-Error, retrying: " + retry + "/" + MAX_RETRY_COUNT );
      }
    }
    globalException.printStackTrace( System.err );
    throw globalException;
  }

  /**
   * POSTs the given stream as the body and returns the response read into a String by
   * StringUtils.streamToString; no User-Agent, extra headers or credentials are set here.
   */
  public String sendStream( InputStream inpS, long length, String url1 ) throws Exception
  {
    int retry = 0;
    Exception globalException = null;
    while( retry < MAX_RETRY_COUNT )
    {
      try
      {
        regHttps( url1 );
        String sRet = null;
        StringUtils stringUtils = new StringUtils();
        HttpClient client = null;
        ConnectionInfoBean cib = null;

        try
        {
          // A timeout of 0 is passed regardless of the timeout field; for HttpClient and Java
          // sockets a zero timeout means waiting without limit.
          client = acquireConnection( url1, 0 );
          cib = ConnectionInfoBean.getConnection( "" + client.hashCode() );
          URL url = new URL( url1 );
          String query = "";
          String q = url.getQuery();
          if( q != null && q.length() != 0 )
          {
            query = "?" + url.getQuery();
          }
          CustomHttpPost httppost = new CustomHttpPost( url.getPath() + query );
          cib.info = "Post to: " + url.getPath() + query;
          httppost.setRequestBody( inpS );
          // The declared length is narrowed to an int before being sent as the content length.
          httppost.setRequestContentLength( (int) length );
          cib.action = ConnectionInfoBean.ACTION_CONNECTING;
          client.executeMethod( httppost );
          InputStream is = null;
          try
          {
            cib.action = ConnectionInfoBean.ACTION_SENDING;
            buildResponse( httppost );
            try
            {
              checkErrors( client );
            }
            catch( Exception e )
            {
              // the broken connection must not go back into the pool
              client = null;
              throw e;
            }
            cib.action = ConnectionInfoBean.ACTION_RECEIVING;
            is = httppost.getResponseBodyAsStream();
            sRet = stringUtils.streamToString( is );
          }
          catch( Exception e )
          {
            cib.state = ConnectionInfoBean.STATE_ERROR;
            throw e;
          }
          finally
          {
            // The response stream is closed before the client is released in the outer finally
            // block.
            if( is != null ) is.close();
          }
          return sRet;
        }
        catch( Exception e )
        {
          if( cib != null ) cib.state = ConnectionInfoBean.STATE_ERROR;
          throw e;
        }
        finally
        {
          if( client != null )
          {
            releaseConnection( url1, client );
          }
        }
      }
      catch( Exception e )
      {
        globalException = e;
        retry++;
        if( isUseRetries() == false ) break;
        System.err.println( "Connection-Error, retrying: " + retry + "/" + MAX_RETRY_COUNT );
      }
    }
    globalException.printStackTrace( System.err );
    throw globalException;
  }

  public InputStream sendGetStream( InputStream inpS, long length, String url1 ) throws Exception
  {
    return sendGetStream( inpS, length, url1, null );
  }

  /**
   * POSTs the given stream as the body with optional headers and returns the response as a wrapped
   * stream, despite the method name; it also ignores the timeout field by passing 0.
   */
  public InputStream sendGetStream( InputStream inpS, long length, String url1, Hashtable headers ) throws Exception
  {
    int retry = 0;
    Exception globalException = null;
    while( retry < MAX_RETRY_COUNT )
    {
      HttpClient client = null;
      ConnectionInfoBean cib = null;
      try
      {
        regHttps( url1 );

        client = acquireConnection( url1, 0 );
        cib = ConnectionInfoBean.getConnection( "" + client.hashCode() );
        URL url = new URL( url1 );
        String query = "";
        String q = url.getQuery();
        if( q != null && q.length() != 0 )
        {
          query = "?" + url.getQuery();
        }
        CustomHttpPost httppost = new CustomHttpPost( url.getPath() + query );
        cib.info = "Post to: " + url.getPath() + query;

        // Unlike the other POST senders, only the caller's headers are set here, with no
        // User-Agent or keep-alive headers.
        if( headers != null )
        {
          Enumeration enumer = headers.keys();
          while( enumer.hasMoreElements() )
          {
            String key = (String) enumer.nextElement();
            String value = (String) headers.get( key );
            httppost.setRequestHeader( key, value );
          }
        }

        httppost.setRequestBody( inpS );
        httppost.setRequestContentLength( (int) length );
        cib.action = ConnectionInfoBean.ACTION_CONNECTING;
        client.executeMethod( httppost );

        buildResponse( httppost );
        // A 501 throws here, and the catch below then releases the closed client into the pool.
        checkErrors( client );
        cib.action = ConnectionInfoBean.ACTION_SENDING;

        InputStream response = httppost.getResponseBodyAsStream();
        cib.action = ConnectionInfoBean.ACTION_RECEIVING;
        ResponseStreamWrapper rstw = new ResponseStreamWrapper();
        rstw.setAddress( url1 );
        rstw.setClient( client );
        rstw.setHttpUtils( this );
        rstw.setWrappedStream( response );
        return rstw;
      }
      catch( Exception e )
      {
        if( cib != null ) cib.state = ConnectionInfoBean.STATE_ERROR;
        if( client != null )
        {
          releaseConnection( url1, client );
        }
        globalException = e;
        retry++;
        if( isUseRetries() == false ) break;
        System.err.println( "Connection-Error, retrying: " + retry + "/" + MAX_RETRY_COUNT );
      }
    }
    globalException.printStackTrace( System.err );
    throw globalException;
  }

  public void setBody( String body )
  {
    this.body = body;
  }

  public void setAuthUser( String authUser )
  {
    this.authUser = authUser;
  }

  public void setAuthPassword( String authPassword )
  {
    this.authPassword = authPassword;
  }

  public void setTimeout( int timeout )
  {
    this.timeout = timeout;
  }

  public void keepConnectionAlive( boolean keepAlive )
  {
    this.keepAlive = keepAlive;
  }

  /**
   * Returns an idle pooled client for the address's protocol, host and port, or creates one, then
   * resets its state and timeouts so no cookies or credentials carry over from an earlier use.
   */
  public static HttpClient acquireConnection( String address, int timeout ) throws Exception
  {
    synchronized( connectionPooling )
    {
      URL url = new URL( address );
      // pooled clients are grouped by protocol, host and port
      String key = url.getProtocol() + "//" + url.getHost() + ":" + url.getPort();
      HttpClient client = null;
      // URL.getPort returns -1 when the address names no port, so an address with protocol http
      // and host h but no port uses the key "http//h:-1", separate from "http//h:80".
      if( connectionPooling.containsKey( key ) )
      {
        Vector connections = (Vector) connectionPooling.get( key );
        if( connections.size() > 0 )
        {
          // Clients are taken from the front while releaseConnection appends at the end, so idle
          // clients are reused oldest first.
          client = (HttpClient) connections.elementAt( 0 );
          connections.remove( 0 );
        }
      }

      if( client == null )
      {
        client = new HttpClient();
        HostConfiguration hc = new HostConfiguration();
        hc.setHost( url.getHost(), url.getPort(), url.getProtocol() );
        client.setHostConfiguration( hc );
      }
      // A fresh HttpState drops credentials and cookies left by the previous user of a pooled
      // client.
      client.setState( new HttpState() );
      client.setTimeout( timeout );
      client.setConnectionTimeout( timeout );
      client.getHttpConnectionManager().getParams().setConnectionTimeout( timeout );
      client.getHttpConnectionManager().getParams().setSoTimeout( timeout );
      client.getParams().setConnectionManagerTimeout( timeout );
      // Cookies from responses are ignored, so nothing is kept between requests even within one
      // client.
      client.getParams().setCookiePolicy( "ignoreCookies" );

      // The info entry is keyed by the client's hash code as a string; every send method looks it
      // up the same way.
      ConnectionInfoBean.createConnection( client, key, timeout, timeout, "" + client.hashCode() );
      return client;
    }
  }

  /**
   * Appends the client to the idle list for its key, creating the list on first release; the same
   * client released twice appears twice.
   */
  public static void releaseConnection( String address, HttpClient client ) throws Exception
  {
    synchronized( connectionPooling )
    {
      ConnectionInfoBean.releaseConnection( "" + client.hashCode() );
      URL url = new URL( address );
      String key = url.getProtocol() + "//" + url.getHost() + ":" + url.getPort();
      Vector connections = null;
      if( connectionPooling.containsKey( key ) )
      {
        connections = (Vector) connectionPooling.get( key );
      }
      else
      {
        connections = new Vector();
        connectionPooling.put( key, connections );
      }
      connections.addElement( client );
    }
  }

  /**
   * Unlike responseHeaders, this array keeps every header in response order, repeated names
   * included.
   */
  public Header[] getResponseHeaderArray()
  {
    return responseHeaderArray;
  }

  public void setResponseHeaderArray( Header[] responseHeaderArray )
  {
    this.responseHeaderArray = responseHeaderArray;
  }

  public String getResponseCharset()
  {
    return responseCharset;
  }

  public void setResponseCharset( String responseCharset )
  {
    this.responseCharset = responseCharset;
  }

  /**
   * Besides the setter, checkErrors sets this to true when a 501 is received.
   */
  public boolean isUseRetries()
  {
    return useRetries;
  }

  public void setUseRetries( boolean useRetries )
  {
    this.useRetries = useRetries;
  }
}
