/*
 * Stand-in for the object server behind /wsfiling, a host that is not here: a small HTTP server on
 * loopback for the tests and the example. It keeps the objects it receives in memory. It converts
 * no format: a download with targetFormat answers the stored content as it is, since no renderer
 * is rebuilt here.
 */
package objectserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ObjectServer implements HttpHandler {

    /**
     * A stored object; versions holds its contents as byte arrays, the newest last.
     */
    public static class StoredObject {
        public String name;
        public Long folderId;
        public ArrayList versions = new ArrayList();
    }

    /**
     * Long id -> StoredObject
     */
    public Hashtable objects = new Hashtable();

    /**
     * The raw query of the last request.
     */
    public String lastQuery = null;

    private long nextId = 1;

    private HttpServer server;

    /**
     * Starts the server on loopback; port 0 takes a free port.
     */
    public ObjectServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        lastQuery = exchange.getRequestURI().getRawQuery();
        Hashtable params = new Hashtable();
        StringTokenizer st = new StringTokenizer(lastQuery == null ? "" : lastQuery, "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] content = exchange.getRequestBody().readAllBytes();
        String action = (String) params.get("action");
        String objectId = (String) params.get("objectId");
        StoredObject object = null;
        try {
            object = (StoredObject) objects.get(Long.valueOf(objectId));
        } catch (NumberFormatException e) {
        }

        int status = 200;
        byte[] answer;
        if (!exchange.getRequestURI().getPath().endsWith("/wsfiling")) {
            status = 404;
            answer = "no such service".getBytes();
        } else if (params.get("wsSessionId") == null) {
            status = 403;
            answer = "no session".getBytes();
        } else if ("upload".equals(action) && params.get("folderId") != null) {
            object = new StoredObject();
            object.name = (String) params.get("name");
            object.folderId = Long.valueOf((String) params.get("folderId"));
            object.versions.add(content);
            Long id = Long.valueOf(nextId++);
            objects.put(id, object);
            answer = id.toString().getBytes();
        } else if (object == null) {
            status = 404;
            answer = ("unknown object " + objectId).getBytes();
        } else if ("upload".equals(action)) {
            object.versions.add(content);
            answer = objectId.getBytes();
        } else if ("download".equals(action)) {
            answer = (byte[]) object.versions.get(object.versions.size() - 1);
        } else {
            status = 400;
            answer = ("unknown action " + action).getBytes();
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
