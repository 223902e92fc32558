// Stand-in for the matti framework's graphics: draws on AWT inside one widget's image area.
package matti.gui;

import java.awt.Graphics;

import matti.geom.Point;

public class GuiGraphics {

  final Graphics graphics;
  private final Widget widget;

  GuiGraphics(Graphics graphics, Widget widget) {
    this.graphics = graphics;
    this.widget = widget;
  }

  /** Draws the image at p, taken from the left of the widget's image area. */
  public void drawImage(GuiImage image, Point p) {
    graphics.drawImage(image.image, widget.region.x + widget.imageOffsetX + (int)p.x,
      widget.region.y + (int)p.y, null);
  }
}
