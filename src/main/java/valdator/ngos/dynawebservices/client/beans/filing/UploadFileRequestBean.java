/*
 * Request bean for a file upload that carries the content stream, a destination folder lookup, a
 * name, an object lookup, a history flag and the last modifier and date. Each field is a plain
 * getter and setter pair that starts out null or false until it is set.
 */
package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

import java.io.InputStream;
import java.util.Date;

public class UploadFileRequestBean extends DynaGenericRequestBean {

    /**
     * Declared transient, so Java serialization skips the stream and a deserialized copy holds
     * null here. It has to be set again after any such round trip.
     */
    private transient InputStream inStream = null;

    private ObjectLookupBean destinationFolder = null;

    private String name = null;
    
    private ObjectLookupBean object = null;
    
    /**
     * Stays false unless setDoNotMakeHistory is called. The other fields differ because they are
     * null until set.
     */
    private boolean doNotMakeHistory = false;
    
    private Date lastModifyDate = null;
    
    private String lastModifier = null;
    
    public InputStream getInStream() {
        return inStream;
    }

    public void setInStream(InputStream inStream) {
        this.inStream = inStream;
    }

    public ObjectLookupBean getDestinationFolder() {
        return destinationFolder;
    }

    public void setDestinationFolder(ObjectLookupBean destinationFolder) {
        this.destinationFolder = destinationFolder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ObjectLookupBean getObject() {
        return object;
    }
    
    public void setObject(ObjectLookupBean object) {
        this.object = object;
    }

    public boolean isDoNotMakeHistory() {
        return doNotMakeHistory;
    }

    public void setDoNotMakeHistory(boolean doNotMakeHistory) {
        this.doNotMakeHistory = doNotMakeHistory;
    }

    public Date getLastModifyDate() {
        return this.lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getLastModifier() {
        return this.lastModifier;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }    
    
    

}
