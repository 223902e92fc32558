// Stand-in for the matti framework's widget: a region of its owner applet that draws itself and
// takes the mouse events inside it.
package matti.gui;

import java.awt.Graphics;
import java.awt.Rectangle;

import matti.geom.Point;

public class Widget extends VisualComponent {

  Rectangle region = new Rectangle();
  int imageOffsetX;

  public Widget(MApplet owner) {
    this.owner = owner;
    owner.widgets.add(this);
  }

  /** Fills the region with the fill colour; a button gets a raised border in its background. */
  public void draw(GuiGraphics graphics) {
    Graphics g = graphics.graphics;
    if (fillColor != null) {
      g.setColor(fillColor.color);
      g.fillRect(region.x, region.y, region.width, region.height);
    }
    if (style == Style.BUTTON && backgroundColor != null) {
      g.setColor(backgroundColor.color);
      g.draw3DRect(region.x, region.y, region.width - 1, region.height - 1, true);
    }
  }

  public void setRegion(int x, int y, int width, int height) {
    region = new Rectangle(x, y, width, height);
  }

  /** Images are drawn offsetX from the region's left, at their own size. */
  public void setImageArea(int offsetX, int width, int height) {
    imageOffsetX = offsetX;
  }

  public void onMousePressed(Point p) {}

  public void onMouseReleased(Point p) {}

  public void onClick(Point p) {}

  /** Called by the owner's init() after its initialize(). */
  public void setupComponent() {}
}
