/*
 * Class loader for the launched application that tries system classes first and then takes class
 * bytes and resources from the resource manager. Its run() reads the main class name from the
 * catalog and, in GUI mode, asks the user to approve the launch. It then loads that class through
 * this loader and calls its static main with an empty argument array. Every failure on this path
 * ends in fatalError with a message tag.
 */
package gnu.launcher;

import gnu.launcher.awt.AwtLaunchIndicator;
import gnu.launcher.swing.SwingLaunchIndicator;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * This is the implementation of ClassLoader for launched applications. It
 * uses the Resource manager to access additional resources, like classes,
 * that are not found by the system class loader.
 */
class LauncherClassLoader
   extends ClassLoader
   implements Runnable
{
   private Instance instance;
   private ResourceManager resourceManager;

   public LauncherClassLoader(Instance instance, ResourceManager resourceManager)
   {
      this.instance = instance;
      this.resourceManager = resourceManager;
   }

   //Loads the catalog's main class and invokes its main method.
   public void run() {
      // Null when the catalog cannot be obtained or names no main class, and both cases end as
      // "badCatalog".
      String mainClass = resourceManager.getMainClass();

      if (mainClass == null) {
         instance.fatalError("badCatalog");
         return;
      }
      Catalog catalog = resourceManager.getCatalog();
      String label = "Launching " + catalog.getTitle() + " by " + catalog.getVendor();

      Instance.log(label, Instance.GENERAL);
      LaunchIndicator launchIndicator = null;
      if (Instance.gui) {
         if (Instance.swing) {
            launchIndicator = new SwingLaunchIndicator(instance, label,
               resourceManager);
         } else {
            launchIndicator = new AwtLaunchIndicator(instance, label,
               resourceManager);
         }
      }
      // Approval is only asked in GUI mode; a console launch goes ahead without asking.
      if ((launchIndicator != null) && (!launchIndicator.isApproved())) {
         instance.fatalError("noApproval");
         return;
      }
      try {
         // Loading through this loader means the main class and everything it references come from
         // the resource manager unless the system loader finds them first.
         Class loaded = this.loadClass(mainClass);

         // The indicator is closed once the class has loaded and before main starts running.
         if (launchIndicator != null) {
            launchIndicator.close();
         }
         Method main = loaded.getMethod("main", new Class[] { String[].class });
         // main is static, so the receiver is null, and the application receives no arguments.
         main.invoke(null, new Object[] { new String[] {} });
      } catch (InvocationTargetException E) {
         E.printStackTrace();
         instance.fatalError("invoke");
      } catch (NoClassDefFoundError E) {
         E.printStackTrace();
         instance.fatalError("noClass");
      } catch (Throwable E) {
         E.printStackTrace();
         instance.fatalError("bad");
      }
   }

   /**
    * The search order is system classes, then classes this loader already defined, then the
    * resource manager. The resource name is the class name with ".class" appended and the dots
    * kept, for example "a.b.C" becomes "a.b.C.class".
    */
   protected Class loadClass(String classname, boolean resolve)
      throws ClassNotFoundException
   {
      Instance.log("loadClass: " + classname, Instance.CLASSLOADER);
      Class result;

      try {
         //Always check system classes:
         return findSystemClass(classname);
      } catch (ClassNotFoundException E) {
         //If the class is already loaded, return it:
         result = findLoadedClass(classname);

         if (result != null) {
            return result;
         }
      }
      byte data[];

      try {
         data = resourceManager.getBytes(classname + ".class");
      } catch (LoaderException E) {
         // Loader errors are reported only as ClassNotFoundException with the class name; their
         // detail is lost.
         throw new ClassNotFoundException(classname);
      }
      if (data == null) {   // no stream holds the class
         throw new ClassNotFoundException(classname);
      }
      result = defineClass(classname, data, 0, data.length);
      if (resolve) {
         resolveClass(result);
      }
      return result;
   }

   public URL getResource(String resource) {
      Instance.log("getResource: " + resource, Instance.CLASSLOADER);

      // The parent loader is asked first; the resource manager is only asked when it finds
      // nothing, and a LoaderException there yields null.
      URL url = super.getResource(resource);

      if (url == null) {
         try {
            url = resourceManager.getURL(resource);
         } catch (LoaderException E) {}
      }
      return url;
   }

   /**
    * Follows the same parent-first order as getResource, returning null when neither source has
    * the resource.
    */
   public InputStream getResourceAsStream(String resource) {
      Instance.log("getResourceAsStream: " + resource, Instance.CLASSLOADER);

      InputStream inputStream = super.getResourceAsStream(resource);

      if (inputStream == null) {
         try {
            inputStream = resourceManager.getStream(resource);
         } catch (LoaderException E) {}
      }
      return inputStream;
   }
}
