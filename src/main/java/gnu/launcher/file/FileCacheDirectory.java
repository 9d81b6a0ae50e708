/*
 * Maintains the directory.xml index of the cache root, which maps location hrefs and catalog
 * titles to numbered partition subdirectories and returns a FileCacheCatalog for each. A location
 * is matched by href first and then by title, and a title match adds the href to that partition.
 * When an origin is given, an unmatched location gets a new partition numbered one above the
 * highest in use. Each change to the index is written to disk at once. Static helpers keep a
 * separate serialized map from id to directory and delete directory trees.
 */
package gnu.launcher.file;

import gnu.infoset.Document;
import gnu.infoset.Element;
import gnu.infoset.InfosetException;
import gnu.launcher.Catalog;
import gnu.protocol.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.Hashtable;

public class FileCacheDirectory
extends Document
  {
    // XML
    public static final String DIRECTORY = "directory";
    public static final String PARTITION = "partition";
    public static final String LOCATION = "location";

    // Attribute
    public static final String HREF = "href";
    public static final String PATH = "path";
    public static final String TITLE = "title";

    public FileCacheDirectory (File path)
    throws IOException
      {
	this.path = path;
	try
	  {
	    read (FileUtil.url (new File (path, "directory.xml")));
	    // Read failures leave directory null, which the next block treats as a fresh cache.
	    directory = first (DIRECTORY);
	  }
	catch (InfosetException px)
	  {  }
	catch (IOException fx)
	  {  }

	if (directory == null)
	  {
	    directory = new Element (DIRECTORY);
	    // A new empty index is written straight away so the file exists for the next run.
	    addElement (directory);
	    path.mkdirs ();
	    write ();
	  }
      }

    public FileCacheCatalog getCatalogForLocation (String query, Catalog origin)
    throws IOException
      {
	Element partition;

	// Without an origin only existing partitions are looked up by href; no title is used and
	// nothing is created.
	if (origin == null)
	  { partition = getPartitionForLocation (query, null); }
	else
	  {
	    String title = origin.getTitle ();
	    partition = getPartitionForLocation (query, title);

	    // create a unique fileCache path
	    if (partition == null)
	      {
		// find the highest numeric path name in use
		int max = -1;
		// Example: partitions with paths 0 and 2 give max 2, so the new one is 3; with no
		// partitions, max stays -1 and the first is 0. Every path value must parse as an integer.
		for (Enumeration e = directory.all (PARTITION); e.hasMoreElements ();)
		  {
		    Element element = (Element)e.nextElement ();
		    int value = Integer.parseInt (element.attribute (PATH));
		    if (value > max) max = value;
		  }

		partition = new Element (PARTITION);
		partition.setAttribute (TITLE, title);
		String name = String.valueOf (max + 1);

		partition.setAttribute (PATH, name);
		directory.addElement (partition);

		Element location = new Element (LOCATION);
		location.setAttribute (HREF, query);
		partition.addElement (location);

		// The new partition and its location are saved before the catalog is built, so the number
		// is recorded in the index.
		write ();
	      }
	  }

	// Without an origin, a location not in the index has no catalog.
	if (partition == null) throw new FileNotFoundException (query);
	// The catalog directory is the partition's number resolved against the cache root.
	return new FileCacheCatalog (new File (path, partition.attribute (PATH)), origin);
      }


    /**
     * Returns the partition that lists query as a location; failing that, the first partition
     * whose title equals title, after adding query to it; otherwise null.
     */
    private Element getPartitionForLocation (String query, String title)
    throws IOException
      {
	// see if location has a partition
	for (Enumeration e = directory.all (PARTITION); e.hasMoreElements ();)
	  {
	    Element partition = (Element)e.nextElement ();
	    for (Enumeration l = partition.all (LOCATION); l.hasMoreElements ();)
	      {
		Element location = (Element)l.nextElement ();
		String name = location.attribute (HREF);
		if (query.equals (name)) return partition;
	      }
	  }
	// see if title has a partition - update with location
	if (title != null)
	  {
	    for (Enumeration e = directory.all (PARTITION); e.hasMoreElements ();)
	      {
		Element partition = (Element)e.nextElement ();
		if (title.equals (partition.attribute (TITLE)))
		  {
		    Element location = new Element (LOCATION);
		    location.setAttribute (HREF, query);
		    partition.addElement (location);

		    // Written immediately so later lookups for this location succeed in the first loop.
		    write ();
		    return partition;
		  }
	      }
	  }
	return null;
      }

    private Element directory;
    private File path;
    private File file;

    /**
     * Returns the directory for id from a serialized Hashtable map, the file map in root, creating
     * one on first use. An unreadable map is deleted and rebuilt empty.
     */
    public static String getCachePath (String root, String id)
      {
	Hashtable map = null;
	File mapfile = new File (root, "map");
	try (FileInputStream fi = new FileInputStream (mapfile);
	     ObjectInput oi = new ObjectInputStream (fi))
	  {
	    map = (Hashtable) oi.readObject();
	  }
	catch (StreamCorruptedException x)
	  { mapfile.delete (); }
	catch (IOException x)
	  { mapfile.delete (); }
	catch (ClassNotFoundException x)
	  { mapfile.delete (); }
	catch (ClassCastException x)
	  { mapfile.delete (); }
	if (map == null)
	  { map = new Hashtable (); }

	// A known id returns its stored path without looking at the root directory.
	String result = (String) map.get (id);
	if (result != null) return result;

	// A new id gets the next number above any numeric subdirectory; plain files and names that are
	// not numbers are ignored. Example: subdirectories 0, 1 and tmp give max 1, so the new
	// directory is 2.
	File rootDirectory = new File (root);
	int max = -1;
	String [] files = rootDirectory.list ();
	if (files != null)
	  {
	    for (int find = 0; find < files.length; find++)
	      {
		File file = new File (rootDirectory, files [find]);
		if (!file.isDirectory ()) continue;
		try
		  {
		    int value = Integer.parseInt (file.getName ());
		    if (value > max) max = value;
		  }
		catch (NumberFormatException x)
		  {}
	      }
	  }

	File new_dir = new File (root, String.valueOf (max + 1));
	result = new_dir.getPath ();
	new_dir.mkdirs ();

	// The updated map is saved; if writing fails the map file is deleted, while the created
	// directory remains.
	map.put (id, result);
	try (FileOutputStream fo = new FileOutputStream (mapfile);
	     ObjectOutput oo = new ObjectOutputStream (fo))
	  {
	    oo.writeObject (map);
	    oo.flush ();
	  }
	catch (IOException x)
	  { mapfile.delete (); }

	return result;
      }

    /**
     * Without force, asks on standard output and reads one line from standard input; only an exact
     * y deletes, and end of input or an I/O error returns false.
     */
    public static boolean delTree (File path, boolean force)
      {
	try
	  {
	    String answer;
	    if (!force)
	      {
		System.out.println ("Are you sure you want to delete the directory "
				    + path.getAbsolutePath () + "? [y/N]");
		BufferedReader reader = new BufferedReader (new InputStreamReader (System.in));
		answer = reader.readLine ();
	      }
	    else
	      {
		answer = "y";
	      }
	    if ("y".equals (answer))
	      return delDirectory (path);
	    else
	      return false;
	  }
	catch (IOException x)
	  { return false; }
      }

    /**
     * Deletes children depth-first before the directory itself and keeps going after a failure,
     * returning false if any deletion failed. When list returns null, as for a missing path or a
     * plain file, nothing is deleted and true is returned.
     */
    public static boolean delDirectory (File path)
      {
	String [] files = path.list ();
	boolean success = true;
	if (files != null)
	  {
	    for (int find=0; find < files.length; find++)
	      {
		File file = new File (path, files [find]);
		if (file.isDirectory ())
		  {
		    if (!delDirectory (file))
		      success = false;
		  }
		else
		  {
		    if (!file.delete())
		      success = false;
		  }
	      }
	    if (path.delete ())
	      return success;
	    else
	      return false;
	  }
	else
	  return success;
      }

  }
