package valdator.agceptit.dynawebservices.client.beans;

import java.io.Serializable;

/**
 * Base class of the response beans.
 */
public class DynaGenericResponseBean implements Serializable {

}
