/*
 * Shows a modal message box with OK and optionally Cancel, and reports whether Cancel was pressed.
 * Because the dialog is modal, setVisible(true) in the constructor blocks until a button hides it,
 * so showMessage can read cancelled right after construction.
 */
package tormetra.controller.save;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/**
 * Dialog for showing error and confirmation messages
 */
class MessageDialog extends Dialog {

  /**
   * Set only by Cancel; OK leaves it false.
   */
  boolean cancelled = false;

  public MessageDialog(Frame frame, String message, boolean showCancel) {
    super(frame, "Message", true);
    setLayout(new BorderLayout());
    

    try {
      setSize(500, 500);
    } catch(Throwable t) {}
    add("Center", new Label(message));
    Panel p = new Panel();
    p.add(new Button("OK"));
    if(showCancel)
      p.add(new Button("Cancel"));
    add("South", p);
    Dimension d = getToolkit().getScreenSize();
    setLocation(d.width / 3, d.height / 3);
    pack();
    setVisible(true);
  }


  public boolean action(Event evt, Object arg) {
    if(arg.equals("Cancel")) {
      cancelled = true;
    }
    setVisible(false);
    return true;
  }

  /**
   * Creates its own frame and disposes both it and the dialog; any Throwable is swallowed and
   * reported as not cancelled.
   */
  public static boolean showMessage(String message, boolean cancelOption) {
    boolean cancelled = false;

    try {
      Frame frame = new Frame();
      MessageDialog dialog = new MessageDialog(frame, message, cancelOption);
      cancelled = dialog.cancelled;
      dialog.dispose();
      frame.dispose();
    } catch(Throwable t) {}
    return cancelled;
  }
}
