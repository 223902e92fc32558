package tormetra.controller.save;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Dialog for saving VM's configuration
 */

class ConfigDialog extends Dialog
{
  // controls
  private TextField name;

  private SaveApplet applet;

  // Return values (public for all to see)
  public String savedName;
  public String action;
  // What the add from Create returned, "ok" or "failure"
  public String status;

  // Passed on to addConfig as its refresh flag
  private boolean refresh;

  /**
   * The dialog is modal, so setVisible below blocks. When the constructor returns, action and
   * savedName are already set.
   */
  public ConfigDialog(String title, SaveApplet applet, String displayAll)
  {
    super(new Frame(title), title, true);

    refresh = displayAll != null && displayAll.equals("true");
    this.applet = applet;
    setLayout(new BorderLayout());

    // Add Label at the line start
    Panel first = new Panel();
    first.setLayout(new FlowLayout(FlowLayout.LEFT));

    first.add(new Label("Configuration Name:"));
    // The current user configuration name is preselected so that typing replaces it.
    if (applet.isUserConfig && applet.userConfigName != null) {
      name = new TextField(applet.userConfigName, 15);
      name.selectAll();
    }
    else
      name = new TextField("", 15);

    first.add(name);

    add("Center", first);

    // Add Buttons at the bottom
    Panel second = new Panel();

    second.add(new Button("Create"));
    // Update is offered only for a user configuration that has an id.
    if(applet.userConfigId != null && applet.isUserConfig)
      second.add(new Button("Update"));
    second.add(new Button("Cancel"));
    add("South", second);

    Dimension dim = getToolkit().getScreenSize();
    move(dim.width / 3, dim.height / 3);
    pack();

    //Show me...
    setVisible(true);
  }

  /**
   * An empty name keeps the dialog open with a message. Create adds, passing refresh on, and
   * Update replaces the current file.
   */
  public boolean action(Event ev, Object arg) {

    action = arg.toString();
    if(!action.equals("Cancel") && (name.getText() == null || name.getText().length() == 0)) {
      MessageDialog.showMessage("Please specify a configuration name.", false);
      return false;
    }

    else if(!action.equals("Cancel")) {
      savedName = name.getText();
      if(action.equals("Update"))
          applet.updateUserConfig();
      else
          status = applet.addConfig(savedName, refresh);


    }

    this.setVisible(false);

    return true;
  }

}
