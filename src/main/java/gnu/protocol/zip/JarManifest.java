package gnu.protocol.zip;

import gnu.protocol.TerminatedInputStream;

import java.io.IOException;
import java.io.InputStream;

public class JarManifest 
{

  /*
   * Find the manifest file in the stream as a ZIP file.
   */
  public static JarManifest find(InputStream is)
    throws IOException
  {
    // The stream is null when the archive has no manifest entry, and the constructor still
    // receives it.
    TerminatedInputStream s = ZipConnection.openStream(is, "META-INF/MANIFEST.MF");
    return new JarManifest(s);
  }
  

  public JarManifest(InputStream stream)
    throws IOException
  {
  }
  
}
