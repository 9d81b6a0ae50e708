package gnu.launcher;

/**
 * The launcher Cache Exception, thrown by a Cache.
 */
public class CacheException extends LoaderException {
  public CacheException(String message) {
    super(message);
  }
}
