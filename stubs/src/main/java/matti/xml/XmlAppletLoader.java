// Stand-in for the matti framework's XML loader, written from what this project calls: this reads
// the XML and a subclass applies it to its applet.
package matti.xml;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import matti.gui.MApplet;

public abstract class XmlAppletLoader {

  protected MApplet applet;

  /**
   * An instance of the class named like the applet's with its first "Applet" replaced by "Loader";
   * null if there is none.
   */
  public static XmlAppletLoader create(MApplet applet) {
    try {
      String name = applet.getClass().getName().replaceFirst("Applet", "Loader");
      XmlAppletLoader loader =
        (XmlAppletLoader)Class.forName(name).getDeclaredConstructor().newInstance();
      loader.applet = applet;
      return loader;
    } catch (Exception e) {
      return null;
    }
  }

  /** Applies the configuration in the document to the applet. */
  protected abstract void load(Document document);

  public void loadFromFile(String url) {
    try {
      load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url));
    } catch (Exception e) {
      System.out.println("Unable to load " + url + ": " + e);
    }
  }

  /** Puts the applet back to its empty state. */
  public abstract void reset();
}
