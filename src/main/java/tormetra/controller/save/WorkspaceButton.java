/*
 * Two-image push button that shows one image at rest and the other while the mouse is held, and
 * passes each click on to its SaveApplet. The constructor only stores names, colors and the image
 * area; setupComponent applies them and loads both images. Until both images are loaded, draw
 * paints only the widget itself. Press and release toggle pressed and redraw.
 */
package tormetra.controller.save;

import matti.geom.Point;
import matti.gui.GuiGraphics;
import matti.gui.GuiImage;
import matti.gui.RgbColor;
import matti.gui.Style;
import matti.gui.Widget;

/**
 * Image button that opens the save dialog when clicked.
 * Image background is drawn by the button
 */
class WorkspaceButton extends Widget {

  private boolean pressed = false;

  private SaveApplet owner;

  private String upImageName, downImageName;
  private int offsetX;
  private int width, height;

  public GuiImage normalImage;
  private GuiImage pressedImage;

  private RgbColor background;

  public WorkspaceButton(SaveApplet owner, RgbColor background, final String upImage, final String downImage, final int offsetX, final int width, final int height) {
    super(owner);

    this.owner = owner;
    this.background = background;
    upImageName = upImage;
    downImageName = downImage;
    this.offsetX = offsetX;
    this.width = width;
    this.height = height;
  }

  // Draws the normal or pressed image once both are loaded
  public void draw(GuiGraphics graphics){
    super.draw(graphics);
    if(normalImage == null || pressedImage == null)
      return;

    if(!pressed) {
      graphics.drawImage(normalImage, new Point(0.0, 0.0));
    } else {
      graphics.drawImage(pressedImage, new Point(0.0, 0.0));
    }
  }

  public void onClick(Point clickPointF) {
    owner.mouseClicked(clickPointF);
  }

  public void onMousePressed(Point clickPointF) {
    pressed = true;
    redraw();
  }

  public void onMouseReleased(Point clickPointF) {
    pressed = false;
    redraw();
  }

  /**
   * Must run before draw can show an image, as it is the only place the images are loaded.
   */
  public void setupComponent()  {
    setStyle(Style.BUTTON);
    setBackgroundColor(background);

    setImageArea(offsetX, width, height);

    setFillColor(background);

    normalImage = loadImage(upImageName);
    pressedImage = loadImage(downImageName);
  }
}
