/*
 * Fetches a stored object as a stream by sending an HTTP GET to the "wsfiling" endpoint next to
 * the web service URL. Callers build it with a session id, given directly or taken from a login
 * response, and an optional transaction id. They then set the file id and an optional target
 * format before calling doWs. A custom URL, if set, replaces the configured one as the base. Each
 * doWs call rewrites the url field, and any exception is printed and swallowed, so the result is
 * null on failure.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.InputStream;

public class WsDownloadFile {

	private LoginResponseBean loginResponseBean = null;
	private String url = null;
	private Long fileId = null;
	private String targetFormat = null;
	private String transactionId = null;
	private MetaDb metaDb = null;
	private String wsSessionId = null;
	private String customUrl = null;

	public String getCustomUrl() {
		return customUrl;
	}

	public void setCustomUrl(String customUrl) {
		this.customUrl = customUrl;
	}

	public WsDownloadFile(LoginResponseBean loginResponseBean,
			String transactionId, MetaDb metaDb) {
		this.metaDb = metaDb;
		this.loginResponseBean = loginResponseBean;
		// Dereferences loginResponseBean, so this constructor needs a non-null login response.
		this.wsSessionId = loginResponseBean.getWsSessionId();
		this.transactionId = transactionId;
	}

	/**
	 * Leaves loginResponseBean null; only the session id is kept.
	 */
	public WsDownloadFile(String wsSessionId, String transactionId, MetaDb metaDb) {
		this.metaDb = metaDb;
		this.transactionId = transactionId;
		this.wsSessionId = wsSessionId;
	}

	/**
	 * Downloads a file from the object server
	 * 
	 * @return InputStream, stream of document
	 * @throws DynaWebservicesException
	 */
	public InputStream doWs() throws DynaWebservicesException {
		InputStream inStream = null;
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
			String download = url + "?action=download&wsSessionId=" + this.wsSessionId
					+ ((transactionId == null) ? "" : "&transactionId=" + this.transactionId);
			// An unset fileId is written as "objectId=null".
			download = download + "&objectId=" + fileId;
			if (targetFormat != null) {
				download = download + "&targetFormat=" + targetFormat;
			}
			inStream = httpUtils.sendGetRequest(download);

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return inStream;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

	public String getTargetFormat() {
		return targetFormat;
	}

	public void setTargetFormat(String targetFormat) {
		this.targetFormat = targetFormat;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
