/*
 * Starts one JDK HttpServer on a free loopback port for the whole class. Its handler counts hits,
 * keeps the last request headers and echoes the method and body. It answers 501 for the path /501,
 * 200 otherwise, and always adds the header Answer: yes. The tests read
 * HTTPUtils.connectionPooling and ConnectionInfoBean.connections directly; both are static, so
 * their contents carry from one test to the next. Only hits is reset before each test. The checks
 * cover what HTTPUtils sends, when it retries, and how clients go back to the pool.
 */
package valdator.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import valdator.commons.string.StringUtils;

public class HTTPUtilsTest
{
  private static HttpServer server;
  private static String url;
  private static Headers lastHeaders;
  private static int hits;
  private StringUtils su = new StringUtils();

  @BeforeClass
  public static void start() throws Exception
  {
    // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
    server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
    server.createContext( "/", exchange -> {
      hits++;
      lastHeaders = exchange.getRequestHeaders();
      // The body is the method, a space and the request body, so a GET without a body gives GET
      // followed by a space.
      byte[] answer = ( exchange.getRequestMethod() + " " + new String( exchange.getRequestBody().readAllBytes() ) ).getBytes();
      exchange.getResponseHeaders().add( "Answer", "yes" );
      exchange.sendResponseHeaders( exchange.getRequestURI().getPath().equals( "/501" ) ? 501 : 200, answer.length );
      exchange.getResponseBody().write( answer );
      exchange.close();
    } );
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop()
  {
    server.stop( 0 );
  }

  @Before
  public void resetHits()
  {
    hits = 0;
  }

  private Vector pool()
  {
    // Returns the Vector of pooled HttpClient objects that HTTPUtils keeps for this server, looked
    // up under the key string the tests rely on.
    return (Vector) HTTPUtils.connectionPooling.get( "http//127.0.0.1:" + server.getAddress().getPort() );
  }

  @Test
  public void sendRequestPostsBodyWithPreemptiveCredentials() throws Exception
  {
    // Clearing the pool makes sure the last client in it afterwards is the one this request gave
    // back.
    HTTPUtils.connectionPooling.clear();
    HTTPUtils http = new HTTPUtils();
    http.setBody( "hello" );
    http.setAuthUser( "user" );
    http.setAuthPassword( "secret" );
    assertEquals( "POST hello", http.sendRequest( url + "/echo?q=1" ) );
    assertEquals( 200, http.getResponseCode() );
    assertEquals( "yes", http.getResponseHeaders().get( "Answer" ) );
    // The handler never answers 401, so this header shows the credentials went out with the first
    // request, without a challenge.
    assertEquals( "Basic " + su.encodeToBase64( "user:secret" ), lastHeaders.getFirst( "Authorization" ) );
    HttpClient client = (HttpClient) pool().lastElement();
    // ConnectionInfoBean entries are keyed by the client's hashCode as a string; after the call
    // completes, the entry shows the client as not connected.
    assertEquals( ConnectionInfoBean.STATE_NOTCONNECTED, ConnectionInfoBean.getConnection( "" + client.hashCode() ).state );
    new HTTPUtils().sendRequest( url );
    // A new HTTPUtils without credentials sends no Authorization header, so credentials do not
    // carry over between instances.
    assertNull( lastHeaders.getFirst( "Authorization" ) );
  }

  @Test
  public void httpsAddressWithAPortLeavesTheDefaultPort()
  {
    // Registering an https address with its own port 8443 must leave the https protocol's default
    // port at 443.
    new HTTPUtils().registerHttpsConnection( "https://127.0.0.1:8443/" );
    assertEquals( 443, Protocol.getProtocol( "https" ).getDefaultPort() );
  }

  @Test
  public void streamsSendExtraHeadersAndGiveTheClientBackOnClose() throws Exception
  {
    Hashtable headers = new Hashtable();
    headers.put( "X-Extra", "1" );
    HTTPUtils http = new HTTPUtils();
    http.setBody( "b" );
    // The POST stream stays unread while the GET is sent, so two clients are taken from the pool
    // at the same time.
    InputStream[] streams = { http.sendPostRequest( url, headers ), null };
    assertEquals( "1", lastHeaders.getFirst( "X-Extra" ) );
    // Clearing lastHeaders proves that the next assertion sees the GET's own headers.
    lastHeaders = null;
    streams[1] = http.sendGetRequest( url, headers );
    assertEquals( "1", lastHeaders.getFirst( "X-Extra" ) );
    // open is the pool size while both streams still hold their clients.
    int open = pool().size();
    assertEquals( "POST b", su.streamToString( streams[0] ) );
    assertEquals( "GET ", su.streamToString( streams[1] ) );
    streams[0].close();
    streams[0].close();
    streams[1].close();
    // Each stream gives its client back once. The second close on streams[0] adds nothing, so the
    // pool grows by exactly two.
    assertEquals( open + 2, pool().size() );
  }

  @Test
  public void sendStreamAndSendGetStreamPostKnownAndChunkedLengths() throws Exception
  {
    HTTPUtils http = new HTTPUtils();
    // A known length of 3 is sent as Content-Length: 3.
    assertEquals( "POST abc", http.sendStream( new ByteArrayInputStream( "abc".getBytes() ), 3, url ) );
    assertEquals( "3", lastHeaders.getFirst( "Content-Length" ) );
    // A length of -1 is sent chunked, and despite its name sendGetStream posts the body, as the
    // echoed POST shows.
    InputStream in = http.sendGetStream( new ByteArrayInputStream( "xyz".getBytes() ), -1, url );
    assertEquals( "chunked", lastHeaders.getFirst( "Transfer-Encoding" ) );
    assertEquals( "POST xyz", su.streamToString( in ) );
    in.close();
  }

  @Test
  public void error501IsRetriedThreeTimesEvenWithRetriesOff() throws Exception
  {
    HTTPUtils http = new HTTPUtils();
    // Turning retries off does not stop the 501 rule: the server still sees three requests.
    http.setUseRetries( false );
    try
    {
      http.sendRequest( url + "/501" );
      fail();
    }
    catch( Exception e )
    {
      assertEquals( "Error 501, throw away connection", e.getMessage() );
    }
    assertEquals( 3, hits );
    try
    {
      // sendStream with a 501 fails with the same message; the hit count is not checked here.
      http.sendStream( new ByteArrayInputStream( "a".getBytes() ), -1, url + "/501" );
      fail();
    }
    catch( Exception e )
    {
      assertEquals( "Error 501, throw away connection", e.getMessage() );
    }
  }

  @Test
  public void refusedConnectionIsTriedOnceWithRetriesOff() throws Exception
  {
    // Binding and then closing a socket yields a port with no listener, so connecting to it is
    // refused.
    ServerSocket closed = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() );
    closed.close();
    HTTPUtils http = new HTTPUtils();
    http.setUseRetries( false );
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // System.err is captured so the test can check that no retry message is printed; finally
    // restores it even when an assertion fails.
    System.setErr( new PrintStream( captured ) );
    try
    {
      http.sendRequest( "http://127.0.0.1:" + closed.getLocalPort() + "/" );
      fail();
    }
    catch( Exception e )
    {
    }
    finally
    {
      System.setErr( err );
    }
    // No retrying text on stderr means only one attempt was made.
    assertFalse( captured.toString().contains( "retrying" ) );
    try
    {
      // sendStream and sendGetStream let the ConnectException itself through, whereas sendRequest
      // is only required to throw some Exception.
      http.sendStream( new ByteArrayInputStream( "a".getBytes() ), 1, "http://127.0.0.1:" + closed.getLocalPort() + "/" );
      fail();
    }
    catch( ConnectException e )
    {
    }
    try
    {
      http.sendGetStream( new ByteArrayInputStream( "a".getBytes() ), 1, "http://127.0.0.1:" + closed.getLocalPort() + "/" );
      fail();
    }
    catch( ConnectException e )
    {
    }
  }

