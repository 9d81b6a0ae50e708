/*
 * Builds and reads JNLP XML documents as a Catalog, keeping references to the jnlp root and its
 * information, resources and application-desc children. read(Catalog, boolean) builds a fresh tree
 * by copying another catalog's title, vendor, homepage, descriptions, main class, icons, licenses
 * and optionally its streams. read(URL) instead parses an existing document and picks out the same
 * children. The Catalog getters then query those cached elements, and getStreams turns jar,
 * resource, icon and license entries into StreamDescriptors under the normalised codebase. One of
 * the read methods must run before the getters, since they dereference the cached elements.
 */
package gnu.launcher.jnlp;

import gnu.infoset.Document;
import gnu.infoset.Element;
import gnu.infoset.ElementContainer;
import gnu.infoset.InfosetException;
import gnu.launcher.Catalog;
import gnu.launcher.StreamDescriptor;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A catalog capable of reading/writing XML in JNLP format.
 * <p>
 * Supported features:<ol>
 * <li>title
 * <li>vendor
 * <li>homepage
 * <li>description
 * <li>description kinds
 * <li>JAR URLs
 * <li>(Does NOT support native library description)
 * <li>codebase
 * <li>information element
 * <li>application-desc element (for reading)
 * <li>main-class
 * <li>icon kinds
 * <li>license href
 * <li>license kind
 * </ol>
 */
public class JNLPCatalog extends Document implements Catalog
{
	public JNLPCatalog() {}
	
	// Shortcut constructor
	public JNLPCatalog( URL url ) throws InfosetException, IOException
	{
		super( url );
	}

	// Shortcut constructor
	public JNLPCatalog( String url ) throws InfosetException, IOException
	{
		super( url );
	}
	
	// Shortcut constructor
	public JNLPCatalog( Catalog catalog )
	{
		this();
		
		// Streams are copied too (with_jars is true), so the new document lists the same JARs as
		// the source catalog.
		read( catalog, true );
	}
	
	public void read( Catalog catalog, boolean with_jars )
	{
		reset();
		
		// The information and resources containers must exist before any addInformationStream or
		// addStream call below, because hasStream scans both of them for duplicates.
		jnlp = new Element( JNLP );
		addElement( jnlp );
		
		information = new Element( INFORMATION );
		jnlp.addElement( information );
		
		resources = new Element( RESOURCES );
		jnlp.addElement( resources );
		
		application = new Element( APPLICATION_DESC );
		jnlp.addElement( application );
		
		// URL
		url = catalog.getURL();
		jnlp.setAttribute( HREF, url );
	
		// Information
		addElement( information, TITLE, null, catalog.getTitle() );
		addElement( information, VENDOR, null, catalog.getVendor() );
		// The homepage is stored as an href on a homepage element; a null homepage adds nothing
		// because addInformationStream skips null streams.
		addInformationStream( HOMEPAGE, null,
			( catalog.getHomepage() == null ) ? null : new StreamDescriptor( catalog.getHomepage() ) );
		// Each description kind becomes its own element, and addElement drops kinds whose text is
		// null or empty, so a catalog with only a one-line description yields a single description
		// element.
		addElement( information, DESCRIPTION, null, catalog.getDescription( null ) );
		addElement( information, DESCRIPTION, "one-line", catalog.getDescription( "one-line" ) );
		addElement( information, DESCRIPTION, "short", catalog.getDescription( "short" ) );
		addElement( information, DESCRIPTION, "tooltip", catalog.getDescription( "tooltip" ) );
		
		// Application description
		mainClass = catalog.getMainClass();
		// mainFile is the class file name that getStreamsFor compares against requested names;
		// main class Foo gives Foo.class.
		mainFile = mainClass + ".class";
		application.setAttribute( MAIN_CLASS, mainClass );
		
		// Information icons
		addInformationStream( ICON, null, catalog.getIcon( null ) );
		addInformationStream( ICON, "default", catalog.getIcon( "default" ) );
		addInformationStream( ICON, "selected", catalog.getIcon( "selected" ) );
		addInformationStream( ICON, "disabled", catalog.getIcon( "disabled" ) );
		addInformationStream( ICON, "rollover", catalog.getIcon( "rollover" ) );
		
		// Licenses
		addInformationStream( LICENSE, "text", catalog.getLicense( "text" ) );
		addInformationStream( LICENSE, "html", catalog.getLicense( "html" ) );
		
		// JARs and other resources
		if ( with_jars )
		{
			for ( Enumeration i = catalog.getStreams(); i.hasMoreElements(); )
			{
				StreamDescriptor stream = (StreamDescriptor) i.nextElement();
				addStream( stream );
				
				// Only the first stream's codebase is adopted while codebase is still null;
				// setCodebase turns even a null or empty value into an empty string, so later
				// streams never change it.
				if ( codebase == null )
					setCodebase( stream.codebase );
			}
		}
	}
	
