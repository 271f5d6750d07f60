/*
 * A checked exception that adds no fields, constructors or methods to Exception.
 */
package valdator.agceptit.dynawebservices.client.common;

public class DynaWebservicesException extends Exception {

}
