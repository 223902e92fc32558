// Stand-in for the matti framework's visual component, written from what this project calls.
package matti.gui;

import java.net.URL;

import javax.imageio.ImageIO;

public class VisualComponent {

  protected MApplet owner;
  Style style;
  RgbColor backgroundColor, fillColor;

  public void setStyle(Style style) {
    this.style = style;
  }

  public void setBackgroundColor(RgbColor color) {
    backgroundColor = color;
  }

  public void setFillColor(RgbColor color) {
    fillColor = color;
  }

  /** Reads the image resource of that name beside the owner applet's class; null if none. */
  public GuiImage loadImage(String name) {
    try {
      URL url = owner.getClass().getResource(name);
      return new GuiImage(ImageIO.read(url));
    } catch (Exception e) {
      return null;
    }
  }

  public void redraw() {
    owner.repaint();
  }
}
