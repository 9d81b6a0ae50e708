/*
 * Starts the launcher and assembles the objects that run one application. The constructor reads
 * the messages, configuration and application list resources from the classpath and turns
 * command-line switches into static flags. It then shows usage, opens a launcher window, cleans
 * the cache or calls launch(). launch() chains catalog, loader, file cache, resource manager and
 * class loader, and ends by constructing a security manager from them. Static log() writes through
 * the single instance held in a private static field, and error() maps a message tag to text shown
 * in a dialog or on standard error.
 */
package gnu.launcher;

import gnu.infoset.Document;
import gnu.infoset.Element;
import gnu.infoset.InfosetException;
import gnu.launcher.awt.AwtDownloadIndicator;
import gnu.launcher.awt.AwtErrorMessage;
import gnu.launcher.awt.AwtLauncher;
import gnu.launcher.file.FileCache;
import gnu.launcher.file.FileCacheDirectory;
import gnu.launcher.jnlp.JNLPCatalog;
import gnu.launcher.jnlp.JNLPLoader;
import gnu.launcher.jnlp.LauncherServiceManager;
import gnu.launcher.swing.SwingDownloadIndicator;
import gnu.launcher.swing.SwingErrorMessage;
import gnu.launcher.swing.SwingLauncher;
import gnu.protocol.FileUtil;
import gnu.protocol.Protocol;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jnlp.ServiceManager;

/**
 * This is the main application class of the launcher. It parses the
 * command line, reads the bundled message, configuration and
 * application list resources, and launches the requested application.
 * A single instance is held statically so that logging can reach it.
 */
