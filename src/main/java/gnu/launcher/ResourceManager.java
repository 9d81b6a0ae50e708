package gnu.launcher;

import java.io.InputStream;
import java.net.URL;

/**
 * The launcher ResourceManager interface.
 * The ResourceManager interface encapsulates the cache and loader.  
 * It is responsible for returning a cached stream if possible, 
 * downloading a stream if not in the cache, and storing the stream 
 * into the cache after download.
 * <P>
 */
public interface ResourceManager {
  public Catalog getCatalog();
  public String getMainClass();
  public byte[] getBytes(String name) throws LoaderException;  
  public URL getURL(String name) throws LoaderException;                 
  public InputStream getStream(String name) throws LoaderException;
  public DownloadIndicator getDownloadIndicator();
  public void setDownloadIndicator(DownloadIndicator indicator);
}
