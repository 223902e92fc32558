// Stand-in for the matti framework's colour, written from what this project calls.
package matti.gui;

import java.awt.Color;

public class RgbColor {

  final Color color;

  public RgbColor(int r, int g, int b) {
    color = new Color(r, g, b);
  }
}
