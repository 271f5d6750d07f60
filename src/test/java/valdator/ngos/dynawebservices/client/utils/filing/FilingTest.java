/*
 * Drives WsUploadFile and WsDownloadFile against an in-process ObjectServer on loopback. The
 * server starts fresh on a free port before each test and stops after it, so no stored objects
 * cross tests. Helpers point each client at the server with session S1. The tests then inspect the
 * server's stored objects and last raw query to check what the clients sent. A last test
 * round-trips UploadFileRequestBean through Java serialization.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import objectserver.ObjectServer;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.filing.UploadFileRequestBean;

public class FilingTest {

    private ObjectServer server;
    private String url;
    private LoginResponseBean login = new LoginResponseBean();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports.
        server = new ObjectServer(0);
        // The server answers 404 unless the path ends in /wsfiling, so the clients must build that
        // path from this base.
        url = "http://127.0.0.1:" + server.getPort() + "/dynawebservices/ws";
        // Without a wsSessionId parameter the server answers 403, so every request here relies on
        // this id.
        login.setWsSessionId("S1");
    }

    @After
    public void stop() {
        server.stop();
    }

    private WsUploadFile upload(String transactionId, String content) {
        WsUploadFile upload = new WsUploadFile(login, transactionId, null);
        upload.setCustomUrl(url);
        upload.setFileInputStream(new ByteArrayInputStream(content.getBytes()));
        return upload;
    }

    private WsDownloadFile download(Long id) {
        WsDownloadFile download = new WsDownloadFile(login, null, null);
        download.setCustomUrl(url);
        download.setFileId(id);
        return download;
    }

    @Test
    public void uploadIntoFolderThenNewVersionThenDownload() throws Exception {
        WsUploadFile upload = upload(null, "first");
        upload.setFolderId(Long.valueOf(7));
        // The umlaut checks that the name survives URL encoding and the server's UTF-8 decoding.
        upload.setFileName("Bericht März.txt");
        upload.setFileLength(5);
        Long id = upload.doWs();
        ObjectServer.StoredObject stored = (ObjectServer.StoredObject) server.objects.get(id);
        assertEquals("Bericht März.txt", stored.name);
        assertEquals(Long.valueOf(7), stored.folderId);
        // A null transaction id is left out of the query entirely.
        assertFalse(server.lastQuery.contains("transactionId"));

        upload = upload(null, "second");
        // With a file id and no folder id the server appends a version to the existing object and
        // echoes the same id back.
        upload.setFileId(id);
        assertEquals(id, upload.doWs());
        InputStream in = download(id).doWs();
        // Download returns the newest version, so "second" rather than "first".
        assertEquals("second", new StringUtils().streamToString(in));
        in.close();
    }

    @Test
    public void transactionIdAdditionParamAndTargetFormatAreSent() throws Exception {
        WsUploadFile upload = upload("T9", "x");
        upload.setFolderId(Long.valueOf(1));
        upload.setFileName("a");
        upload.setAdditionParam("&extra=1");
        assertTrue(upload.doWs() != null);
        // The substring fixes the order: transactionId, then the addition parameter verbatim with
        // its own leading &, then name.
        assertTrue(server.lastQuery.contains("&transactionId=T9&extra=1&name=a"));

        WsDownloadFile download = download(Long.valueOf(1));
        download.setTargetFormat("pdf");
        download.doWs().close();
        // The server converts no format, so only the query is checked and the stream is closed
        // unread.
        assertTrue(server.lastQuery.endsWith("&objectId=1&targetFormat=pdf"));
    }

    @Test
    public void uploadWithoutTargetAndDownloadOfUnknownId() throws Exception {
        // With neither folder nor file id the query carries objectId=null, the server answers 404,
        // and doWs returns null.
        assertNull(upload(null, "x").doWs());
        assertTrue(server.lastQuery.endsWith("&objectId=null"));
        InputStream in = download(Long.valueOf(99)).doWs();
        // Unlike the upload, a 404 download still comes back as a readable stream holding the
        // error text.
        assertEquals("unknown object 99", new StringUtils().streamToString(in));
        in.close();
    }

    @Test
    public void uploadRequestBeanSerializesWithoutItsStream() throws Exception {
        UploadFileRequestBean bean = new UploadFileRequestBean();
        bean.setName("a.txt");
        bean.setLastModifyDate(new Date(1000));
        bean.setDoNotMakeHistory(true);
        bean.setInStream(new ByteArrayInputStream(new byte[1]));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new ObjectOutputStream(baos).writeObject(bean);
        UploadFileRequestBean copy = (UploadFileRequestBean) new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray())).readObject();
        assertEquals("a.txt", copy.getName());
        assertEquals(new Date(1000), copy.getLastModifyDate());
        assertTrue(copy.isDoNotMakeHistory());
        // The input stream does not survive serialization; the copy has null.
        assertNull(copy.getInStream());
    }
}
