/*
 * Creates a URL loader whose catalog is read from a JNLP document at a URL, or wraps an existing
 * catalog. Parse and network failures become LoaderExceptions keyed badCatalog or unreachable, and
 * a malformed URL string becomes badUrl.
 */
package gnu.launcher.jnlp;

import gnu.infoset.InfosetException;
import gnu.launcher.Catalog;
import gnu.launcher.LoaderException;
import gnu.launcher.url.URLLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loader that can download and manage software installations described in JNLP
 */

public class JNLPLoader extends URLLoader
{
	// Constructors
	
	public JNLPLoader( URL url ) throws LoaderException
	{
		// The superclass gets no catalog; the inherited catalog field is set once the document has
		// been read.
		super( null );
		try
		{
			catalog = new JNLPCatalog( url );
		}
		catch ( InfosetException x )
		{
			throw new LoaderException( "badCatalog" );
		}
		catch ( IOException x )
		{
			throw new LoaderException( "unreachable" );
		}
	}
	
	public JNLPLoader( String url ) throws LoaderException
	{
		super( null );
		
		try
		{
			catalog = new JNLPCatalog( new URL( url ) );
		}
		catch ( MalformedURLException x )
		{
			throw new LoaderException( "badUrl" );
		}
		catch ( InfosetException x )
		{
			throw new LoaderException( "badCatalog" );
		}
		catch ( IOException x )
		{
			throw new LoaderException( "unreachable" );
		}
	}
	
	public JNLPLoader( Catalog catalog )
	{
		super( catalog );
	}
}
