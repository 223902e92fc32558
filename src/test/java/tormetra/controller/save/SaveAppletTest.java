package tormetra.controller.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.AppletPage;
import stubs.BoardApplet;
import stubs.ControllerServlet;

/** Runs the save applet beside the board applet on a page, against the servlet stand-in. */
public class SaveAppletTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Kept so that stop can put the real standard out back after startServer redirects it.
   */
  private final PrintStream console = System.out;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private HttpServer server;
  private String base;
  private File user;
  private AppletPage page;
  private SaveApplet save;
  private BoardApplet board;

  @Before
  public void startServer() throws Exception {
    // Autoflush is on, so each println lands in out at once; tests read printed() straight after a
    // call.
    System.setOut(new PrintStream(out, true));
    // Port 0 lets the system choose a free port, which the next line reads back into base.
    server = ControllerServlet.start(0, folder.getRoot());
    // base ends in a slash, so relative parts such as "applets/" and "nav/..." are appended
    // directly.
    base = "http://localhost:" + server.getAddress().getPort() + "/";
    user = new File(folder.getRoot(), "applets/controller/user/config/default");
    user.mkdirs();
  }

  @After
  public void stop() {
    // page is only set by open, so a test that never called open would fail here.
    page.dispose();
    // A delay of 0 stops the server without waiting for open exchanges.
    server.stop(0);
    System.setOut(console);
  }

  /** Opens the page with the vm applet, if withVm, and the save applet with these params. */
  private void open(boolean withVm, String... params) throws Exception {
    // The board is named vm, and the save applet's vmclass param names its class. From that class,
    // startReadsParameters expects the loader and saver names stubs.BoardLoader and
    // stubs.BoardSaver.
    String html = withVm ? "<applet code=stubs.BoardApplet name=vm width=300 height=200></applet>" : "";
    html += "<applet code=tormetra.controller.save.SaveApplet name=save width=85 height=40"
      + " codebase=" + base + "applets/><param name=vmclass value=stubs.BoardApplet>"
      + "<param name=activity_set_id value=7>";
    // params are read as name/value pairs. For example, ("background", "10,20") adds <param
    // name=background value="10,20">. The value is quoted so that commas and spaces stay in one
    // attribute.
    for (int i = 0; i < params.length; i += 2)
      html += "<param name=" + params[i] + " value=\"" + params[i + 1] + "\">";
    // The AppletPage constructor already runs init and start on each applet, so parameters have
    // been read when open returns.
    page = new AppletPage(html + "</applet>", new URL(base));
    save = (SaveApplet)page.getApplet("save");
    // This is null when withVm is false, since no applet on the page is named vm.
    board = (BoardApplet)page.getApplet("vm");
  }

  /**
   * postEvent only queues the event. invokeAndWait then waits until an empty runnable queued
   * behind it has run, so the event has been dispatched when post returns.
   */
  private static void post(AWTEvent event) throws Exception {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    EventQueue.invokeAndWait(() -> {});
  }

  private static void mouse(Component target, int id, int x, int y) throws Exception {
    post(new MouseEvent(target, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Polls up to 100 times, 50 ms apart (about 5 seconds), then asserts. A condition that never
   * holds fails the test instead of hanging it.
   */
  private static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Searches every showing window by title, because the applet opens its own dialogs. The
   * one-element array carries the result out of the lambda.
   */
  private static Dialog dialog(String title) throws Exception {
    Dialog[] found = new Dialog[1];
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && ((Dialog)w).getTitle().equals(title))
          found[0] = (Dialog)w;
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * Depth first: a component that passes is returned before its children are searched. Gives null
   * when nothing matches.
   */
  private static Component find(Container container, Predicate<Component> test) {
    for (Component c : container.getComponents()) {
      Component f = test.test(c) ? c : c instanceof Container ? find((Container)c, test) : null;
      if (f != null)
        return f;
    }
    return null;
  }

  private static Component button(Dialog dialog, String label) {
    return find(dialog, c -> c instanceof Button && ((Button)c).getLabel().equals(label));
  }

  /**
   * Sends ACTION_PERFORMED with the label as command straight to the button, as a click would. A
   * label that isn't found makes the event constructor throw, because an event source can't be
   * null.
   */
  private static void press(Dialog dialog, String label) throws Exception {
    post(new ActionEvent(button(dialog, label), ActionEvent.ACTION_PERFORMED, label));
  }

  /** Clicks the save button and presses the label in the dialog, after typing name if given. */
  private void saveFromButton(String name, String label) throws Exception {
    mouse(save, MouseEvent.MOUSE_CLICKED, 10, 10);
    Dialog dialog = dialog("Save Configuration");
    // With a null name, the dialog's text field is left as it is.
    if (name != null)
      ((TextField)find(dialog, c -> c instanceof TextField)).setText(name);
    press(dialog, label);
    // Callers read the saved file straight after, so this waits until the dialog has closed.
    waitFor(() -> !dialog.isShowing());
  }

  /**
   * Creates the folder if needed and writes the text; the returned file lets tests check it later.
   */
  private File write(File dir, String name, String xml) throws Exception {
    dir.mkdirs();
    return Files.writeString(new File(dir, name).toPath(), xml).toFile();
  }

  /**
   * Everything printed since startServer or since the last out.reset().
   */
  private String printed() {
    return out.toString();
  }

  @Test
  public void startReadsParameters() throws Exception {
    // "10,20" has only two parts. With it, the test expects the default background (0, 0, 0x84)
    // rather than a colour built from the param.
    open(true, "background", "10,20");
    assertEquals(new Color(0, 0, 0x84), save.getBackground());
    assertEquals("stubs.BoardLoader", save.loaderClass);
    assertEquals("stubs.BoardSaver", save.saverClass);
    assertEquals(base, save.baseUrl);
    assertEquals(base + "applets/controller/servlet/ControllerServlet", save.servletUrl);
    // The first page's frame is disposed before a second page replaces it.
    page.dispose();
    // With vmclass stubs.Board, the test expects no loader class name to be set.
    open(true, "background", "10,20,30", "vmclass", "stubs.Board");
    assertEquals(new Color(10, 20, 30), save.getBackground());
    assertNull(save.loaderClass);
  }

  @Test
  public void buttonShowsPressedImageAndOpensDialogThatNeedsAName() throws Exception {
    open(true);
    // Paints into an off-screen image of the applet's 85x40 size and samples the centre pixel (40,
    // 20). The mask drops the alpha byte so only RGB is compared.
    BufferedImage image = new BufferedImage(85, 40, BufferedImage.TYPE_INT_RGB);
    mouse(save, MouseEvent.MOUSE_PRESSED, 10, 10);
    save.paint(image.getGraphics());
    assertEquals(0x666699, image.getRGB(40, 20) & 0xffffff);
    mouse(save, MouseEvent.MOUSE_RELEASED, 10, 10);
    save.paint(image.getGraphics());
    assertEquals(0xccccff, image.getRGB(40, 20) & 0xffffff);

    // Create with an empty name should show a Message dialog while leaving the Save dialog open,
    // and no cfg1.xml should be written.
    mouse(save, MouseEvent.MOUSE_CLICKED, 10, 10);
    Dialog dialog = dialog("Save Configuration");
    press(dialog, "Create");
    Dialog message = dialog("Message");
    assertTrue(find(message, c -> c instanceof Label
      && ((Label)c).getText().equals("Please specify a configuration name.")) != null);
    press(message, "OK");
    waitFor(() -> !message.isShowing());
    assertTrue(dialog.isShowing());
    press(dialog, "Cancel");
    waitFor(() -> !dialog.isShowing());
    assertFalse(new File(user, "cfg1.xml").exists());
  }

  @Test
  public void createAndUpdateFromTheDialog() throws Exception {
    open(true);
    // The board's own listener records the click as a dot at (12, 30). BoardSaver writes that dot
    // as <dot x="12" y="30"/>.
    mouse(board, MouseEvent.MOUSE_CLICKED, 12, 30);
    saveFromButton("shape", "Create");
    assertEquals("1", page.call("save getUserConfigID"));
    File file = new File(user, "cfg1.xml");
    assertTrue(Files.readString(file.toPath()).contains("<dot x=\"12\" y=\"30\"/>"));

    mouse(board, MouseEvent.MOUSE_CLICKED, 50, 60);
    // The board now holds both dots. Update must rewrite cfg1.xml in place, not add cfg2.xml.
    saveFromButton(null, "Update");
    assertTrue(Files.readString(file.toPath()).contains("<dot x=\"50\" y=\"60\"/>"));
    assertFalse(new File(user, "cfg2.xml").exists());

    // With an activity displayed and a config id set, the dialog is expected to offer no Update
    // button.
    page.call("save setDisplayingActivity true");
    page.call("save setConfigID 1");
    mouse(save, MouseEvent.MOUSE_CLICKED, 10, 10);
    Dialog dialog = dialog("Save Configuration");
    assertNull(button(dialog, "Update"));
    press(dialog, "Cancel");
  }

  @Test
  public void loadConfigReadsUserAndStaticConfigurations() throws Exception {
    // The user folder and the static applets/config/default folder hold cfg4.xml with different
    // dots. The board's contents then show which copy was loaded.
    write(user, "cfg4.xml", "<board><dot x=\"1\" y=\"2\"/></board>");
    write(new File(folder.getRoot(), "applets/config/default"), "cfg4.xml",
      "<board><dot x=\"3\" y=\"4\"/><dot x=\"5\" y=\"6\"/></board>");
    open(true);
    // The quoted "my shape" arrives as one argument. "true" converts only if the matching
    // parameter is boolean, since call converts nothing else.
    page.call("save loadConfig cfg4.xml 4 \"my shape\" true");
    // Polls, because the board may be filled after loadConfig returns.
    waitFor(() -> board.dots.equals(Arrays.asList(new Point(1, 2))));
    assertEquals("my shape", page.call("save getUserConfigName"));
    // AppletPage.call turns an unquoted null into a Java null argument.
    page.call("save loadConfig cfg4.xml null null false");
    waitFor(() -> board.dots.equals(Arrays.asList(new Point(3, 4), new Point(5, 6))));
  }

  @Test
  public void initialLoadFromThePage() throws Exception {
    write(user, "cfg4.xml", "<board><dot x=\"1\" y=\"2\"/></board>");
    // The config_file, config_id and is_user_config params are expected to load the file when the
    // applet starts.
    open(true, "config_file", "cfg4.xml", "config_id", "4", "is_user_config", "true");
    waitFor(() -> board.dots.equals(Arrays.asList(new Point(1, 2))));
    assertEquals("4", page.call("save getUserConfigID"));
  }

  @Test
  public void addConfigStoresTheWholeName() throws Exception {
    open(true);
    mouse(board, MouseEvent.MOUSE_CLICKED, 12, 30);
    assertEquals("ok", page.call("save addConfig \"my shape\" false"));
    assertTrue(printed().contains("name=my shape}"));
    assertEquals("ok", page.call("save createUserConfig other"));
    assertEquals("2", page.call("save getUserConfigID"));
    assertTrue(Files.readString(new File(user, "cfg2.xml").toPath()).contains("x=\"12\""));
  }

  @Test
  public void updateUserConfigReplacesTheCurrentFile() throws Exception {
    File file = write(user, "cfg4.xml", "<board/>");
    open(true);
    // setConfig makes cfg4.xml current, so updateUserConfig should replace it instead of adding
    // cfg1.xml.
    page.call("save setConfig cfg4.xml 4");
    mouse(board, MouseEvent.MOUSE_CLICKED, 12, 30);
    assertEquals("ok", page.call("save updateUserConfig"));
    assertTrue(Files.readString(file.toPath()).contains("<dot x=\"12\" y=\"30\"/>"));
  }

  @Test
  public void deleteConfigForgetsOnlyTheDeletedConfiguration() throws Exception {
    File first = write(user, "cfg1.xml", "<board/>");
    File second = write(user, "cfg2.xml", "<board/>");
    open(true);
    page.call("save setConfig cfg1.xml 1");
    // Deleting a config that isn't current should keep id 1. Deleting the current one should leave
    // "none".
    page.call("save deleteConfig cfg2.xml 2 false");
    assertFalse(second.exists());
    assertEquals("1", page.call("save getUserConfigID"));
    page.call("save deleteConfig cfg1.xml 1 false");
    assertFalse(first.exists());
    assertEquals("none", page.call("save getUserConfigID"));
  }

  @Test
  public void clearWorkspaceResetsTheBoard() throws Exception {
    open(true);
    mouse(board, MouseEvent.MOUSE_CLICKED, 12, 30);
    // No cfg1.xml exists here; setConfig only has to set the current id for clearWorkspace to
    // drop.
    page.call("save setConfig cfg1.xml 1");
    page.call("save clearWorkspace");
    waitFor(() -> board.dots.isEmpty());
    assertEquals("none", page.call("save getUserConfigID"));
  }

  @Test
  public void saveConfigReturnsCancelledOrAFailedCreate() throws Exception {
    open(true);
    String[] result = new String[1];
    // saveConfig waits for the dialog, so it runs on its own thread while this one presses the
    // button. Each join allows 5 seconds.
    Thread call = new Thread(() -> result[0] = save.saveConfig("true"));
    call.start();
    press(dialog("Save Configuration"), "Cancel");
    call.join(5000);
    assertEquals("cancelled", result[0]);

    user.delete();
    user.createNewFile();
    call = new Thread(() -> result[0] = save.saveConfig("true"));
    call.start();
    Dialog dialog = dialog("Save Configuration");
    ((TextField)find(dialog, c -> c instanceof TextField)).setText("shape");
    press(dialog, "Create");
    call.join(5000);
    assertEquals("failure", result[0]);
  }

  @Test
  public void showingAnActivityDropsTheUserConfiguration() throws Exception {
    open(true);
    assertEquals("none", page.call("save getUserConfigID"));
    // Setting the activity flag after config id 3 is expected to clear the user config id.
    page.call("save setConfigID 3");
    page.call("save setDisplayingActivity true");
    assertEquals("true", page.call("save getDisplayingActivity"));
    assertEquals("none", page.call("save getUserConfigID"));
    page.call("save setDisplayingActivityList");
    assertEquals("false", page.call("save getDisplayingActivity"));
  }

  @Test
  public void refreshShowsTheActivityList() throws Exception {
    // The line AppletPage.showDocument prints: target "instructions", then a URL built from base
    // and activity_set_id 7.
    String shown = "instructions " + base + "nav/activitylist_asid_7.html";
    open(true);
    page.call("save addConfig a true");
    assertTrue(printed().contains(shown));
    // Clears the captured output so that the next checks only see new prints.
    out.reset();
    page.call("save setDisplayingActivity true");
    page.call("save addConfig b true");
    // While an activity is shown, an add with refresh true shouldn't show the list, but a delete
    // with refresh true should.
    assertFalse(printed().contains(shown));
    page.call("save deleteConfig cfg1.xml 1 true");
    assertTrue(printed().contains(shown));
    page.dispose();
    out.reset();
    // With the refresh param false, neither refreshActivityList nor a delete with refresh true is
    // expected to show the list.
    open(true, "refresh", "false");
    page.call("save refreshActivityList");
    page.call("save deleteConfig cfg2.xml 2 true");
    assertFalse(printed().contains(shown));
  }

  @Test
  public void withoutVmAnAddFails() throws Exception {
    // With no applet named vm on the page, the add should fail and print that message.
    open(false);
    assertEquals("failure", page.call("save addConfig a false"));
    assertTrue(printed().contains("Unable to get a reference to applet: vm"));
  }
}
