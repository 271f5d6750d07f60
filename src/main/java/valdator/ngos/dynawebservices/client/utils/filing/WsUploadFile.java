/*
 * Streams a file to the "wsfiling" endpoint next to the web service URL and returns the numeric id
 * from the reply. Callers construct it with a session id and an optional transaction id. They then
 * set the stream, length, name and either a folder id (upload into that folder) or a file id (new
 * version of that object). They may also set a custom base URL and extra query text before calling
 * doWs. Any exception is printed and swallowed, so doWs returns null on failure.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.net.URLEncoder;

public class WsUploadFile {

    private String url = null;
    private Long folderId = null;
    private Long fileId = null;
    private InputStream inputStream = null;
    /**
     * Passed to sendStream unchanged; -1 remains if setFileLength is never called.
     */
    private long fileLength = -1;
    private String fileName = null;
    private String transactionId = null;
    private MetaDb metaDb = null;
    private String wsSessionId = null;
    private String customUrl = null;
    /**
     * Appended verbatim after the session and transaction parameters, so it needs its own leading
     * "&" and any encoding it requires.
     */
    private String additionParam = null;

    public WsUploadFile(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
        this.metaDb = metaDb;
        this.wsSessionId = loginResponseBean.getWsSessionId();
        this.transactionId = transactionId;
    }

    public WsUploadFile(String wsSessionId, String transactionId, MetaDb metaDb) {
        this.metaDb = metaDb;
        this.wsSessionId = wsSessionId;
        this.transactionId = transactionId;
    }

    public String getAdditionParam() {
        return additionParam;
    }

    public void setAdditionParam(String additionParam) {
        this.additionParam = additionParam;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    /**
     * Uploads a file into a folder, or a new version of an existing file, in the object server
     * 
     * @return Long, id
     * @throws DynaWebservicesException
     */
    public Long doWs() throws DynaWebservicesException {
        Long id = null;
        try {
            HTTPUtils httpUtils = new HTTPUtils();
            StringUtils su = new StringUtils();
            DynaWebservicesClientProperties props = new DynaWebservicesClientProperties();
            if (customUrl != null) {
                url = customUrl;
            } else {
                url = props.getWebServiceUrl();
            }
            url = url.substring(0, url.lastIndexOf("/")) + "/wsfiling";
            String upload = url + "?action=upload&wsSessionId=" + this.wsSessionId
                    + ((transactionId == null) ? "" : "&transactionId=" + this.transactionId);
            if (additionParam != null) {
                upload = upload + additionParam;
            }
            // A set folderId takes precedence: the name and folder are sent and fileId is ignored.
            // Only with no folder id is the existing objectId used, and an unset fileId is written
            // as "null".
            if (this.folderId != null) {
                // Only the name is URL-encoded, using the one-argument URLEncoder.encode and the
                // platform default charset.
                upload = upload + "&name=" + URLEncoder.encode(fileName) + "&folderId=" + folderId;
            } else {
                upload = upload + "&objectId=" + fileId;
            }
            String ret = httpUtils.sendStream(inputStream, fileLength, upload);
            // The reply is reduced to its digits by stripping newlines and double quotes, e.g.
            // "\"42\"\n" becomes 42. Any other leftover text makes the Long parse throw, and the
            // method returns null.
            ret = su.strReplace(ret, "\n", "");
            id = new Long(su.strReplace(ret, "\"", ""));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return id;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setFileInputStream(InputStream fileInputStream) {
        this.inputStream = fileInputStream;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
