/*
 * Serves zip URLs by creating a new ZipConnection for each URL; no archive is read until that
 * connection connects.
 */
package gnu.protocol.zip;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler
{

  /*
   * Return a ZipConnection
   */
  protected URLConnection openConnection(URL u)
    throws IOException 
  {
    return new ZipConnection(u);
  }

}
