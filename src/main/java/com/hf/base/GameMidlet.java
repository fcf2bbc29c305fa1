/*
 * Shows the game canvas: the first startApp makes it, and every startApp puts it on the display
 * and starts its thread, while pausing and destroying do nothing.
 */
package com.hf.base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The game's MIDlet: shows the one MainCanvas and starts its loop.
 */
public class GameMidlet extends MIDlet {
   public static GameMidlet instance;
   private MainCanvas canvas;

   public GameMidlet() {
      instance = this;
   }

   protected void startApp() {
      // Made only once, so a later startApp reuses the same canvas.
      if (this.canvas == null) {
         this.canvas = new MainCanvas();
      }

      Display.getDisplay(this).setCurrent(this.canvas);
      this.canvas.startThread();
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }
}
