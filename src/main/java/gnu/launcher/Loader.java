package gnu.launcher;

import java.io.InputStream;
import java.net.URL;

/**
 * The launcher Loader interface.
 * The Loaders interface returns streams from codebase requests.  <P>
 */

public interface Loader {
    public Catalog getCatalog() throws LoaderException;
    public InputStream getStream(StreamDescriptor descriptor) throws LoaderException;
    public URL getURL(StreamDescriptor descriptor) throws LoaderException;
}
