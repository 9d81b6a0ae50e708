package gnu.protocol;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * File name helpers shared by the cache and the security manager.
 */
public class FileUtil {
  /**
   * The file's absolute path as a file URL, unescaped so that getFile() gives the path back.
   */
  public static URL url(File file) throws MalformedURLException {
    String path = file.getAbsolutePath().replace(File.separatorChar, '/');

    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    if (file.isDirectory() && !path.endsWith("/")) {
      path = path + "/";
    }
    return new URL("file", "", path);
  }

  /** The canonical path, or the absolute one where it cannot be had. */
  public static String resolve(String filename) {
    return resolve(new File(filename));
  }

  public static String resolve(File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException E) {
      return file.getAbsolutePath();
    }
  }

  /**
   * True when file is the directory or lies below it: anywhere below it when recursive, else
   * directly in it.
   */
  public static boolean isInDirectory(String directory, String file, boolean recursive) {
    if (directory == null || file == null || directory.length() == 0) {
      return false;
    }
    if (!directory.endsWith(File.separator)) {
      directory = directory + File.separator;
    }
    if (!file.endsWith(File.separator)) {
      file = file + File.separator;
    }
    return file.startsWith(directory) &&
           (recursive || file.indexOf(File.separatorChar, directory.length()) >= file.length() - 1);
  }

  /** The directory that holds the file. */
  public static String directory(String file) {
    return new File(file).getParent();
  }

  public static boolean mkdirs(String directory) {
    return new File(directory).mkdirs();
  }
}
