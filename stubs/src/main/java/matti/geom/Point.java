// Stand-in for the matti framework's point, written from what this project calls.
package matti.geom;

public class Point {

  public double x, y;

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
