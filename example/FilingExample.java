/*
 * Reads the file named by the first argument into memory, creates an ObjectServer with the port of
 * the configured web service URL, and builds one session bean by hand for all three calls. The
 * first upload names folder 1 and returns the new object id. The second upload names that id
 * instead of a folder. The download then streams the object back, and its content is printed as
 * text before the server is stopped and the JVM exits.
 */
import objectserver.ObjectServer;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.utils.filing.WsDownloadFile;
import valdator.ngos.dynawebservices.client.utils.filing.WsUploadFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Uploads a file into a folder of the object server stand-in, uploads a second version of it and
 * downloads it again.
 */
public class FilingExample {

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        URL url = new URL(new DynaWebservicesClientProperties().getWebServiceUrl());
        // The port comes from the webServiceUrl entry of the client properties; URL.getPort()
        // gives -1 when that URL names no port.
        ObjectServer server = new ObjectServer(url.getPort());
        LoginResponseBean login = new LoginResponseBean();
        login.setWsSessionId("example");

        byte[] content = Files.readAllBytes(file.toPath());
        WsUploadFile upload = new WsUploadFile(login, null, null);
        upload.setFolderId(Long.valueOf(1));
        upload.setFileName(file.getName());
        upload.setFileInputStream(new ByteArrayInputStream(content));
        upload.setFileLength(content.length);
        Long id = upload.doWs();
        System.out.println("uploaded " + file.getName() + " as object " + id);

        // The String round trip decodes and encodes with the platform's default charset.
        byte[] second = (new String(content) + "-- second version --\n").getBytes();
        upload = new WsUploadFile(login, null, null);
        upload.setFileId(id);
        upload.setFileInputStream(new ByteArrayInputStream(second));
        upload.setFileLength(second.length);
        System.out.println("uploaded a second version of object " + upload.doWs());

        WsDownloadFile download = new WsDownloadFile(login, null, null);
        download.setFileId(id);
        InputStream in = download.doWs();
        System.out.println("downloaded:\n" + new StringUtils().streamToString(in));
        in.close();
        server.stop();
        System.exit(0);
    }
}
