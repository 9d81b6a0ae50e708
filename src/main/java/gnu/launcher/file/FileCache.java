/*
 * Caches launcher streams as files under a partition directory that FileCacheDirectory chooses and
 * a FileCacheCatalog lists. The constructor resolves the configured cache root and then the
 * partition for the query, and the catalog's directory becomes the root for all cached files.
 * validate compares the origin catalog with the cached catalog and records which cached names are
 * current; isValid later reads that origin and list, so validate must run first. store writes
 * bytes, records the stream in the catalog and marks it current. getStream and getURL serve cached
 * files, or else look for a named entry inside archives the catalog lists.
 */
package gnu.launcher.file;

import gnu.launcher.Cache;
import gnu.launcher.CacheException;
import gnu.launcher.Catalog;
import gnu.launcher.Instance;
import gnu.launcher.LoaderException;
import gnu.launcher.StreamDescriptor;
import gnu.protocol.FileUtil;
import gnu.protocol.TerminatedInputStream;
import gnu.protocol.zip.ZipConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class FileCache implements Cache
  {
    public FileCache (Instance instance, String query, Catalog origin)
    throws CacheException
      {
	this.instance = instance;
	// The cache root is the cdata of the path child of the cache element whose type attribute is
	// file in the instance configuration.
	File path = new File (instance.configuration
			.first ("cache", "type", "file").first ("path").cdata);
	FileCacheDirectory directory;
	try
	  {
	    // Any exception here, not only IOException, becomes CacheException with the key directory.
	    directory = new FileCacheDirectory (path);
	  }
	catch (Exception e)
	  { throw new CacheException ("directory"); }
	try
	  {
	    catalog = directory.getCatalogForLocation (query, origin);
	  }
	catch (Exception e)
	  { throw new CacheException ("directory"); }
	// From here on path is the partition directory rather than the configured root, so cacheFile
	// resolves names inside one partition.
	this.path = catalog.getPath ();
      }

    public FileCache (Instance instance, String query)
    throws CacheException
      { this (instance, query, null); }

    public File getPath () { return path; }

    /**
     * True only when the origin lists at least one stream for the descriptor and every such name
     * is in validList; an empty list gives false.
     */
    public boolean isValid (StreamDescriptor descriptor)
      {
	boolean result = true;
	boolean isEmpty = true;

	for (Enumeration e = origin.getStreamsFor (descriptor);
	  e.hasMoreElements ();)
	  {
	    isEmpty = false;
	    StreamDescriptor element = (StreamDescriptor) e.nextElement ();
	    result = inValidList (element.name);
	    // The first name that is not marked current decides the result.
	    if (!result) break;
	  }

	if (isEmpty) result = false;

	return result;
      }

    /**
     * Marks a cached stream current when origin has a stream of the same name and the cached
     * version is equal or newer. Example: cached 2.0 against origin 1.5 compares above 0 and is
     * kept, while cached 1.0 against origin 1.1 compares below 0 and is skipped. Names the cache
     * lacks are skipped. validList is not cleared, so repeated calls add to earlier results.
     */
    public void validate (Catalog origin)
      {
	this.origin = origin;
 	for (Enumeration e = origin.getStreams ();
	  e.hasMoreElements ();)
	  {
	    StreamDescriptor active = (StreamDescriptor) e.nextElement ();
	    StreamDescriptor passive = catalog.findStream (active.name);

	    if (passive == null) continue;
	    if (versionCompare (passive.version, active.version) < 0) continue;

	    validList.addElement (passive.name);
	  }
      }

    public void store (StreamDescriptor descriptor, byte data [])
    throws CacheException
      {
	Instance.log ("storing stream: " + descriptor.name, Instance.CACHE);
	// add the named stream to the disk cache

	File file = cacheFile (descriptor.name, "storeCache");
	// Parent directories are created first because the locator may map to a nested path such as
	// pkg/sub/Main.class.
	FileUtil.mkdirs (file.getParent ());

	try (OutputStream stream = new FileOutputStream (file))
	  {
	    stream.write (data);
	  }
	catch (IOException e) { throw new CacheException ("storeCache"); }

	// The catalog is rewritten after each store so the index on disk lists the file just written;
	// a write failure is reported as directory, although the data file already exists.
	catalog.addStream (descriptor);
	try
	  { catalog.write (); }
	catch (IOException e) { throw new CacheException ("directory"); }

	// Stored streams count as current without a version check, so isValid accepts them at once; a
	// repeated store adds the name again, which inValidList tolerates.
	validList.addElement (descriptor.name);
      }

    public String getPermission (int type, Object object)
      { return catalog.getPermission (type, object); }

    public void setPermission (int type, String action, Object filter)
      throws CacheException
      {
	catalog.setPermission (type, action, filter);
	try
	  { catalog.write (); }
	catch (IOException e) { throw new CacheException ("directory"); }
      }

    // Implementation

    public Catalog getCatalog ()
    throws LoaderException
      { return catalog; }

    /**
     * Returns the cached file when the catalog lists the stream. Otherwise it walks the streams
     * the catalog gives for the descriptor, opens the entry named after filename inside each, and
     * returns the first one found, or null when none has it.
     */
    public InputStream getStream (StreamDescriptor descriptor)
    throws LoaderException
      {
	if (catalog.hasStream (descriptor))
	  {
	    // attempt to load the stream from the disk cache
	  try
	    {
	      return new FileInputStream (cacheFile (descriptor.name, "loadCache"));
	    }
	  catch (IOException e) { throw new CacheException ("loadCache"); }
	  }

	String name = filename (descriptor.name);

	// scan through resources for a source URL
	for (Enumeration e = catalog.getStreamsFor (descriptor);
	  e.hasMoreElements ();)
	  {
	    StreamDescriptor element = (StreamDescriptor)e.nextElement ();
	    // open the named entry inside the compound source
	    TerminatedInputStream result;
	    try
	      {
		result = ZipConnection.openStream (getURL (element), name);
	      }
	    catch (IOException e1) { throw new CacheException ("loadCache"); }

	    if (result != null)
	      {
		Instance.log ("retrieving stream: " + descriptor.name, Instance.CACHE);
	        // store package size in the descriptor
	        descriptor.size = result.size ();
		return result;
	      }
	  }

	return null;
      }


    /**
     * Mirrors getStream but builds a URL; in the fallback the archive is the cached file of each
     * listed element, not its remote location.
     */
    public URL getURL (StreamDescriptor descriptor)
    throws LoaderException
      {
	if (catalog.hasStream (descriptor))
	  {
	    // attempt to load the stream from the disk cache
	    try
	      {
		return FileUtil.url (cacheFile (descriptor.name, "loadCache"));
	      }
	    catch (MalformedURLException e) { throw new CacheException ("loadCache"); }
	  }

	String name = filename (descriptor.name);

	// scan through resources for a source URL
	for (Enumeration e = catalog.getStreamsFor (descriptor);
	  e.hasMoreElements ();)
	  {
	    StreamDescriptor element = (StreamDescriptor)e.nextElement ();
	    // build a URL for the named entry inside the compound source
	    URL result;
	    try
	      {
		result = ZipConnection.url (cacheFile (element.name, "loadCache"), name);
		if (result != null)
		  {
		    Instance.log ("retrieving URL: " + descriptor.name, Instance.CACHE);
		    return result;
		  }
	      }
	    catch (IOException e1) { throw new CacheException ("loadCache"); }
	  }

	return null;
      }

    /**
     * A linear scan using equals, so its cost grows with the number of stored and validated names.
     */
    private boolean inValidList (String locator)
      {
	for (Enumeration e = validList.elements (); e.hasMoreElements ();)
	  {
	    String name = (String) e.nextElement ();
	    if (locator.equals (name)) return true;
	  }
	return false;
      }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers; a missing
     * part counts as 0, so "1" equals "1.0" and a stream without a version is older than "0.1".
     */
    private static int versionCompare (String a, String b)
      {
	String [] as = (a == null || a.equals ("")) ? new String [0] : a.split ("\\.");
	String [] bs = (b == null || b.equals ("")) ? new String [0] : b.split ("\\.");
	for (int part = 0; part < Math.max (as.length, bs.length); part++)
	  {
	    String x = (part < as.length) ? as [part] : "0";
	    String y = (part < bs.length) ? bs [part] : "0";
	    // Example: 1.10 against 1.9 compares 10 with 9 as numbers and is newer, while a part such
	    // as 2b falls back to String.compareTo, so 2b sorts after 10.
	    int result = (x.matches ("\\d+") && y.matches ("\\d+"))
	      ? Long.compare (Long.parseLong (x), Long.parseLong (y)) : x.compareTo (y);
	    if (result != 0) return result;
	  }
	return 0;
      }

    /**
     * Resolves the locator under the partition and compares canonical paths, throwing
     * CacheException with the caller's key when the result falls outside the partition, such as a
     * name with .. segments. The added trailing separator stops a sibling such as 30 from passing
     * as inside 3.
     */
    private File cacheFile (String locator, String key)
    throws CacheException
      {
	File file = new File (path, filename (locator));
	try
	  {
	    String base = path.getCanonicalPath ();
	    if (!base.endsWith (File.separator))
	      base = base + File.separator;
	    if (!file.getCanonicalPath ().startsWith (base))
	      throw new CacheException (key);
	  }
	catch (IOException e) { throw new CacheException (key); }
	return file;
      }

    private static String filename (String locator)
      {
	try
	  { locator = new URL (locator).getFile (); }
	catch (MalformedURLException e) {}
	if (locator.endsWith (".class"))
	  {
	    // Drops the ".class" suffix so only package dots become separators.
	    locator = locator.substring (0, locator.length () - ".class".length ());
	    locator = locator.replace ('.', File.separatorChar);
	    locator = locator + ".class";
	  }
	else
	  {
	    locator = locator.replace ('/', File.separatorChar);
	    if (locator.startsWith (File.separator))
	      locator = locator.substring (1);
	  }
	return locator;
      }

    /**
     * Names of cached streams known to be current, filled by validate and store.
     */
    private Vector validList = new Vector ();
    private Instance instance;
    private FileCacheCatalog catalog;
    private File path;
  /**
   * Set by validate and read by isValid.
   */
  private Catalog origin;
  }
