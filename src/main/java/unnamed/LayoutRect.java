/*
 * Holds a rectangle's size and position and snaps it to one of nine screen anchor points.
 */
package unnamed;

public class LayoutRect {

  public String toString() {
    return ",w=" + width + ",h=" + height + ",focus=" + this.focused;
  }

  /**
   * Anchors run row by row, 0 to 8: top left, top centre, top right, then the middle row, then the
   * bottom row. Any other value leaves the rectangle where it is.
   */
  public static final void alignTo(LayoutRect r, int align) {
    switch (align) {
      case 0:
        r.x = 0;
        r.y = 0;
        return;
      case 1:
        r.x = (Screen.width - r.width) >> 1;
        r.y = 0;
        return;
      case 2:
        r.x = Screen.width - r.width;
        r.y = 0;
        return;
      case 3:
        r.x = 0;
        r.y = (Screen.height - r.height) >> 1;
        return;
      case 4:
        // Centres the rectangle, but its top never goes above y = 10: with a 200 high screen and a
        // 190 high rectangle, y is 5 and is raised to 10.
        r.x = (Screen.width - r.width) / 2;
        r.y = (Screen.height - r.height) / 2;
        if (r.y > 10) {
          return;
        }
        r.y = 10;
        return;
      case 5:
        r.x = Screen.width - r.width;
        r.y = (Screen.height - r.height) >> 1;
        return;
      case 6:
        r.x = 0;
        r.y = Screen.height - r.height;
        return;
      case 7:
        r.x = (Screen.width - r.width) >> 1;
        r.y = Screen.height - r.height;
        return;
      case 8:
        r.x = Screen.width - r.width;
        r.y = Screen.height - r.height;
        return;
      default:
        return;
    }
  }

  public int width;
  public int height;
  public int x;
  public int y;
  public boolean focusable = false;
  /** True while the rectangle is shown; DialogManager clears it when the dialog closes. */
  public boolean visible = false;
  private boolean focused = false;
}
