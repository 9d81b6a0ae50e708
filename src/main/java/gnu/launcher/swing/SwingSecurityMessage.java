package gnu.launcher.swing;

import gnu.launcher.Instance;
import gnu.launcher.awt.AwtSecurityMessage;

import javax.swing.JOptionPane;

/**
 * Asks whether the application may have an access. action is the chosen action of
 * PermissionDescriptor, or "close" when the dialog is closed.
 */
public class SwingSecurityMessage {
  public String action = "close";

  public SwingSecurityMessage(Instance instance, int type, Object filter) {
    String[] actions = AwtSecurityMessage.actionsFor(type);
    String[] labels = new String[actions.length];

    for (int loop = 0; loop < actions.length; loop++) {
      labels[loop] = AwtSecurityMessage.label(actions[loop]);
    }
    int choice = JOptionPane.showOptionDialog(null,
                   AwtSecurityMessage.question(type, filter), "Security",
                   JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, labels, null);

    if (choice >= 0) {
      action = actions[choice];
    }
  }
}
