package gnu.launcher.swing;

import gnu.launcher.Instance;

import javax.swing.JOptionPane;

/**
 * Shows an error in a modal dialog. action is "retry" or "cancel", or "ok" when the error is only
 * acknowledged.
 */
public class SwingErrorMessage {
  public String action = "ok";

  public SwingErrorMessage(Instance instance, String message, boolean acknowledgeOnly) {
    // no owner frame: Swing's shared one goes away with the dialog, and the launcher can end
    if (acknowledgeOnly) {
      JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    } else {
      int choice = JOptionPane.showOptionDialog(null, message, "Error",
                     JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                     new String[] { "Retry", "Cancel" }, "Retry");

      action = (choice == 0) ? "retry" : "cancel";
    }
  }
}
