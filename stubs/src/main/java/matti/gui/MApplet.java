// Stand-in for the matti framework's applet: an AWT applet that holds, paints and feeds its widgets.
package matti.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import matti.geom.Point;

public class MApplet extends Applet {

  public static boolean presentationMode;

  protected int width, height;
  final Vector<Widget> widgets = new Vector<Widget>();
  private boolean bordered = true;

  public MApplet() {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        toWidget(e);
      }
      public void mouseReleased(MouseEvent e) {
        toWidget(e);
      }
      public void mouseClicked(MouseEvent e) {
        toWidget(e);
      }
    });
  }

  /** Hands a mouse press, release or click to the widget whose region holds it. */
  private void toWidget(MouseEvent e) {
    Point p = new Point(e.getX(), e.getY());
    for (Widget w : widgets)
      if (w.region.contains(e.getPoint())) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
          w.onMousePressed(p);
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
          w.onMouseReleased(p);
        else
          w.onClick(p);
        return;
      }
  }

  public void init() {
    width = getWidth();
    height = getHeight();
    initialize();
    for (Widget w : widgets)
      w.setupComponent();
  }

  /** Reads the applet's parameters and makes its widgets. */
  public void initialize() {}

  public void setBordered(boolean bordered) {
    this.bordered = bordered;
  }

  public void applyBackground(RgbColor color) {
    setBackground(color.color);
  }

  public void paint(Graphics g) {
    for (Widget w : widgets)
      w.draw(new GuiGraphics(g, w));
    if (bordered) {
      g.setColor(Color.black);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
  }
}
