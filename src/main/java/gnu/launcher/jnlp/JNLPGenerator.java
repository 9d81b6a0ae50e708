/*
 * Command-line tool that turns JAR file names and options into a JNLP document. The constructor
 * parses the arguments in order: options fill the inherited catalog fields or the output writer,
 * and other words are collected as JAR names. It then registers each JAR as a stream with an empty
 * codebase, copies the whole catalog into a JNLPCatalog and writes its XML to standard output or
 * to the -f file. With no arguments or no JARs it prints the version and usage and exits with
 * status 0.
 */
package gnu.launcher.jnlp;

import gnu.infoset.Document;
import gnu.launcher.DefaultCatalog;
import gnu.launcher.StreamDescriptor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility that generates JNLP descriptors for JAR files 
 */
public class JNLPGenerator extends DefaultCatalog
{
	// Main
	
	public static void main( String[] args )
	{
		new JNLPGenerator( args );
	}
	
	// Constructor
	
	public JNLPGenerator( String[] args )
	{
		// Usage
		
		if ( args.length == 0 )
		{
			displayVersion();
			displayUsage();
			System.exit( 0 );
		}
			
		// Arguments
	
		for ( int a = 0; a < args.length; a++ )
		{
			String arg = args[ a ];
		
			if ( arg.startsWith( "-" ) )
				parseArgument( arg );
			else
				// JAR
				jars.addElement( arg );
		}

		// Options alone, such as only -t:MyApp, leave no JARs, so usage is shown instead of
		// writing a descriptor.
		if ( jars.isEmpty() )
		{
			displayVersion();
			displayUsage();
			System.exit( 0 );
		}
		
		String codebase = "";
		
		for ( Enumeration e = jars.elements(); e.hasMoreElements(); )
			addStream( new StreamDescriptor( StreamDescriptor.JAR, codebase, (String) e.nextElement(), "" ) );
		
		// Built only after all streams and settings are in place, because the JNLPCatalog
		// constructor copies the catalog at that moment, JARs included.
		Document jnlp = new JNLPCatalog( this );
		
		try
		{
			jnlp.writeXML( writer );
			// Flushing pushes the buffered XML out through the writer, whether that is standard
			// output or a file.
			writer.flush();
		}
		catch ( IOException x )
		{
			x.printStackTrace();
			// A write failure prints the stack trace and exits with status 1.
			System.exit( 1 );
		}	
	}

	// Internal
	
	private Vector jars = new Vector();
	/**
	 * Defaults to standard output until a -f: option replaces it.
	 */
	private Writer writer = new OutputStreamWriter( System.out );
	
	private void displayVersion()
	{
		System.out.println( "JNLP Generator (version 0.1)" );
		System.out.println();
		System.out.println( " The Java URL Project" );
		System.out.println( " Copyright (C) 1999, 2000 by Sam Rivera" );
		System.out.println( " Distributed under the terms of the GNU General Public License" );
	}
	
	private void displayUsage()
	{
		System.out.println();
		System.out.println( "Usage: jnlpgen [options] [jar] [[jar]...]" );
		System.out.println();
		System.out.println( " -f:path    Output filename (the default is to stdout)" );
		System.out.println( " -h:URL     URL to launch from" );
		System.out.println( " -m:class   Main class" );
		System.out.println( " -t:name    Application title" );
		System.out.println( " -v:name    Application vendor" );
	}
	
	/**
	 * Options are matched by prefix; an argument starting with - that matches none, such as -x, is
	 * ignored, and -u: sets the catalog URL.
	 */
	private void parseArgument( String arg )
	{
		// Plain -h, or words like -help, show usage, while -h: followed by text is the homepage
		// option; -? also shows usage.
		if ( arg.startsWith( "-?" ) || ( arg.startsWith( "-h" ) && !arg.startsWith( "-h:" ) ) )
		{
			displayVersion();
			displayUsage();
			System.exit( 0 );
		}
		else if ( arg.startsWith( "-version" ) )
		{
			displayVersion();
			System.exit( 0 );
		}
		
		else if ( arg.startsWith( "-f:" ) )
		{
			try
			{
				// Replaces the current writer, so the last -f: given wins; the file name is
				// everything after the three-character prefix.
				writer = new FileWriter( arg.substring( 3 ) );
			}
			catch ( IOException x )
			{
				throw new Error();
			}
		}
		else if ( arg.startsWith( "-h:" ) )
			setHomepage( arg.substring( 3 ) );
		else if ( arg.startsWith( "-m:" ) )
			setMainClass( arg.substring( 3 ) );
		else if ( arg.startsWith( "-t:" ) )
			setTitle( arg.substring( 3 ) );
		else if ( arg.startsWith( "-u:" ) )
			setURL( arg.substring( 3 ) );
		else if ( arg.startsWith( "-v:" ) )
			setVendor( arg.substring( 3 ) );
	}
}
