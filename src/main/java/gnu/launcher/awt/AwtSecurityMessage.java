package gnu.launcher.awt;

import gnu.launcher.Instance;
import gnu.launcher.PermissionDescriptor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Asks whether the application may have an access. action is the chosen action of
 * PermissionDescriptor, or "close" when the dialog is closed.
 */
public class AwtSecurityMessage extends Dialog implements ActionListener {
  public String action = "close";

  public AwtSecurityMessage(Instance instance, int type, Object filter) {
    // no owner frame: one would stay displayable after the dialog and keep the launcher alive
    super((Frame) null, "Security", true);
    setLayout(new FlowLayout());
    add(new Label(question(type, filter)));
    String[] actions = actionsFor(type);

    for (int loop = 0; loop < actions.length; loop++) {
      Button button = new Button(label(actions[loop]));

      button.setActionCommand(actions[loop]);
      button.addActionListener(this);
      add(button);
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        dispose();
      }
    });
    pack();
    setVisible(true);
  }

  public void actionPerformed(ActionEvent event) {
    action = event.getActionCommand();
    dispose();
  }

  /** The actions that apply to the type of access; only files have directories. */
  public static String[] actionsFor(int type) {
    switch (type) {
      case PermissionDescriptor.FILE_READ: case PermissionDescriptor.FILE_WRITE:
        return new String[] { PermissionDescriptor.ALLOW, PermissionDescriptor.DENY,
          PermissionDescriptor.ALLOW_THIS, PermissionDescriptor.DENY_THIS,
          PermissionDescriptor.ALLOW_DIRECTORY, PermissionDescriptor.DENY_DIRECTORY,
          PermissionDescriptor.ALLOW_ALL, PermissionDescriptor.DENY_ALL };
      case PermissionDescriptor.SOCKET_CONNECT: case PermissionDescriptor.SOCKET_LISTEN:
        return new String[] { PermissionDescriptor.ALLOW, PermissionDescriptor.DENY,
          PermissionDescriptor.ALLOW_THIS, PermissionDescriptor.DENY_THIS,
          PermissionDescriptor.ALLOW_ALL, PermissionDescriptor.DENY_ALL };
      default:
        return new String[] { PermissionDescriptor.ALLOW, PermissionDescriptor.DENY,
          PermissionDescriptor.ALLOW_ALL, PermissionDescriptor.DENY_ALL };
    }
  }

  /** "allowDirectory" reads "Allow directory". */
  public static String label(String action) {
    String words = action.replaceAll("([A-Z])", " $1").toLowerCase();

    return Character.toUpperCase(words.charAt(0)) + words.substring(1);
  }

  public static String question(int type, Object filter) {
    return "Allow " + PermissionDescriptor.toString(type) +
           ((filter == null) ? "" : " of " + filter) + "?";
  }
}