public class Instance {
  /**
   * Root "messages" element; error() and the usage and version output look up their text here, so
   * it must be read before any tag is shown.
   */
  public Element messages;
  /**
   * Root "configuration" element; read for the trace categories, the proxy setting and the cache
   * path used by -c.
   */
  public Element configuration;
  /**
   * Stays null when list.xml cannot be read or parsed; launch() checks for null before recording
   * the application as recent.
   */
  public ApplicationList applicationList;
  public Locale locale = Locale.getDefault();
  public String title = "";   // JNLP application name, set at launch
  public Frame frame;   // launcher frame, created in GUI mode
  public Image tulip;
  /**
   * Holds the single non-option argument; launch() replaces it with the catalog's own URL so the
   * cache and recent list use that form.
   */
  public static String url = null;
  public static String securityManagerClassName = null;
  public static boolean clean = false;
  /**
   * Set by -f, -g, -i, -l, -p and -u in parseArgument; -i sets both install and unlimited.
   */
  public static boolean file = false;
  public static boolean gui = false;
  public static boolean install = false;
  public static boolean local = false;
  public static boolean permissive = false;
  public static boolean unlimited = false;
  /**
   * Only probed in GUI mode, so it stays false on the console even when Swing is present.
   */
  public static boolean swing = false;   // Swing classes available
  /**
   * Each category is a separate bit so several can be enabled at once in logCategories.
   */
  public static final int GENERAL = 0x01;   // general messages
  public static final int CLASSLOADER = 0x02;   // class loading attempts
  public static final int RESOURCE = 0x04;   // resource manager activity
  public static final int CACHE = 0x08;   // file cache activity
  public static final int LOADER = 0x10;   // loader activity
  public static final int SECURITY = 0x20;   // security manager activity
  public static final int BREACH = 0x40;   // security breaches
  /**
   * Only GENERAL is on by default; the configuration's trace list can add bits but never clears
   * any.
   */
  public static int logCategories = GENERAL;
  public Instance(String[] args) {
    instance = this;    // log() is called from the launch threads before the constructor returns
    LauncherSecurityManager.prepare();
    try {
      Document doc = new Document();

      doc.readSystemResource("messages.xml");
      messages = doc.first("messages");
    } catch (InfosetException E) {
      // messages is still null here, so error() falls back through both failed lookups and prints
      // this literal text unchanged.
      fatalError("Error: Couldn't understand 'messages.xml'");
    } catch (IOException E) {
      fatalError("Error: Couldn't read 'messages.xml'");
    }
    try {
      Document doc = new Document();

      doc.readSystemResource("configuration.xml");
      configuration = doc.first("configuration");
      // Trace bits and proxy properties are set here, before any network access in launch().
      parseConfiguration();
    } catch (InfosetException E) {
      fatalError("badConfiguration");
    } catch (IOException E) {
      fatalError("configuration");
    }
    try {
      Document doc = new Document();

      doc.readSystemResource("list.xml");
      applicationList = new ApplicationList(doc);
    } catch (InfosetException|IOException E) {
      // A missing or malformed list is not fatal; it only disables the recent list.
      applicationList = null;
    }
    if (args.length == 0) {
      displayVersion();
      displayUsage();
      System.exit(0);
    }
    // Options and the URL may appear in any order, and all flags are set before any is used; a
    // second non-option argument is fatal.
    for (int loop = 0; loop < args.length; loop++) {
      if (args[loop].startsWith("-")) {
        parseArgument(args[loop]);
      } else {
        if (url != null) {
          fatalError("tooManyUrls");
          return ;
        }
        url = args[loop];
      }
    }
    // Swing is detected by loading one of its classes; on failure the AWT variants of every dialog
    // are used.
    if (gui) {
      try {
        Class.forName("javax.swing.SwingUtilities");
        swing = true;
      } catch (ClassNotFoundException E) {
        // no swing!
      }
      tulip = Toolkit.getDefaultToolkit().getImage(
        ClassLoader.getSystemResource("tulip.gif"));
      frame = new Frame("Safe Network Launcher");

      frame.setIconImage(tulip);
    }
    // -c deletes the configured cache directory once the console answer is "y".
    if (clean) {
      // The directory is the path child's text of the configuration's cache element selected with
      // the pair type/file.
      FileCacheDirectory.delTree(new File(configuration.first("cache", "type", "file")
                                                       .first("path").cdata), false);
    }
    // Without a URL, -c alone exits after cleaning, -g opens a launcher window and anything else
    // prints usage.
    if (url == null) {
      if (clean) {
        System.exit(0);
      } else if (gui) {
        if (swing) {
          new SwingLauncher(this);
        } else {
          new AwtLauncher(this);
        }
      } else {
        displayVersion();
        displayUsage();
        System.exit(0);
      }
    } else {
      try {
        // Any failure in launch becomes fatal, with the exception message used as a tag; a message
        // that names no error tag is shown as the "unknown" error text.
        launch();
      } catch (Throwable E) {
        fatalError(E.getMessage());
      }
    }
  }
  