	public void addStream( StreamDescriptor stream )
	{
		// Streams are deduplicated by name across jar, resource, icon and license elements, so
		// adding a.jar twice leaves one jar element.
		if ( !hasStream( stream ) )
		{
			Element e = new Element();
			// Only JAR-typed descriptors become jar elements; any other type is written as a
			// resource element.
			e.name = ( stream.type == StreamDescriptor.JAR ) ? JAR : RESOURCE;
			e.setAttribute( HREF, stream.name );
			resources.addElement( e );
		}
	}
	
	public void addInformationStream( String name, String kind, StreamDescriptor stream )
	{
		// Null streams are skipped, as are names already present as a jar, resource, icon or
		// license href.
		if ( stream != null && !hasStream( stream ) )
		{
			Element e = new Element();
			e.name = name;
			e.setAttribute( KIND, kind );
			e.setAttribute( HREF, stream.name );
			information.addElement( e );
		}
	}
	
	public void read( URL url ) throws InfosetException, IOException
	{
		super.read( url );
		
		// The cached children are looked up right after parsing, so setCodebase, the URL logic and
		// every getter can use them.
		jnlp = first( JNLP );
		information = jnlp.first( INFORMATION );
		resources = jnlp.first( RESOURCES );
		application = jnlp.first( APPLICATION_DESC );
		
		// Codebase
		setCodebase( jnlp.attribute( CODEBASE ) );
		
		// URL
		if ( codebase.equals( "" ) )
			this.url = url.toString();
		else
		{
			String href = jnlp.attribute( HREF );
			if ( href != null )
				this.url = new URL( new URL( codebase ), href ).toString();
		}
		
		// Application description
		mainClass = application.attribute( MAIN_CLASS );
		mainFile = mainClass + ".class";
	}
	
	// Catalog
	
	public String getURL()
	{
		return url.toString();
	}

	public String getTitle()
	{
		try
		{
			// Any NullPointerException in the lookup chain, such as no information element or no
			// title child, is returned as null; the other information getters follow the same
			// pattern.
			return information.first( TITLE ).cdata;
		}
		catch ( NullPointerException x )
		{
			return null;
		}
	}

	public String getVendor()
	{
		try
		{
			return information.first( VENDOR ).cdata;
		}
		catch ( NullPointerException x )
		{
			return null;
		}
	}

	public String getHomepage()
	{
		try
		{
			return information.first( HOMEPAGE ).attribute( HREF );
		}
		catch ( NullPointerException x )
		{
			return null;
		}
	}

	public String getDescription( String kind )
	{
		try
		{
			// kind is passed through as the kind attribute filter, including null, which
			// read(Catalog) uses for the description written without a kind.
			return information.first( DESCRIPTION, KIND, kind ).cdata;
		}
		catch ( NullPointerException x )
		{
			return null;
		}
	}

	public String getMainClass()
	{
		return mainClass;
	}

	public boolean hasStream( StreamDescriptor stream )
	{
		// Compares stream.name with the href of every jar, resource, icon and license element;
		// homepage elements are not searched.
		return hasElement( resources.all( JAR ), stream.name ) ||
			hasElement( resources.all( RESOURCE ), stream.name ) ||
			hasElement( information.all( ICON ), stream.name ) ||
			hasElement( information.all( LICENSE ), stream.name );
	}

	public Enumeration getStreams()
	{
		// Entries come out in a fixed order: jars, then resources, then icons, then licenses.
		Vector streams = new Vector();
		Enumeration e;
		
		for ( e = resources.all( JAR ); e.hasMoreElements(); )
			streams.addElement( streamDescriptorFor( (Element) e.nextElement() ) );

		for ( e = resources.all( RESOURCE ); e.hasMoreElements(); )
			streams.addElement( streamDescriptorFor( (Element) e.nextElement() ) );

		for ( e = information.all( ICON ); e.hasMoreElements(); )
			streams.addElement( streamDescriptorFor( (Element) e.nextElement() ) );

		for ( e = information.all( LICENSE ); e.hasMoreElements(); )
			streams.addElement( streamDescriptorFor( (Element) e.nextElement() ) );

		return streams.elements();
	}

