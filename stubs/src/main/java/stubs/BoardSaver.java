// Stand-in saver of the vm applet stand-in: writes the board's dots as <board><dot x y/></board>.
package stubs;

import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import matti.xml.XmlAppletSaver;

public class BoardSaver extends XmlAppletSaver {

  protected void write(Document document) {
    Element board = document.createElement("board");
    document.appendChild(board);
    for (Point p : ((BoardApplet)applet).dots) {
      Element dot = document.createElement("dot");
      dot.setAttribute("x", String.valueOf(p.x));
      dot.setAttribute("y", String.valueOf(p.y));
      board.appendChild(dot);
    }
  }
}
