// Stand-in for the vm applet that the save applet works on: a board where each click places a dot.
package stubs;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import matti.gui.MApplet;

public class BoardApplet extends MApplet {

  public final Vector<Point> dots = new Vector<Point>();

  public BoardApplet() {
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        dots.add(e.getPoint());
        repaint();
      }
    });
  }

  public void paint(Graphics g) {
    super.paint(g);
    for (Point p : dots)
      g.fillOval(p.x - 4, p.y - 4, 8, 8);
  }
}
