/*
 * Applet holding the state of the current VM configuration and exposing it to page scripts and to
 * its save button. initialize reads page parameters to build the servlet and config URLs and the
 * loader and saver class names, and may start an initial asynchronous load. The config methods set
 * fields such as userConfigName or deletedConfigFile and then hand a command to ConfigRequest,
 * which reads those fields back; saveConfig reaches the same methods through ConfigDialog.
 * Deleting the current configuration, clearing the workspace or showing an activity resets the
 * tracked id, so a later save is treated as a new configuration.
 */
package tormetra.controller.save;

import java.applet.Applet;
import java.applet.AppletContext;
import java.net.URL;

import matti.geom.Point;
import matti.gui.MApplet;
import matti.gui.RgbColor;

public class SaveApplet extends MApplet {

  Boolean flag;
  // Buttons
  public WorkspaceButton workspace;


  // Variables
  protected RgbColor backgroundColor;
  protected String workspaceTitle;

  protected boolean visible;
  protected boolean enabled;

  /**
   * Null unless activity_set_id is given; it goes directly into servlet queries and the activity
   * list page name.
   */
  protected String activitySetId = null;
  protected boolean activitiesApplet = false;
  protected boolean refresh = true;
  // True if applet is displaying an activity
  protected boolean displayingActivity = false;

  // Variables related to the current VM configuration
  protected String configFile;
  protected String userConfigId = null;
  protected String userConfigName;
  protected boolean isUserConfig;
  protected String deletedConfigId;
  protected String deletedConfigFile;

  // Variables related to servlet URL
  protected String baseUrl;

  // Full URL to controller servlet: baseUrl + servletPath
  protected String servletUrl;
  protected String workspaceName;
  protected String userConfigUrl;
  protected String configUrl;
  // Appletloader variable
  protected String loaderClass, saverClass;
  /**
   * Set to the most recently initialized instance; being static, it is shared by all instances of
   * the class.
   */
  public static SaveApplet selfRef;

  public SaveApplet() {
    setSize(85, 40);
  }

  public void initialize(){

    selfRef=this;
    this.setBordered(false);

    // Parses background as three comma-separated integers, e.g. "255,200,0" gives 255, 200 and 0;
    // a missing parameter, a missing comma, nothing after the second comma or a non-number falls
    // back to 0, 0, 0x84.
    int[] colorComponents=new int[3];
    try {
      String c = getParameter("background");
      int index = c.indexOf(",");
      if (index==-1)
        throw new Exception();             //substitute default
      colorComponents[0] = Integer.valueOf(c.substring(0,index));
      int prevIndex = index + 1;
      index = c.indexOf(",",prevIndex);
      if (index==-1)
        throw new Exception();             //substitute default
      colorComponents[1] = Integer.valueOf(c.substring(prevIndex,index));
      prevIndex = index +1;
      index = c.length();
      if (index <= prevIndex)
        throw new Exception();
      colorComponents[2] = Integer.valueOf(c.substring(prevIndex,index));
    }
    catch (Exception ex) {
      colorComponents[0]=0;
      colorComponents[1]=0;
      colorComponents[2]=0x84;
    }

    backgroundColor = new RgbColor(
      colorComponents[0],
      colorComponents[1],
      colorComponents[2]);
    //#sijoitetaan tausta
    applyBackground(backgroundColor);

    String codeBase = getCodeBase().toString();
    int key = codeBase.indexOf("applets");
    if(key == -1)
      baseUrl = "http://localhost:9090/";
    else
      baseUrl = codeBase.substring(0, key);

    visible = !getParameterOr("visible","true").equals("false");
    activitySetId = getParameterOr("activity_set_id",null);

    workspaceTitle = getParameterOr("workspace_title","Virtual Manipulative");

    String servletPath = getParameterOr("servletPath",
            "applets/controller/servlet/ControllerServlet");
    servletUrl = baseUrl + servletPath;

    workspaceName = getParameterOr("workspace_name","default");
    userConfigUrl =  baseUrl + "applets/controller/user/config/";
    configUrl = baseUrl + "applets/config/";

    // Derive loader and saver class names from the applet class
    String appletClass = getParameterOr("vmclass", null);

    // For example vmclass tormetra.vm.FooApplet gives tormetra.vm.FooLoader and
    // tormetra.vm.FooSaver; when the parameter is absent or lacks "Applet", both names stay null.
    if(appletClass != null) {
      int index = appletClass.indexOf("Applet");
      if(index != -1) { // applet class valid
        loaderClass = appletClass.substring(0, index).concat("Loader");
        saverClass = appletClass.substring(0, index).concat("Saver");
      }
    }

    // Only a visible applet gets the button, and with it the save dialog on click; otherwise only
    // the background is painted.
    if(visible) {
      workspace = new WorkspaceButton(this, backgroundColor, "save_n.gif", "save_o.gif", 0, 85, -40);
      workspace.setRegion(0, 0, width, height);
    }
    else
      applyBackground(backgroundColor);
    
    //Config file and config id for initial load
    String cf = getParameter("config_file");
    // The initial load runs only when config_file, config_id and is_user_config are all given; it
    // is asynchronous, so initialize returns before the load ends.
    if(cf != null) {

      String cid = getParameter("config_id");
      if(cid != null) {

        // Is this a user configuration?
        String usc = getParameter("is_user_config");
        if(usc != null) {
          loadConfig(cf, cid, null, usc);

        }
      }
    }
    // refresh defaults to true and turns off only for exactly "false"; activities_applet turns on
    // only for exactly "true".
    String r = getParameter("refresh");
    if ( r!=null )
      if ( r.equals("false") )
        refresh = false;

    String a = getParameter("activities_applet");
    if ( a!=null )
      if ( a.equals("true") )
        activitiesApplet = true;
  }

