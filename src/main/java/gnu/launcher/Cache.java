package gnu.launcher;

import java.io.InputStream;
import java.net.URL;

/**
 * The launcher Cache interface.
 * Keeps the streams of a catalog and the user's permission decisions.  <P>
 */
public interface Cache {
  public Catalog getCatalog() throws LoaderException;
  public void validate(Catalog origin);
  public boolean isValid(StreamDescriptor descriptor);
  public void store(StreamDescriptor descriptor, byte data[]) throws CacheException;
  public InputStream getStream(StreamDescriptor descriptor) throws LoaderException;
  public URL getURL(StreamDescriptor descriptor) throws LoaderException;
  public String getPermission(int type, Object filter);
  public void setPermission(int type, String action, Object filter) throws CacheException;
}
