package valdator.ngos.dynawebservices.client.beans.common;

import java.io.Serializable;

/**
 * Names an object of the object server, e.g. the destination folder of an upload.
 */
public class ObjectLookupBean implements Serializable {

}
