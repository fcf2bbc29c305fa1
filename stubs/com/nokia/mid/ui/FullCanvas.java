/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package registry serves.
 * It is a plain full-screen MIDP Canvas: MainCanvas uses only the Canvas API through it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      this.setFullScreenMode(true);
   }
}