	public Enumeration getStreamsFor( StreamDescriptor stream )
	{
		for ( Enumeration e = getStreams(); e.hasMoreElements(); )
		{
			StreamDescriptor available = (StreamDescriptor) e.nextElement();
			
			// An exact name match returns just that one descriptor.
			if ( available.name.equals( stream.name ) )
			{
				Vector streams = new Vector();
				streams.addElement( available );
				return streams.elements();
			}
		}
		
		// Otherwise a request for the main class file returns the jar elements selected with kind
		// eager, and any other unmatched name returns those selected with a null kind.
		if ( mainFile.equals( stream.name ) )
			return streamDescriptorsForJARs( EAGER );
		else
			return streamDescriptorsForJARs( null );
	}

	public StreamDescriptor getIcon( String kind ) 
	{
		try
		{
			// The element with the requested kind is turned into a resource-typed descriptor under
			// the current codebase.
			return streamDescriptorFor( information.first( ICON, KIND, kind ) );
		}
		catch ( NullPointerException x )
		{
			return null;
		}
	}

	public StreamDescriptor getLicense( String kind )
	{
		try
		{
			return streamDescriptorFor( information.first( LICENSE, KIND, kind ) );
		}
		catch ( NullPointerException x )
		{
			return null;
		}
	}
	
	// Internal
	
	protected String url;
	/**
	 * Cached root and children; either read method assigns them, and every getter uses them.
	 */
	protected Element jnlp;
	protected Element information;
	protected Element resources;
	protected Element application;
	/**
	 * Starts null. Once setCodebase has run it is either empty or ends in a slash.
	 */
	protected String codebase;
	protected String mainClass;
	/**
	 * Main class name with .class appended, compared against requested names in getStreamsFor.
	 */
	protected String mainFile;
	
	private void setCodebase( String codebase )
	{
		if ( ( codebase == null ) || codebase.equals( "" ) )
			this.codebase = "";
		else
		{
			if ( codebase.charAt( codebase.length() - 1 ) == '/' )
				this.codebase = codebase;
			else
				this.codebase = codebase + "/";
		}
	}

	/**
	 * Collects descriptors for the jar elements that resources.all selects by the given kind
	 * attribute.
	 */
	private Enumeration streamDescriptorsForJARs( String kind )
	{
		Vector streams = new Vector();
		
		for ( Enumeration e = resources.all( JAR, KIND, kind, true ); e.hasMoreElements(); )
			streams.addElement( streamDescriptorFor( (Element) e.nextElement() ) );
			
		return streams.elements();
	}
	private void addElement( ElementContainer container, String name, String kind, String cdata )
	{
		// Null or empty text adds nothing, so absent catalog fields leave no empty elements in the
		// output.
		if ( cdata != null && cdata.length() > 0 )
		{
			Element e = new Element( name );
			e.setAttribute( KIND, kind );
			e.cdata = cdata;
			
			container.addElement( e );
		}
	}
	
	protected boolean hasElement( Enumeration i, String href )
	{
		while ( i.hasMoreElements() )
		{
			Element e = (Element) i.nextElement();
			// equals is called on the search name, so an element without an href simply fails to
			// match.
			if ( href.equals( e.attribute( HREF ) ) )
				return true;
		}
		
		return false;
	}
	
	protected StreamDescriptor streamDescriptorFor( Element element )
	{
		// Only jar elements get the JAR type; resource, icon and license elements all become
		// RESOURCE descriptors, each carrying the codebase, href and version attribute.
		if ( element.name.equals( JAR ) )
			return new StreamDescriptor( StreamDescriptor.JAR, codebase, element.attribute( HREF ), element.attribute( VERSION ) );
		else
			return new StreamDescriptor( StreamDescriptor.RESOURCE, codebase, element.attribute( HREF ), element.attribute( VERSION ) );
	}
	
	// JNLP element names
	public static final String JNLP = "jnlp";
	public static final String INFORMATION = "information";
	public static final String RESOURCES = "resources";
	public static final String APPLICATION_DESC = "application-desc";
	
	// JNLP element, attribute and value names
	public static final String TITLE = "title";
	public static final String VENDOR = "vendor";
	public static final String HOMEPAGE = "homepage";
	public static final String DESCRIPTION = "description";
	public static final String KIND = "kind";
	public static final String MAIN_CLASS = "main-class";
	public static final String CODEBASE = "codebase";
	public static final String HREF = "href";
	public static final String JAR = "jar";
	public static final String RESOURCE = "resource";
	public static final String EAGER = "eager";
	public static final String LAZY = "lazy";
	public static final String ICON = "icon";
	public static final String VERSION = "version";
	public static final String LICENSE = "license";
}
