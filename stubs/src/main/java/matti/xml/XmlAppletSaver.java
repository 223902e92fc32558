// Stand-in for the matti framework's XML saver, written from what this project calls: a subclass
// puts its applet's configuration into a DOM document, which this writes out or posts.
package matti.xml;

import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import matti.gui.MApplet;

public abstract class XmlAppletSaver {

  protected MApplet applet;

  /** An instance of the saver class of that name for the applet; null if it does not load. */
  public static XmlAppletSaver create(String className, MApplet applet) {
    try {
      XmlAppletSaver saver =
        (XmlAppletSaver)Class.forName(className).getDeclaredConstructor().newInstance();
      saver.applet = applet;
      return saver;
    } catch (Exception e) {
      return null;
    }
  }

  /** Writes the applet's configuration into the empty document. */
  protected abstract void write(Document document);

  public String writeToString() {
    try {
      Document document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      write(document);
      StringWriter out = new StringWriter();
      TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(document), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /** POSTs the XML to url?params and returns the reply; null when the request fails. */
  public String writeToURL(String url, String params) {
    try {
      URLConnection connection = new URL(url + "?" + params).openConnection();
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(writeToString().getBytes(StandardCharsets.UTF_8));
      }
      return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }
}
