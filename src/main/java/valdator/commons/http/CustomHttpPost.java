package valdator.commons.http;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The POST method used by HTTPUtils.
 */
public class CustomHttpPost extends PostMethod
{
  public CustomHttpPost( String uri )
  {
    // Adds nothing to PostMethod; the uri is passed on unchanged.
    super( uri );
  }
}
