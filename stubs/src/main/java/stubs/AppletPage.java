// Stand-in for the browser page that hosts the applets: shows the page's applets in one window
// with their parameters and one shared applet context, then runs page-script lines from standard
// input, "applet method arg...", and prints what each call returns.
// Start: java -cp target/classes stubs.AppletPage PAGE.html
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike a browser, the page calls init and then start on each applet but never stop or destroy,
 * not even on dispose. showDocument and showStatus only print to standard out and change nothing
 * shown.
 */
public class AppletPage extends Frame implements AppletContext {

  private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>",
    Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s>]+))");
  private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

  private final List<Applet> applets = new ArrayList<Applet>();

  public AppletPage(String html, URL documentBase) throws Exception {
    super("Applet page");
    setLayout(new FlowLayout(FlowLayout.LEFT));
    Matcher tag = APPLET.matcher(html);
    while (tag.find()) {
      Map<String, String> attributes = attributes(tag.group(1));
      Map<String, String> params = new HashMap<String, String>();
      Matcher param = PARAM.matcher(tag.group(2));
      while (param.find()) {
        Map<String, String> p = attributes(param.group(1));
        params.put(p.get("name").toLowerCase(), p.get("value"));
      }
      String code = attributes.get("code").replaceAll("\\.class$", "").replace('/', '.');
      Applet applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
      URL codeBase = new URL(documentBase, attributes.getOrDefault("codebase", "."));
      applet.setStub(new AppletStub() {
        // A real applet stub reports active only between start and stop; this one reports active
        // always, even during init.
        public boolean isActive() { return true; }
        public URL getDocumentBase() { return documentBase; }
        public URL getCodeBase() { return codeBase; }
        public String getParameter(String name) { return params.get(name.toLowerCase()); }
        public AppletContext getAppletContext() { return AppletPage.this; }
        public void appletResize(int width, int height) { applet.setSize(width, height); }
      });
      applet.setName(attributes.get("name"));
      Dimension size = new Dimension(Integer.parseInt(attributes.get("width")),
        Integer.parseInt(attributes.get("height")));
      applet.setPreferredSize(size);
      applet.setSize(size);
      applets.add(applet);
      add(applet);
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    pack();
    for (Applet applet : applets)
      applet.init();
    setVisible(true);
    for (Applet applet : applets)
      applet.start();
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> attributes = new HashMap<String, String>();
    Matcher m = ATTRIBUTE.matcher(text);
    while (m.find())
      attributes.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
    return attributes;
  }

  /**
   * Runs one page-script line, "applet method arg...": a word in double quotes may hold spaces,
   * null is null. Returns what the method returns as text, or null for a void method.
   */
  public String call(String line) throws Exception {
    List<String> words = new ArrayList<String>();
    Matcher word = WORD.matcher(line);
    while (word.find())
      words.add(word.group(1) != null ? word.group(1)
        : word.group(2).equals("null") ? null : word.group(2));
    Applet applet = getApplet(words.get(0));
    for (Method method : applet.getClass().getMethods())
      if (method.getName().equals(words.get(1)) && method.getParameterCount() == words.size() - 2) {
        Object[] args = words.subList(2, words.size()).toArray();
        for (int i = 0; i < args.length; i++)
          if (method.getParameterTypes()[i] == boolean.class)
            args[i] = Boolean.valueOf((String)args[i]);
        Object result = method.invoke(applet, args);
        return method.getReturnType() == void.class ? null : String.valueOf(result);
      }
    throw new NoSuchMethodException(line);
  }

  public static void main(String[] args) throws Exception {
    File file = new File(args[0]);
    AppletPage page = new AppletPage(Files.readString(file.toPath()), file.toURI().toURL());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; )
      if (!line.isBlank())
        try {
          String result = page.call(line);
          if (result != null)
            System.out.println(result);
        } catch (Exception e) {
          System.out.println(e.getCause() != null ? e.getCause() : e);
        }
  }

  public Applet getApplet(String name) {
    for (Applet applet : applets)
      if (applet.getName().equals(name))
        return applet;
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(applets);
  }

  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  public void showDocument(URL url, String target) {
    System.out.println(target + " " + url);
  }

  public void showStatus(String status) {
    System.out.println(status);
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  // The page keeps no streams.
  public void setStream(String key, InputStream stream) {}

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