  /**
   * The JNLP service stub is installed first, and the security manager is built last from
   * everything else.
   */
  public void launch()
              throws Throwable
  {
    // set up JNLP services
    ServiceManager.setServiceManagerStub(
      new LauncherServiceManager(this));
    Catalog catalog = null;
    // With -f the argument is a local path, so it is turned into a file URL and read as a JNLP
    // catalog.
    if (file) {
      try {
        url = FileUtil.url(new File(url)).toString();
      } catch (MalformedURLException E) {
        throw new LoaderException("badFile");
      }
      catalog = new JNLPCatalog(url);
      url = catalog.getURL();   // ensures good format URL is used
    }
    Loader loader = null;
    FileCache cache;
    // With -l there is no loader, and the cache alone supplies the catalog and resources; the
    // resource manager treats a null loader as meaning the cache is always valid.
    if (local) {
      cache = new FileCache(this, url);
    } else {
      // Get JNLP stuff
      if (catalog == null) {
        loader = new JNLPLoader(url);
      } else {
        loader = new JNLPLoader(catalog);
      }
      // Ensure URL for cache is from the catalog, not from the originator
      // (Consider what happens if an existing JNLP catalog is spec'd)
      url = loader.getCatalog().getURL();
      cache = new FileCache(this, url, loader.getCatalog());
    }
    // The title comes from the cache's catalog in both modes.
    title = cache.getCatalog().getTitle();   // Sets title - newly found
    if (applicationList != null) {
      applicationList.getList("Recent").addApplication(title, url);
    }
    DownloadIndicator downloadIndicator;
    if (gui) {
      if (swing) {
        downloadIndicator = new SwingDownloadIndicator(this);
      } else {
        downloadIndicator = new AwtDownloadIndicator(this);
      }
    } else {
      downloadIndicator = new LogDownloadIndicator(this);
    }
    // 2048 is the block size used for every read in the resource manager's bytesFromStream.
    LauncherResourceManager resourceManager =
                            new LauncherResourceManager(this, loader, cache, 
                                                        downloadIndicator, 
                                                        2048);
    LauncherClassLoader classLoader = new LauncherClassLoader(
                                            this, resourceManager);
    // A custom class named with -s: must have a public constructor taking Instance, Cache,
    // Runnable and Runnable; the resource manager and class loader are passed as those two
    // Runnables.
    if (securityManagerClassName == null) {
      new LauncherSecurityManager(this, cache, resourceManager, classLoader);
    } else {
      Class.forName(securityManagerClassName).getConstructor(Instance.class, Cache.class,
        Runnable.class, Runnable.class).newInstance(this, cache, resourceManager, classLoader);
    }
  }
  
  /**
   * Returns true only when a GUI dialog reports the action "retry"; on the console it always
   * returns false.
   */
  public boolean error(String tag, boolean acknowledgeOnly) {
    boolean retry = false;

    try {
      tag = messages.first("error", "tag", tag, false).cdata;
    } catch (Exception E) {
      try {
        tag = messages.first("error", "tag", "unknown",
                             false).cdata;
      } catch (Exception E2) {
        // For example, with messages null both lookups throw, so a literal text passed as the tag
        // is printed as is, and only a null tag gets the generic text.
        if (tag == null) {
          tag = "Error: Something is broken";
        }
      }
    }
    if (gui) {
      if (swing) {
        SwingErrorMessage error = new SwingErrorMessage(this, tag,
                                                        acknowledgeOnly);

        retry = error.action.equals("retry");
      } else {
        AwtErrorMessage error = new AwtErrorMessage(this, tag, acknowledgeOnly);

        retry = error.action.equals("retry");
      }
    } else {
      System.err.println(tag);
    }
    return retry;
  }

  public boolean error(String tag) {
    return error(tag, false);
  }

  /**
   * Exits with status 0 even though an error was shown.
   */
  public void fatalError(String tag) {
    error(tag);
    System.exit(0);
  }

  /**
   * The prefix switch matches only single bits; a combined category passes the test if any of its
   * bits is enabled but prints no prefix. It relies on instance, which the constructor sets before
   * doing anything else.
   */
  public static void log(String message, int category) {
    if ((logCategories & category) != 0) {
      switch (category) {
        case GENERAL:
          instance.log.print("Launcher: ");
          break;
        case CLASSLOADER:
          instance.log.print("ClassLoader: ");
          break;
        case RESOURCE:
          instance.log.print("ResourceManager: ");
          break;
        case CACHE:
          instance.log.print("Cache: ");
          break;
        case LOADER:
          instance.log.print("Loader: ");
          break;
        case SECURITY:
          instance.log.print("Security: ");
          break;
        case BREACH:
          instance.log.print("Security breach: ");
          break;
        default:
          break;
      }
      instance.log.println(message);
      instance.log.flush();
    }
  }

