package gnu.protocol.zip;

import gnu.protocol.TerminatedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Static helpers that open one archive entry as a stream, or return null when it is absent.
 */
public abstract class ZipEntryInputStream 
{

  /*
   * Open a stream on an entry in the ZIP archive given by the filename.
   */
  public static TerminatedInputStream find
    (InputStream inp, String filename)
    throws IOException
  {
    filename = filename.replace(File.separatorChar, '/');
    ZipInputStream is = new ZipInputStream(inp);
    for (ZipEntry e = is.getNextEntry(); 
	 e != null; 
	 e = is.getNextEntry()) {
      if (e.getName().equals(filename)) {
	return new TerminatedInputStream(is, e.getSize());
      }
    }
    is.close();
    return null;
  }

  public static TerminatedInputStream find
    (URL url, String filename)
    throws IOException
  {
    if (url.getProtocol().equals("file")) {
      return find(new File(url.getFile()), filename);
    } else {
      return find(url.openStream(), filename);
    }
  }

  public static TerminatedInputStream find
    (File archiveFile, String filename)
    throws IOException
  {
    filename = filename.replace(File.separatorChar, '/');
    ZipFile jf;
    try {
      // JarFile is tried first; if its class cannot be loaded, ZipFile reads the same archive.
      jf = new JarFile(archiveFile);
    } catch (NoClassDefFoundError err) {
      jf = new ZipFile(archiveFile);
    }
    ZipEntry entry = jf.getEntry(filename);
    if (entry != null) {
      // The archive stays open while the returned stream reads from it, which closes it; a miss
      // closes it here.
      return new TerminatedZipInputStream(jf.getInputStream(entry), entry.getSize(), jf);
    } else {
      jf.close();
      return null;
    }
  }

  
}