  /**
   * Gives defValue both when the parameter is absent and when getParameter throws.
   */
  private String getParameterOr(String param, String defValue){
    String s;
    try{
      s=getParameter(param);
      if (s==null) return defValue;
    }
    catch (Exception exc){
      return defValue;
    }
    return s;
  }


  //  Config methods
  public void loadConfig(final String file, final String cid,
    String name, String isUser)
    {
      // isUser must be non-null; only the exact string "true" marks a user configuration, which
      // makes the load go through the servlet rather than configUrl.
      configFile = file;
      isUserConfig = isUser.equals("true");
      userConfigId = cid;
      userConfigName = name;
      ConfigRequest.executeRequest(this, ConfigRequest.LOAD_CONFIG, true);
    }



  /**
   * Runs synchronously and returns "ok" or "failure"; on success the request sets userConfigId,
   * configFile and isUserConfig.
   */
  public String addConfig(String name, boolean refresh) {
    userConfigName = name;

    return ConfigRequest.executeRequest(this, ConfigRequest.ADD_CONFIG, false, refresh);
  }

  public String createUserConfig(String name) {
    return addConfig(name, false);
  }

  /**
   * The delete runs synchronously; if it removed the current configuration, the current file and
   * id are cleared so a later save no longer offers Update.
   */
  public void deleteConfig(String file, String cid, String refresh) {

    deletedConfigFile = file;
    deletedConfigId = cid;

    ConfigRequest.executeRequest(this, ConfigRequest.DELETE_CONFIG, false,
        refresh != null && refresh.equals("true"));

    if(userConfigId != null && userConfigId.equals(cid)) {
      configFile = null;
      userConfigId = null;
    }
  }

  /**
   * Synchronously replaces the file named by configFile with the current vm state and returns the
   * servlet reply.
   */
  public String updateUserConfig() {
    return ConfigRequest.executeRequest(this, ConfigRequest.REPLACE_CONFIG, false);
  }

  /**
   * Forgets the current user configuration before the asynchronous reset, so the next save is
   * treated as a new configuration.
   */
  public void clearWorkspace() {
    userConfigId = null;
    userConfigName = null;
    isUserConfig = false;
    ConfigRequest.executeRequest(this, ConfigRequest.RESET_APPLET, true);
  }


  //  Remote getters
  public String getUserConfigID() {
    // Gives "none" rather than null when no id is set.
    if(userConfigId == null)
      return "none";
    else
      return userConfigId;
  }
  public String getUserConfigName() {
    return userConfigName;
  }

  public void setConfigID(String id) {
    userConfigId = id;
  }

  public String getDisplayingActivity() {
    return displayingActivity ? "true" : "false";
  }

  /**
   * Showing an activity also forgets the current user configuration; any value other than "true"
   * only clears the flag.
   */
  public void setDisplayingActivity(String set) {
    if(set.equals("true")) {
      userConfigId = null;
      userConfigName = null;
      isUserConfig = false;
      displayingActivity = true;
    }
    else
      displayingActivity = false;
  }

  public void setDisplayingActivityList() {
    displayingActivity = false;
  }

  public void setConfig(String file, String id) {
    configFile = file;
    userConfigId = id;
  }

  /**
   * Looks the named applet up in the applet context and, if absent, retries with one-second pauses
   * that block the calling thread; returns null with a message when it never appears or anything
   * throws.
   */
  public MApplet getApplet(String name){
    Applet applet = null;
    boolean success = false;
    try {
      applet = getAppletContext().getApplet(name);
      if(applet != null) {
        success = true;
        return (MApplet)applet;
      }

      int attempts = 0;
      while(!success && attempts < 4) {
        if(applet != null) {
          success = true;
          return (MApplet)applet;
        }
        try {
          Thread.sleep(1000);
        } catch(Exception e) {}
        applet = getAppletContext().getApplet(name);
        attempts++;
      }
    } catch (Throwable t) {}

    System.out.println("Unable to get a reference to applet: " + name);
    return null;
  }

  /**
   * Does nothing when refresh is false; otherwise shows nav/activitylist_asid_<id>.html under the
   * base URL in the frame named instructions, ignoring any failure.
   */
  public void refreshActivityList() {

    if (!refresh) return;

    String url = baseUrl + "nav/activitylist_asid_" + activitySetId + ".html";
    AppletContext context = getAppletContext();
    if(context != null) {
      try {
        context.showDocument(new URL(url), "instructions");
      }
      catch(Exception e) {}
    }
    else
      System.out.println("refreshActivityList-unable to get applet context");
  }

  /**
   * The dialog is modal and performs Create or Update itself before returning. A Create gives the
   * add's "ok" or "failure". Closing it without a button leaves action null and gives "ok".
   */
  public String saveConfig(String displayAll) {

    String status = "ok";

    ConfigDialog dialog = new ConfigDialog("Save Configuration", this, displayAll);
    if(dialog.action == null)
      return status;

    // Was cancel selected?
    if(dialog.action.equals("Cancel")) {
      // Cancel gives "cancelled" in place of the default "ok".
      dialog.dispose();
      status = "cancelled";
      return status;
    }

    // Update existing configuration?
    dialog.dispose();
    if(dialog.action.equals("Update"))
      updateUserConfig();
    else
      status = dialog.status;

    return status;
   }



  /**
   * Every click on the button opens the save dialog with displayAll "false", so a Create from it
   * does not refresh the activity list.
   */
  public void mouseClicked(Point clickPointF){
    this.saveConfig("false");
  }

}
