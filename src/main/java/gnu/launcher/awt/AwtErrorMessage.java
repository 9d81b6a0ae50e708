package gnu.launcher.awt;

import gnu.launcher.Instance;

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
 * Shows an error in a modal dialog. action is "retry" or "cancel", or "ok" when the error is only
 * acknowledged.
 */
public class AwtErrorMessage extends Dialog implements ActionListener {
  public String action = "cancel";

  public AwtErrorMessage(Instance instance, String message, boolean acknowledgeOnly) {
    // no owner frame: one would stay displayable after the dialog and keep the launcher alive
    super((Frame) null, "Error", true);
    setLayout(new FlowLayout());
    add(new Label(message));
    if (acknowledgeOnly) {
      action = "ok";
      addButton("OK", "ok");
    } else {
      addButton("Retry", "retry");
      addButton("Cancel", "cancel");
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

  private void addButton(String label, String command) {
    Button button = new Button(label);

    button.setActionCommand(command);
    button.addActionListener(this);
    add(button);
  }
}