  @Test
  public void connectionListNewestFirstAndTimerForgetsReleasedOnes()
  {
    ConnectionInfoBean older = ConnectionInfoBean.createConnection( null, url, 0, 0, "older" );
    ConnectionInfoBean newer = ConnectionInfoBean.createConnection( null, url, 0, 0, "newer" );
    // The check covers every java.util.Timer thread in the JVM, whoever started it.
    for( Thread thread : Thread.getAllStackTraces().keySet() )
    {
      if( thread.getClass().getName().equals( "java.util.TimerThread" ) ) assertTrue( thread.isDaemon() );
    }
    // Setting older's start one second before newer's keeps the order independent of both being
    // created in the same millisecond.
    older.startTime = newer.startTime - 1000;
    ArrayList list = ConnectionInfoBean.getListOfConnections();
    assertTrue( list.indexOf( newer ) < list.indexOf( older ) );

    // Ending older more than LIFE_TIME ago and running the task directly tests the cleanup without
    // waiting for the timer.
    older.endTime = System.currentTimeMillis() - ConnectionTimerTask.LIFE_TIME - 1000;
    new ConnectionTimerTask().run();
    assertFalse( ConnectionInfoBean.connections.containsKey( "older" ) );
    assertTrue( ConnectionInfoBean.connections.containsKey( "newer" ) );
  }

  @Test
  public void killConnectionClosesTheClientsConnection() throws Exception
  {
    HttpClient client = HTTPUtils.acquireConnection( url, 0 );
    GetMethod get = new GetMethod( "/" );
    client.executeMethod( get );
    // The body is read fully before release, so the connection can stay open and be checked
    // afterwards.
    get.getResponseBodyAsString();
    get.releaseConnection();
    HttpConnection connection = client.getHttpConnectionManager().getConnection( client.getHostConfiguration() );
    assertTrue( connection.isOpen() );
    // killConnection finds the client by its hashCode string and closes the connection that is
    // still open.
    ConnectionInfoBean.killConnection( "" + client.hashCode() );
    assertFalse( connection.isOpen() );
  }
}
