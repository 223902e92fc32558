/*
 * Runs one configuration command for a SaveApplet against the controller servlet or the vm applet,
 * reading its inputs from and writing its results back into that applet's protected fields.
 * executeRequest builds one runner per command; in async mode it starts a thread whose run calls
 * runCommand and returns null at once, otherwise runCommand's string goes back to the caller. Add
 * and replace serialize the vm applet through an XmlAppletSaver and post it to the servlet, load
 * and reset go through an XmlAppletLoader, and delete posts a plain request. Callers must set the
 * applet fields a command reads, such as userConfigName or deletedConfigFile, before executing it.
 */
package tormetra.controller.save;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import matti.gui.MApplet;
import matti.xml.XmlAppletLoader;
import matti.xml.XmlAppletSaver;

/**
 * Class for executing server requests for configuration
 * support (loading, adding new, replacing, deleting, resetting).
 * A request runs either directly or in a separate thread.
 */
class ConfigRequest  implements Runnable {
  /**
   * Command codes switched on in runCommand; any other value makes runCommand return null without
   * doing anything.
   */
  public static final int LOAD_CONFIG = 2;
  public static final int ADD_CONFIG = 3;
  public static final int REPLACE_CONFIG = 4;
  public static final int DELETE_CONFIG = 5;
  public static final int RESET_APPLET = 6;

  /**
   * Set only through the four-argument executeRequest; add and delete refresh the activity list
   * only when it is true.
   */
  private boolean refreshActivities;
  private int command;

  /** Reference to requesting applet */
  private SaveApplet applet;

  public ConfigRequest(SaveApplet applet, int command) {
    this.applet = applet;
    this.command = command;
  }


  /**
   * Posts the serialized vm with an addConfig query naming the activity set, workspace and
   * space-encoded name, then expects a reply of the form id,file, e.g. "17,cfg.xml" gives
   * userConfigId "17" and configFile "cfg.xml". Returns false when the vm or saver is missing, or
   * when the reply is "Failure" or has no comma.
   */
  private boolean performAddConfig() {
    String reply = writeConfig(2,"command=addConfig&asid="+applet.activitySetId+"&workspacename="+applet.workspaceName + "&name=" + encodeSpaces(applet.userConfigName) );

    // In presentation mode with a port in the servlet URL the add counts as done
    if (MApplet.presentationMode && applet.servletUrl.substring(7).indexOf(':') != -1) {
      applet.isUserConfig = true;
      return true;
    }

    if(reply  == null || reply.equals("Failure"))
      return false;

    // Only the first comma splits the reply; anything after it, including further commas, becomes
    // the file name.
    int delimiter = reply.indexOf(",");
    if(delimiter == -1)
      return false;

    applet.userConfigId = reply.substring(0, delimiter);
    applet.configFile = reply.substring(delimiter + 1, reply.length());

    applet.isUserConfig = true;
    // The refresh is skipped inside the activities applet and while an activity is displayed.
    if(!applet.activitiesApplet && !applet.displayingActivity && refreshActivities)
      applet.refreshActivityList();

    return true;
  }

  /**
   * Does nothing when the vm applet cannot be found within getApplet's retries or no loader can be
   * created.
   */
  private void resetLoader() {

    XmlAppletLoader al = createLoader();
    if(al == null)
      return;

    al.reset();
  }

  /**
   * The parameters travel in the URL query and also as the posted body, since postRequest writes
   * its whole argument to the connection; the result is not checked, so the refresh below follows
   * either way.
   */
  private void deleteConfigRequest() {
    postRequest(applet.servletUrl + "?command=deleteConfig&asid=" +
        applet.activitySetId + "&workspacename=" + applet.workspaceName +
        "&file=" + applet.deletedConfigFile + "&cid=" + applet.deletedConfigId);

    if(!applet.activitiesApplet && refreshActivities)
      applet.refreshActivityList();
  }

  public static String executeRequest(SaveApplet applet, int command, boolean async)  {
    return executeRequest(applet, command, async, false);
  }
  /**
   * With async true the caller gets null at once and any result is dropped, which is why
   * SaveApplet runs add, delete and replace synchronously.
   */
  public static String executeRequest(SaveApplet applet, int command, boolean async,
      boolean refreshActivities)  {
    ConfigRequest runner = new ConfigRequest(applet, command);
    runner.refreshActivities = refreshActivities;
    if(async) {
      Thread thread = new Thread(runner, "Commander");
      thread.start();
      return null;
    }
    else
      return runner.runCommand();
  }

