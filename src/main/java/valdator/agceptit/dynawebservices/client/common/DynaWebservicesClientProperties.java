/*
 * Loads the properties resource anew on each call and returns its webServiceUrl entry, or null
 * when that key is absent.
 */
package valdator.agceptit.dynawebservices.client.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the client settings from dynawebservicesclient.properties on the class path.
 */
public class DynaWebservicesClientProperties {

    public String getWebServiceUrl() throws Exception {
        Properties props = new Properties();
        // getResourceAsStream gives null when the resource is missing, and load then fails with a
        // NullPointerException.
        InputStream in = getClass().getResourceAsStream("/dynawebservicesclient.properties");
        props.load(in);
        in.close();
        return props.getProperty("webServiceUrl");
    }

}
