/*
 * Keeps one partition's JNLP-style index of cached jars and resources, stored as catalog.xml in
 * the partition directory, together with permission decisions in a permissions element. A missing
 * or unreadable index is seeded from the origin catalog and written out at once. Stream lookups
 * read the resources element; setPermission appends permission entries and getPermission searches
 * them.
 */
package gnu.launcher.file;

import gnu.infoset.Element;
import gnu.infoset.InfosetException;
import gnu.launcher.Catalog;
import gnu.launcher.PermissionDescriptor;
import gnu.launcher.StreamDescriptor;
import gnu.launcher.jnlp.JNLPCatalog;
import gnu.protocol.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

class FileCacheCatalog
extends JNLPCatalog
  {
    public static final String PERMISSIONS = "permissions";
    public static final String PERMISSION = "permission";

    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String FILTER = "filter";

    public FileCacheCatalog (File path, Catalog catalog)
    throws IOException
      {
	this.path = path;

	// Parse and I/O failures are ignored; an empty element list afterwards is the signal to
	// rebuild.
	try
	  { read (FileUtil.url (new File (path, "catalog.xml"))); }
	catch (InfosetException px)
	  {  }
	catch (IOException fx)
	  {  }

	if (myElements.isEmpty ())
	  {
	    // no local information about this catalog

	    read (catalog, false);
	    path.mkdirs ();
	    write ();
	  }
      }

    public File getPath ()
      { return path; }

    /**
     * Matches by name against both jar and resource entries.
     */
    public boolean hasStream (StreamDescriptor stream)
      {
	return
	  hasElement (resources.all ("jar"), stream.name) ||
	  hasElement (resources.all ("resource"), stream.name);
      }

    /**
     * A stream stored again, such as a newer version, keeps its entry and takes the new version.
     */
    public void addStream (StreamDescriptor stream)
      {
	super.addStream (stream);
	// Looks for a jar entry first and then a resource entry with the same href, so the version
	// lands on whichever entry super.addStream made or kept.
	Element element = resources.first (JAR, HREF, stream.name);
	if (element == null)
	  element = resources.first (RESOURCE, HREF, stream.name);
	element.setAttribute (VERSION, stream.version);
      }

    public StreamDescriptor findStream (String locator)
      {
	for (Enumeration e = getStreams (); e.hasMoreElements ();)
	  {
	    StreamDescriptor stream = (StreamDescriptor) e.nextElement ();
	    if (stream.name.equals (locator))
	      return stream;
	  }
	return null;
      }

    /**
     * Jars come before resources, so findStream returns the jar when a jar and a resource share a
     * name.
     */
    public Enumeration getStreams ()
      {
	Vector streams = new Vector ();

	// process jars
	for (Enumeration e = resources.all ("jar"); e.hasMoreElements ();)
	  {
	    Element jar = (Element) e.nextElement ();
	    streams.addElement (streamDescriptorFor (jar));
	  }

	// process resources
	for (Enumeration e = resources.all ("resource"); e.hasMoreElements ();)
	  {
	    Element resource = (Element) e.nextElement ();
	    streams.addElement (streamDescriptorFor (resource));
	  }

	return streams.elements ();
      }


    /**
     * Returns the action of the first entry of the given type whose filter covers the object. It
     * returns an empty string when none does, and also when no permissions element exists, which
     * shows up as the caught NullPointerException.
     */
    public String getPermission (int type, Object object)
      {
	try
	  {
	    for (Enumeration e =
		   permissions.all (PERMISSION, TYPE,
		     PermissionDescriptor.toString (type), false);
		 e.hasMoreElements ();)
	      {
		Element permission = (Element) e.nextElement ();
		String action = permission.attribute (ACTION);
		String filter = permission.attribute (FILTER);
		if (PermissionDescriptor.contains (type, action, filter, object))
		  return action;
	      }
	    return "";
	  }
	catch (NullPointerException e)
	  { return ""; }
      }

    public void setPermission (int type, String action, Object object)
      {
    	// The permissions element is created under the jnlp root on first use.
    	if (permissions == null)
	  {
	    permissions = new Element (PERMISSIONS);
	    jnlp.addElement (permissions);
	  }

	Element element = new Element (PERMISSION);
	element.setAttribute (ACTION, action);
        element.setAttribute (TYPE, PermissionDescriptor.toString (type));
        String filter = PermissionDescriptor.filterString (type, action, object);
        if (filter != null) element.setAttribute (FILTER, filter);

	// Entries are appended; an earlier entry for the same type and filter is not removed.
	permissions.addElement (element);
      }

    public void read (URL source)
    throws InfosetException, IOException
      {
	super.read (source);
	// Refreshes the permissions element after every parse; it stays null when the document has
	// none.
	permissions = jnlp.first (PERMISSIONS);
      }

    private Element permissions = null;
    private File path;
  }