  /**
   * Replaces each space with %20 and leaves every other character as is, e.g. "my config" becomes
   * "my%20config"; a string without spaces comes back unchanged.
   */
  private String encodeSpaces(String inString)  {
    String result = "";
    int spaceIndex = 0;
    int len = inString.length();
    int nextSpaceIndex = inString.indexOf(' ');

    while(nextSpaceIndex != -1 && nextSpaceIndex < len) {
      result = result.concat(inString.substring(spaceIndex, nextSpaceIndex) + "%20");
      spaceIndex = nextSpaceIndex + 1;
      nextSpaceIndex = inString.indexOf(' ', spaceIndex);
    }

    return result.concat(inString.substring(spaceIndex, len));
  }

  /**
   * Only ADD_CONFIG and REPLACE_CONFIG produce a value, "ok" or "failure" for add and the servlet
   * reply for replace; the other commands return null.
   */
  private String runCommand()  {
    String result = null;

    switch(command) {
      case LOAD_CONFIG:
        loadConfigFile();
        break;

      case ADD_CONFIG:
        if(performAddConfig()) return "ok";
            else return "failure";

      case REPLACE_CONFIG:
        result = replaceConfigRequest();
        break;

      case DELETE_CONFIG:
        deleteConfigRequest();
        break;

      case RESET_APPLET:
        resetLoader();
        break;
    }

    return result;
  }

  // method 1 writes the configuration to a string, method 2 posts it to the servlet
  private String writeConfig(int method, String paramString)
  {

    // Starting from "Failure" makes a null reply from the saver read as failure; a method other
    // than 1 or 2 also yields "Failure", while a missing vm applet or saver yields null.
    String result = "Failure";


    MApplet vm = applet.getApplet("vm");
    if(vm == null) {
      return null;
    }
    XmlAppletSaver saver = XmlAppletSaver.create(applet.saverClass, vm);
    if(saver == null) {
      return null;
      }
    switch(method) {
      case 1:
        result = saver.writeToString();
        break;
      case 2:
            String reply = saver.writeToURL(applet.servletUrl, paramString);
            if(reply != null)
                result = reply;

            break;
      }
    return result;
    }

  /**
   * Null when the vm applet is missing or XmlAppletLoader.create gives null; only the second case
   * prints a message here.
   */
  private XmlAppletLoader createLoader() {
    MApplet vm = applet.getApplet("vm");
    if(vm == null)
      return null;

    XmlAppletLoader al = XmlAppletLoader.create(vm);
    if(al == null) {
      System.out.println("Unable to load configuration. Failed to create XmlAppletLoader.");
      return null;
    }
    return al;
  }

  private void loadConfigFile() {
    XmlAppletLoader loader = createLoader();
    if(loader == null)
      return;

    // User configurations are fetched through the servlet's getUserConfig command; others are read
    // from configUrl joined with the workspace name and file, e.g.
    // .../applets/config/default/cfg.xml.
    if(applet.isUserConfig)
        loader.loadFromFile(applet.servletUrl + "?command=getUserConfig&workspacename=" + applet.workspaceName + "&file=" + applet.configFile);
    else
        loader.loadFromFile(applet.configUrl + applet.workspaceName + "/" + applet.configFile);

  }

  /**
   * Returns false only when opening the URL or a stream throws, and stays silent then in
   * presentation mode; failures while writing or reading are printed and swallowed, and the reply
   * text gathered in result is not returned.
   */
  private boolean postRequest(String request){
    String result="";
    try{
      URL url=new URL(request);
      URLConnection connection=url.openConnection();
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-type",
                                    "application/x-www-form-urlencoded");

      DataOutputStream dos;
      InputStreamReader isr;

      dos=new DataOutputStream(connection.getOutputStream());

      try {
        dos.writeBytes(request);

        dos.flush();
      }
      catch (Exception exceptionB) {
        System.out.println("makeURLRequest - failed writeBytes");
      }

      dos.close();

      // Reads the reply one char at a time to end of stream, so the call waits until the server
      // has answered in full.
      isr = new InputStreamReader(connection.getInputStream());

      try {
        int charcode = isr.read();
        while (charcode != -1)  {
          result += (char)charcode;
          charcode = isr.read();
        }
      }
      catch (Exception exceptionD) {
        System.out.println("makeControllerRequest - failed read");
      }

      isr.close();

    }
    catch (Exception exception1) {
      if (!MApplet.presentationMode)
      {
        System.out.println("makeControllerRequest - failed to open output or input stream");
        System.out.println(exception1);
      }
      return false;
    }
    return true;

  }

  /**
   * Thread entry for async requests; the value from runCommand is dropped.
   */
  public void run()  {
    runCommand();
    Thread.currentThread().stop();
  }

  /**
   * Posts the current vm state with a replaceConfig query naming the workspace and the file held
   * in configFile, and returns the servlet reply, "Failure" or null as writeConfig gives it.
   */
  private String replaceConfigRequest()  {
    String replaceResult = writeConfig(2,"command=replaceConfig&workspacename="+applet.workspaceName + "&file=" + applet.configFile );
    return replaceResult;
  }

}
