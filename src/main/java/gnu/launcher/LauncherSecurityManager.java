package gnu.launcher;

import gnu.launcher.awt.AwtSecurityMessage;
import gnu.launcher.file.FileCache;
import gnu.launcher.swing.SwingSecurityMessage;
import gnu.protocol.FileUtil;

import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The launcher security manager class.  <P>
 *
 * Checks are decided by the thread group of the calling thread: the security
 * manager, sandbox, resource manager and AWT thread groups get their own rules,
 * any other thread group raises a SecurityException.  checkPermission and checkExit are
 * decided by the code on the stack instead.  <P>
 */
public class LauncherSecurityManager extends SecurityManager {
  /** Prepares this class.  This method should be called before creating an instance of this class. */
  public static void prepare() {
    securityManagerThreadGroup = Thread.currentThread().getThreadGroup();
    sandboxThreadGroup = new LauncherThreadGroup("Launcher-Sandbox");
    resourceManagerThreadGroup = new LauncherThreadGroup("Launcher-ResourceManager");
    resourceManagerThreadGroup.setDaemon(true);

    // use the system thread group via reflection if it is available,
    // otherwise create an own AWT thread group below
    awtThreadGroup = null;
    try {
      awtThreadGroup = (ThreadGroup)Class.forName("com.ms.lang.SystemThread").
                        getMethod("getSystemThreadGroup").invoke(null);
    } catch (Exception e) {
      // not available
    }

    if (awtThreadGroup == null) {
      awtThreadGroup = new LauncherThreadGroup("Launcher-AWT");
      runInThreadGroup(awtThreadGroup,
                       new Runnable() {
                         public void run() {
                           Toolkit.getDefaultToolkit().getSystemEventQueue();
                           Frame frame = new Frame();
                           frame.pack();
                           frame.dispose();   // a displayable frame would keep AWT, and the JVM, alive
                         }
                       },
		       true);
    }      
  }

  /**
   * instantiates the launcher security manager.
   *
   * @param instance launcher instance
   * @param cache cache used to store decisions
   */
  public LauncherSecurityManager(Instance instance, Cache cache) {
    this.instance = instance;
    this.cache = cache;

    // create list of safe directories that should not be queried
    safeDirectories.addElement(FileUtil.resolve(System.getProperty("java.home")));

    StringTokenizer toks = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
    while (toks.hasMoreTokens()) {
      File file = new File(toks.nextToken());
      try {
	String path = file.getCanonicalPath();
	if (file.isDirectory())
	  safeDirectories.addElement(path);
	else
	  safeFiles.addElement(path);
	
      } catch (IOException e) {
	e.printStackTrace();
      }
    }

    if (cache instanceof FileCache) {
      cachePath =  FileUtil.resolve(((FileCache)cache).getPath()); 
      safeDirectories.addElement(cachePath);
    }
    // the resource manager reads a local application's streams from the directory it came from
    if ((Instance.url != null) && Instance.url.startsWith("file:")) {
      originPath = FileUtil.resolve(FileUtil.directory(Instance.url.substring(5)));
    }
  }

  /**
   * instantiates and launches the launcher security manager.
   *
   * @param instance launcher instance
   * @param cache cache used to store decisions
   * @param resourceManager starts the resource manager subsystem
   * @param sandbox starts the sandbox subsystem
   */
  public LauncherSecurityManager(Instance instance, Cache cache, Runnable resourceManager, Runnable sandbox) {
    this(instance, cache);
    launch(resourceManager, sandbox);
  }
  

