/*
 * Resolves URLs of the form zip:<archive URL>!/<entry> to the data of one entry. connect() splits
 * the URL at the first '!', then openStream either opens file: archives for random access through
 * ZipFile or scans other protocols sequentially with ZipInputStream. The opened stream is cached,
 * so getInputStream and the content-length header share a single connection that is opened once.
 * Entry names always have the platform separator turned into '/'.
 */
package gnu.protocol.zip;

import gnu.protocol.FileUtil;
import gnu.protocol.TerminatedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipConnection extends URLConnection 
{

  public static URL url(File archiveFile, String filename) 
    throws IOException
  {
    // Names are normalized to '/' because ZIP entry names use it; for example, dir\x.txt on
    // Windows becomes dir/x.txt.
    filename = filename.replace(File.separatorChar, '/');
    ZipFile zip = new ZipFile(archiveFile);
    ZipEntry entry = zip.getEntry(filename);
    zip.close();
    if (entry != null) {
      return new URL("zip:"+FileUtil.url(archiveFile).toString()+"!/"+filename);
    } else {
      return null;
    }
  }

  public static TerminatedInputStream openStream
    (InputStream inp, String filename)
    throws IOException
  {
    filename = filename.replace(File.separatorChar, '/');
    ZipInputStream is = new ZipInputStream(inp);
    for (ZipEntry e = is.getNextEntry(); 
	 e != null; 
	 e = is.getNextEntry()) {
      if (e.getName().equals(filename)) {
	// Returns with the ZipInputStream positioned at this entry and still open; the size may be -1
	// when a streamed header doesn't record it.
	return new TerminatedInputStream(is, e.getSize());
      }
    }
    is.close();
    return null;
  }

  public static TerminatedInputStream openStream
    (URL url, String filename)
    throws IOException
  {
    if (url.getProtocol().equals("file")) {
      return openStream(new File(url.getFile()), filename);
    } else {
      return openStream(url.openStream(), filename);
    }
  }

  public static TerminatedInputStream openStream
    (File archiveFile, String filename)
    throws IOException
  {
    filename = filename.replace(File.separatorChar, '/');
    ZipFile zip = new ZipFile(archiveFile);
    ZipEntry entry = zip.getEntry(filename);
    if (entry != null) {
      // The ZipFile is handed to the returned stream instead of being closed here, since closing
      // it would end the entry stream that reads from it.
      return new TerminatedZipInputStream(zip.getInputStream(entry),
					  entry.getSize(), 
					  zip);
    } else {
      zip.close();
      return null;
    }
  }
   
  private TerminatedInputStream stream = null;
  
  public ZipConnection(URL u)
  {
    super(u);
  }

  public void connect() throws IOException
  {
    if (!connected) {
      String urlFile = getURL().getFile();
      // Splits at the first '!': for example, file:/a/b.jar!/dir/x.txt gives the archive URL
      // file:/a/b.jar and the entry dir/x.txt once leading slashes are dropped.
      int bang = urlFile.indexOf('!');
      String jarURLstr = urlFile.substring(0, bang);
      String filename = urlFile.substring(bang+1);
      if (jarURLstr.startsWith("/")) { jarURLstr = jarURLstr.substring(1); }
      if (filename.startsWith("/")) { filename = filename.substring(1); }
      URL jarURL = new URL(jarURLstr);
      stream = openStream(jarURL, filename);
      connected = true;
    }
  }

  public String getHeaderField(String name) 
  {
    // Only the exact lowercase name is answered here, and both a connect failure and a missing
    // entry give -1.
    if (name.equals("content-length")) {
      try {
	connect();
      } catch (IOException err) {
	return "-1";
      }
      if (stream == null) {
	return "-1";
      }
      return String.valueOf(stream.size());
    } else {
      return super.getHeaderField(name);
    }
  }

  public InputStream getInputStream() throws IOException
  {
    connect();
    return stream;
  }

}