  public static void main(String[] arguments) {
    // The SAX parser property is set only when neither the parser nor the driver property is
    // already given, so a user choice is kept.
    if (!Document.isCompatibleSAX()) {
      System.err.println(
        "Error: The SAX library in the classpath is incompatible - move jlaunch.jar to the front of the classpath");
      System.exit(0);
    }
    Properties properties = System.getProperties();

    if ((properties.get("org.xml.sax.parser") == null) &&
        (properties.get("org.xml.sax.driver") == null)) {
      properties.put("org.xml.sax.parser", "com.microstar.xml.SAXDriver");
    }
    System.setProperties(properties);
    Protocol.add();
    instance = new Instance(arguments);
  }

  private static Instance instance = null;
  /**
   * Wraps standard error; log() flushes after each line so output is not held in the buffer.
   */
  private PrintWriter log = new PrintWriter(System.err);

  private void displayVersion() {
    System.out.println(messages.first("version").cdata);
  }

  private void displayUsage() {
    System.out.println(messages.first("usage").cdata);
    // The usage text is printed first, followed by the text of each option child in document
    // order.
    Enumeration options = messages.first("usage").all("option");

    while (options.hasMoreElements()) {
      System.out.println(((Element) options.nextElement()).cdata);
    }
  }

  /**
   * Options match by prefix, so "-help" acts as -h and "-gui" as -g; unrecognised options, and -s
   * without the colon, are ignored silently.
   */
  private void parseArgument(String argument) {
    if (argument.startsWith("-?") || argument.startsWith("-h")) {
      displayVersion();
      displayUsage();
      System.exit(0);
    } else if (argument.startsWith("-version")) {
      displayVersion();
      System.exit(0);
    } else if (argument.startsWith("-c")) {
      clean = true;
    } else if (argument.startsWith("-f")) {
      file = true;
    } else if (argument.startsWith("-g")) {
      gui = true;
    } else if (argument.startsWith("-i")) {
      unlimited = true;
      install = true;
    } else if (argument.startsWith("-l")) {
      local = true;
    } else if (argument.startsWith("-p")) {
      permissive = true;
    } else if (argument.startsWith("-s:")) {
      // For example, "-s:my.Manager" yields "my.Manager".
      securityManagerClassName = argument.substring(3);
    } else if (argument.startsWith("-u")) {
      unlimited = true;
    }
  }

  private void parseConfiguration() {
    try {
      Element element = configuration.first("trace");
      // For example, the trace text "cache,loader" gives GENERAL|CACHE|LOADER = 0x19. Tokens are
      // compared exactly, so one with a space such as " cache" is ignored.
      StringTokenizer tokens = new StringTokenizer(element.cdata, ",");

      while (tokens.hasMoreTokens()) {
        String token = tokens.nextToken();

        if (token.equals("general")) {
          logCategories |= GENERAL;
        } else if (token.equals("classloader")) {
          logCategories |= CLASSLOADER;
        } else if (token.equals("resource")) {
          logCategories |= RESOURCE;
        } else if (token.equals("cache")) {
          logCategories |= CACHE;
        } else if (token.equals("loader")) {
          logCategories |= LOADER;
        } else if (token.equals("security")) {
          logCategories |= SECURITY;
        } else if (token.equals("breach")) {
          logCategories |= BREACH;
        }
      }
    } catch (NullPointerException E) {
      // no trace required
    }
    try {
      Element element = configuration.first("proxy");
      String host = null;
      String port = "80";

      if (element != null) {
        // The split is at the last colon, so "myhost:8080" gives host "myhost" and port "8080",
        // while text with no colon keeps port 80.
        int colon = element.cdata.lastIndexOf(':');

        if (colon == -1) {
          host = element.cdata;
        } else {
          host = element.cdata.substring(0, colon);
          port = element.cdata.substring(colon + 1);
        }
        Properties properties = System.getProperties();

        properties.put("proxySet", "true");
        properties.put("proxyHost", host);
        properties.put("proxyPort", port);
        System.setProperties(properties);
      }
    } catch (Exception E) {
      E.printStackTrace();
    }
  }
}
