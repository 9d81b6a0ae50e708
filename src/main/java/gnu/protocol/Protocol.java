package gnu.protocol;

/**
 * Makes the protocols of this package, such as zip:, known to java.net.URL.
 */
public class Protocol {
  public static void add() {
    String packages = System.getProperty("java.protocol.handler.pkgs");

    if (packages == null || packages.length() == 0) {
      System.setProperty("java.protocol.handler.pkgs", "gnu.protocol");
    } else if (packages.indexOf("gnu.protocol") == -1) {
      System.setProperty("java.protocol.handler.pkgs", packages + "|gnu.protocol");
    }
  }
}
