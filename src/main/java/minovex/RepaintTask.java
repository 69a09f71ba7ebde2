/*
 * Timer task that requests a repaint of the player canvas on each run.
 */
package minovex;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {    
  private PlayerScreen canvas;  
  
  RepaintTask(PlayerScreen canvas) {
    this.canvas = canvas;
  }                
  
  public void run() {
    canvas.repaint();
  }
}
