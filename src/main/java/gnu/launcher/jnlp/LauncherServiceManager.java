/*
 * Serves JNLP services to a launched application from a table keyed by service interface name. The
 * constructor registers this object as the BasicService. It also registers one file-services
 * object, Swing or AWT depending on Instance.swing, under both FileOpenService and
 * FileSaveService. lookup and getServiceNames read that table, while the BasicService answers come
 * from static Instance fields, and browser display is reported as unsupported.
 */
package gnu.launcher.jnlp;

import gnu.launcher.Instance;
import gnu.launcher.awt.AwtFileServices;
import gnu.launcher.swing.SwingFileServices;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;

public class LauncherServiceManager implements ServiceManagerStub, BasicService
{
	// Constructor
	
	public LauncherServiceManager( Instance instance )
	{
		services.put( "javax.jnlp.BasicService", this );
		
		Object fileServices;
		
		if ( Instance.swing )
			fileServices = new SwingFileServices( instance );
		else
			fileServices = new AwtFileServices( instance );
		
		services.put( "javax.jnlp.FileOpenService", fileServices );
		services.put( "javax.jnlp.FileSaveService", fileServices );
	}
	
	// ServiceManagerStub
	
	public String[] getServiceNames()
	{
		// The array is sized from the table so each key fills one slot; the three registered
		// services give three names.
		String[] names = new String[ services.size() ];
		
		int i = 0;
		for ( Enumeration e = services.keys(); e.hasMoreElements(); )
			names[ i++ ] = (String) e.nextElement();
		
		return names;
	}

	public Object lookup( String name ) throws UnavailableServiceException
	{
		Object s = services.get( name );
		// Unregistered names throw UnavailableServiceException instead of returning null.
		if ( s == null )
			throw new UnavailableServiceException();
		
		return s;
	}
	
	// BasicService
	
	public URL getCodeBase()
	{
		try
		{
			// A malformed Instance.url yields null.
			return new URL( Instance.url );
		}
		catch ( MalformedURLException x )
		{
			return null;
		}
	}

	public boolean isOffline()
	{
		return Instance.local;
	}

	public boolean isWebBrowserSupported()
	{
		return false;
	}
	
	public boolean showDocument( URL url )
	{
		return false;
	}

	// Internal
	
	private Instance instance;
	
	private Hashtable services = new Hashtable();
}