  /**
   * launches the launcher security manager.
   *
   * @param resourceManager starts the resource manager subsystem
   * @param sandbox starts the sandbox subsystem
   */
  public void launch(Runnable resourceManager, Runnable sandbox) {
    if (sandboxThreadGroup == null) {
      prepare();
    }

    if (!Instance.permissive) {
      System.setSecurityManager(this);
    }

    // create resource manager thread
    Thread rmThread = new Thread(resourceManagerThreadGroup, resourceManager, "ResourceManager");
    rmThread.setDaemon(true);   // serves the application; never keeps the launcher alive
    rmThread.start();

    // create sandbox thread
    Thread sandboxThread = new Thread(sandboxThreadGroup, sandbox, "Sandbox");
    sandboxThread.start();
  }

  /** Checks if exiting is allowed as checkPermission does: the launcher may, an application not. */
  public void checkExit(int status) {
    Instance.log("checkExit", Instance.SECURITY);
    super.checkExit(status);
  }

  /** Not implemented. */
  public void checkCreateClassLoader() {
    Instance.log("checkCreateClassLoader", Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkMemberAccess(Class clazz, int which) {
    Instance.log("checkMemberAccess", Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkSecurityAccess(String target) {
    Instance.log("checkSecurityAccess", Instance.SECURITY);
  }

  /**  Not implemented. */
  public void checkPropertiesAccess() {
    Instance.log("checkPropertiesAccess", Instance.SECURITY);
  }
  
  /** Not implemented. */
  public void checkPropertyAccess(String key) {
    Instance.log("checkPropertyAccess(String): " + key, Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkPropertyAccess(String key, String def) {
    Instance.log("checkPropertyAccess(String,String): " + key, Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkPackageAccess(String pkg) {
    Instance.log("checkPackageAccess(String)", Instance.SECURITY);

  }

  /** Not implemented. */
  public void checkPackageDefinition(String pkg) {
    Instance.log("checkPackageDefinition", Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkAccess(Thread thread) {
    Instance.log("checkAccess(Thread)", Instance.SECURITY);
  }

  /**  Not implemented. */
  public void checkAccess(ThreadGroup group) {
    Instance.log("checkAccess(ThreadGroup)", Instance.SECURITY);
  }

  /** Checks if command execution is allowed. */
  public void checkExec(String name) {
    Instance.log("checkExec: " + name, Instance.SECURITY);

    if (inResourceManager()) {   // no allowed in resourceManager
      trojan();
    } else if (inSandbox() || inAwt()) {
      if (isDenied(PermissionDescriptor.COMMAND, name)) {
	breach("checkExec: " + name);
      }
    } else { // abort immediately because all other cases were handled
      trojan();
    }
  }

  /** Not implemented. */
  public void checkLink(String lib) {
    Instance.log("checkLink: " + lib, Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkRead(FileDescriptor fd) {
    Instance.log("checkRead(StreamDescriptor)", Instance.SECURITY);
  }

  /** Checks if reading the file is allowed. */
  public void checkRead(String filename) {
    Instance.log("checkRead(String): " + filename, Instance.SECURITY);

    if (inSecurityManager()) {
      return;
    } else if (inResourceManager()) {
      String translated = FileUtil.resolve(filename);
      if (isFileSafe(translated) || FileUtil.isInDirectory(originPath, translated, true)) {
        return;
      } else {
        trojan();
      }
    } else if (inSandbox() || inAwt()) {
      String translated = FileUtil.resolve(filename);
      if (isFileSafe(translated)) {
	return;
      } else if (isDenied(PermissionDescriptor.FILE_READ, translated)) {
      	breach("checkRead(String): " + translated);
      }
    } else if (!isPrivileged()) { // JDK threads read their own files, such as native libraries
      trojan();
    }
  }

  /** Checks if reading the file is allowed. */
  public void checkRead(String filename, Object context) {
    Instance.log("checkRead(String,Object): " + filename, Instance.SECURITY);
    checkRead(filename);
  }

  /**  Not implemented. */
  public void checkWrite(FileDescriptor fd) {
    Instance.log("checkWrite(StreamDescriptor)", Instance.SECURITY);
  }

  /** Checks if writing the file is allowed. */
  public void checkWrite(String filename) {
    Instance.log("checkWrite(String): " + filename, Instance.SECURITY);
    if (inSecurityManager()) {
      return;
    } else if (inResourceManager()) {
      String translated = FileUtil.resolve(filename);
      if (FileUtil.isInDirectory(cachePath, translated, true)) {
        return;
      } else {
        trojan();
      }
    } else if (inSandbox()) {
      if (isDenied(PermissionDescriptor.FILE_WRITE, filename)) {
	breach("checkWrite(String): " + filename);
      }
    } else if (inAwt()) {
      File f = new File(filename);
      if (f.isDirectory()) {
        return;
      } else if (isDenied(PermissionDescriptor.FILE_WRITE, filename)) {
	breach("checkWrite(String): " + filename);
      }
    } else {
      trojan();
    }
  }

  /** Checks if deleting the file is allowed. */
  public void checkDelete(String filename) {
    Instance.log("checkDelete: " + filename, Instance.SECURITY);

    if (inResourceManager()) {   //  only allowed to delete things in the cache
      String translated = FileUtil.resolve(filename);
      if (FileUtil.isInDirectory(cachePath, translated, true)) {
        return;
      } else {
        trojan();
      }
    } else if (inSandbox() || inAwt()) {
      if (isDenied(PermissionDescriptor.FILE_WRITE, filename)) {
	breach("checkWrite(String): " + filename);
      }
    } else { // abort immediately because all other cases were handled
      trojan();
    }
  }

  /** Not implemented. */
  public void checkSetFactory() {
    Instance.log("checkSetFactory", Instance.SECURITY);
  }

  /** Checks if connecting to the host is allowed. */
  public void checkConnect(String host, int port) {
    Instance.log("checkConnect(String,int)", Instance.SECURITY);
    
    if (inResourceManager() || (inSecurityManager() && isLauncherCall())) {
      // the resource manager may always connect, as may the launcher window's next launch
      return;
    } else if (inSandbox() || inAwt()) {
      if (host.equals("")) {	// empty host is allowed
	return;
      } else { 
	String hostPort = host;
	if (port != -1)
	  hostPort +=  ":" + port; 		  

	if (isDenied(PermissionDescriptor.SOCKET_CONNECT, hostPort)) {
	  breach("checkConnect(String,int): " + host + ":" + port);
	}
      }
    } else { // abort immediately because all other cases were handled
      trojan();
    }
  }


  /** Checks if connecting to the host is allowed. */
  public void checkConnect(String host, int port, Object context) {
    Instance.log("checkConnect(String,int,Object)", Instance.SECURITY);
    checkConnect(host, port);
  }

  /** Checks if listening on the port is allowed. */
  public void checkListen(int port) {
    Instance.log("checkListen", Instance.SECURITY);

    if (inResourceManager()) {   // no allowed in resourceManager
      trojan();
    }

    if (inSandbox() || inAwt()) {
      if (isDenied(PermissionDescriptor.SOCKET_LISTEN, String.valueOf(port))) {
	breach("checkListen");
      }
    } else { // abort immediately because all other cases were handled
      trojan();
    }
  }    

  /** Not implemented. */
  public void checkAccept(String host, int port) {
    Instance.log("checkAccept", Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkMulticast(InetAddress maddr) {
    Instance.log("checkMulticast(InetAddress)", Instance.SECURITY);
  }

  /** Not implemented. */
  public void checkMulticast(InetAddress maddr, byte ttl) {
    Instance.log("checkMulticast(InetAddress,byte)", Instance.SECURITY);
  }

  /** Not implemented. */
  public boolean checkTopLevelWindow(Object window) {
    Instance.log("checkTopLevelWindow", Instance.SECURITY);
    return true;
  }

  /** Checks if AWT event queue accessing thread is ok. */
  public void checkAwtEventQueueAccess() {
    // only the AWT thread group may access the event queue
    Instance.log("checkAwtEventQueueAccess", Instance.SECURITY);
    
    if (inAwt()) {
      return;
    } else {
      trojan();
    } 
  }

  /** Checks if print job access is allowed. */
  public void checkPrintJobAccess() {
    Instance.log("checkPrintJobAccess", Instance.SECURITY);

    if (inResourceManager()) {   // no allowed in resourceManager
      trojan();
    }
    
    if (inSandbox() || inAwt()) {
      if (isDenied(PermissionDescriptor.PRINT, null)) {
	breach("checkPrintJobAccess");
      }
    } else { // abort immediately because all other cases were handled
      trojan();
    }
  }

  /** Not implemented. */
  public void checkSystemClipboardAccess() {
    Instance.log("checkSystemClipboardAccess", Instance.SECURITY);
  }
  
  /**
   * Refuses the permission to an application's code, as the standard check would; the launcher's
   * and the JDK's code, and unlimited applications, may do anything.
   */
  public void checkPermission(Permission perm) {
    if (!Instance.unlimited && isApplicationCall()) {
      Instance.log("checkPermission: " + perm, Instance.BREACH);
      throw new SecurityException("security breach");
    }
  }

  /** Checks the permission as checkPermission(Permission) does, on the calling thread's stack. */
  public void checkPermission(Permission perm, Object context) {
    checkPermission(perm);
  }
  
  private Instance instance;

  private Vector safeDirectories = new Vector();
  private Vector safeFiles = new Vector();
  private Cache cache;
  private String cachePath = "";
  private String originPath = "";

  private static ThreadGroup securityManagerThreadGroup = null;
  private static ThreadGroup sandboxThreadGroup = null;
  private static ThreadGroup resourceManagerThreadGroup = null;
  private static ThreadGroup awtThreadGroup = null;
  
  private static class LauncherThreadGroup extends ThreadGroup {
    public LauncherThreadGroup(String name) {
      super(name);
    }

    public void uncaughtException(Thread t, Throwable e) {
      Instance.log("uncaught exception", Instance.GENERAL);
      super.uncaughtException(t, e);
    }

  }

  private static boolean inSecurityManager() {
    return (securityManagerThreadGroup.equals(Thread.currentThread().getThreadGroup()));
  }

  private static boolean inSandbox() {
    return (sandboxThreadGroup.parentOf(Thread.currentThread().getThreadGroup()));
  }

  private static boolean inResourceManager() {
    return (resourceManagerThreadGroup.parentOf(Thread.currentThread().getThreadGroup()));
  }

  private static boolean inAwt() {
    return (awtThreadGroup.parentOf(Thread.currentThread().getThreadGroup()));
  }

  private void breach(String msg) {
    Instance.log(msg, Instance.BREACH);
    throw new Error("security breach");
  }

  private void trojan() {
    System.err.println(Thread.currentThread());
    throw new SecurityException("trojan alert!");
  }

  private boolean isDenied(int type, Object filter) {
    if (Instance.unlimited) {
      return false;
    }
    // the JDK's own files, such as its fonts and settings, and its host name look-ups; not its
    // connections, which it opens as privileged for whomever checkPermission lets connect
    if ((type == PermissionDescriptor.FILE_READ || type == PermissionDescriptor.FILE_WRITE ||
         type == PermissionDescriptor.SOCKET_CONNECT && ((String) filter).indexOf(':') == -1) &&
        isPrivileged()) {
      return false;
    }
    String action = cache.getPermission(type, filter);

    if (action == null || action.equals("")) {
      action = PermissionDescriptor.DENY;
      // ask user if he wants to allow the action
      if (Instance.gui) {
	// privileged: the launcher's own dialog is not marked as the application's window
	action = (String) AccessController.doPrivileged(new PrivilegedAction() {
	  public Object run() {
	    if (Instance.swing) {
	      return new SwingSecurityMessage(instance, type, filter).action;
	    } else {
	      return new AwtSecurityMessage(instance, type, filter).action;
	    }
	  }
	});
      }

      // don't bother caching closed messages
      if (action.equals("close")) {
	action = PermissionDescriptor.DENY;
      }

      // plain allow and deny are not cached, all other actions are
      if (!action.equals(PermissionDescriptor.ALLOW) && !action.equals(PermissionDescriptor.DENY)) {
	// update the cache file
	final String theAction = action;
	runInThreadGroup(securityManagerThreadGroup,
	                new Runnable() {
			  public void run() {
			    try {
			      cache.setPermission(type, theAction, filter);
			    } catch (CacheException e) {
			      instance.error(e.getMessage(), true);
			    }
			  }
			},
			true);
      }
    }

    return action.startsWith(PermissionDescriptor.DENY);
  }

  /**
   * True when JDK code asks on its own behalf, from inside AccessController.doPrivileged, as when
   * it reads its fonts or settings, whichever thread it runs in.
   */
  private boolean isPrivileged() {
    Class[] stack = getClassContext();
    int i = 0;

    while (i < stack.length && LauncherSecurityManager.class.isAssignableFrom(stack[i])) {
      i++;
    }
    for (; i < stack.length && isSystemClass(stack[i]); i++) {
      if (stack[i] == AccessController.class) {
        while (i < stack.length && stack[i] == AccessController.class) {
          i++;
        }
        return i < stack.length && isSystemClass(stack[i]);
      }
    }
    return false;
  }

  /**
   * True when only the launcher's own code and the JDK's are on the stack, as when the launcher
   * window fetches the JNLP document of its next launch.
   */
  private boolean isLauncherCall() {
    Class[] stack = getClassContext();
    boolean launcher = false;

    for (int i = 0; i < stack.length; i++) {
      if (stack[i].getModule() == LauncherSecurityManager.class.getModule()) {
        launcher = launcher || !LauncherSecurityManager.class.isAssignableFrom(stack[i]);
      } else if (!isSystemClass(stack[i])) {
        return false;
      }
    }
    return launcher;
  }

  /**
   * True when an application's class is on the stack down to the caller of the nearest
   * AccessController.doPrivileged, where the standard check stops.
   */
  private boolean isApplicationCall() {
    Class[] stack = getClassContext();

    for (int i = 0; i < stack.length; i++) {
      boolean application = !isSystemClass(stack[i]) &&
                            stack[i].getModule() != LauncherSecurityManager.class.getModule();

      if (application || (i > 0 && stack[i - 1] == AccessController.class &&
                          stack[i] != AccessController.class)) {
        return application;
      }
    }
    return false;
  }

  /**
   * The JDK's classes are in named modules, the launcher's and an application's in their loaders'
   * unnamed ones; asking a module, unlike a class loader, takes no permission check.
   */
  private static boolean isSystemClass(Class clazz) {
    return clazz.getModule().isNamed();
  }

  private boolean isFileSafe(String filename) {
    for (Enumeration e = safeFiles.elements(); e.hasMoreElements();) {
      if (filename.equals(e.nextElement())) {
	return true;
      }
    }

    for (Enumeration e = safeDirectories.elements(); e.hasMoreElements();) {
      if (FileUtil.isInDirectory((String)e.nextElement(), filename, true)) {
	return true;
      }
    }
    
    return false;
  }

  private static void runInThreadGroup(ThreadGroup tg, Runnable r, boolean wait) {
    Thread t = new Thread(tg, r, "SecurityManager-Helper");
    t.start();
    if (wait) {
      try {
	t.join();
      } catch (InterruptedException e) {
	e.printStackTrace();
      }
    }
  }

  private static void threadDump() {
    Thread[] list = new Thread[Thread.activeCount()];
    Thread.enumerate(list);

    System.err.println(list.length);
    for (int i = 0; i < list.length; i ++) {
      System.err.println(list[i]);
    }
  }
}
