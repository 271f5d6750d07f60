/*
 * An empty class with no fields or methods.
 */
package valdator.agceptit.metadb.client.common;

public class MetaDb {

}
