package gnu.launcher;

/**
 * The launcher Loader Exception.
 * Any error encountered by the Loader is thrown directly to the ResourceManager.  <P>
 */
public class LoaderException extends Exception {
  public LoaderException(String message) {
    super(message);
  }
}
