// Stand-in for the matti framework's component styles, written from what this project calls.
package matti.gui;

public class Style {

  /** A button draws a raised border in its background colour. */
  public static final Style BUTTON = new Style();
}
