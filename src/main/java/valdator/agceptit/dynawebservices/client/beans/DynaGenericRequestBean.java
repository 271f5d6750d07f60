package valdator.agceptit.dynawebservices.client.beans;

import java.io.Serializable;

/**
 * Base class of the request beans.
 */
public class DynaGenericRequestBean implements Serializable {

}
