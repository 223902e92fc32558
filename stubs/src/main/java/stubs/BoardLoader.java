// Stand-in loader of the vm applet stand-in: puts the dots of a <board> document on the board.
package stubs;

import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import matti.xml.XmlAppletLoader;

public class BoardLoader extends XmlAppletLoader {

  protected void load(Document document) {
    BoardApplet board = (BoardApplet)applet;
    board.dots.clear();
    NodeList dots = document.getElementsByTagName("dot");
    for (int i = 0; i < dots.getLength(); i++) {
      Element dot = (Element)dots.item(i);
      board.dots.add(new Point(Integer.parseInt(dot.getAttribute("x")),
        Integer.parseInt(dot.getAttribute("y"))));
    }
    board.repaint();
  }

  public void reset() {
    ((BoardApplet)applet).dots.clear();
    applet.repaint();
  }
}
