// Stand-in for the matti framework's image, written from what this project calls.
package matti.gui;

import java.awt.Image;

public class GuiImage {

  final Image image;

  GuiImage(Image image) {
    this.image = image;
  }
}
