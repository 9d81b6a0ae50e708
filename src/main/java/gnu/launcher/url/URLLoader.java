package gnu.launcher.url;

import gnu.launcher.Catalog;
import gnu.launcher.Loader;
import gnu.launcher.LoaderException;
import gnu.launcher.StreamDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loader that reads the streams of a catalog from their URLs. A stream's name is resolved against
 * its codebase, or against the catalog's own URL where the codebase is empty.
 */
public class URLLoader implements Loader
{
	public URLLoader( Catalog catalog )
	{
		this.catalog = catalog;
	}

	public Catalog getCatalog() throws LoaderException
	{
		return catalog;
	}

	/**
	 * Records the stream's size in the descriptor where the server tells it.
	 */
	public InputStream getStream( StreamDescriptor descriptor ) throws LoaderException
	{
		try
		{
			URLConnection connection = getURL( descriptor ).openConnection();
			InputStream stream = connection.getInputStream();
			descriptor.size = connection.getContentLength();
			return stream;
		}
		catch ( IOException x )
		{
			throw new LoaderException( "network" );
		}
	}

	public URL getURL( StreamDescriptor descriptor ) throws LoaderException
	{
		String base = descriptor.codebase;
		if ( ( base == null ) || base.equals( "" ) )
			base = catalog.getURL();
		try
		{
			return new URL( new URL( base ), descriptor.name );
		}
		catch ( MalformedURLException x )
		{
			throw new LoaderException( "badUrl" );
		}
	}

	// Internal

	protected Catalog catalog;
}
