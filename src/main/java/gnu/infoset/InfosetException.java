package gnu.infoset;

/**
 * Thrown when a document cannot be understood as XML.
 */
public class InfosetException extends Exception {
  public InfosetException(String message) {
    super(message);
  }
}
