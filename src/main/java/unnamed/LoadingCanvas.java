/*
 * Fills the screen white and centres two black text lines horizontally, one ending and the other
 * starting at the vertical middle; the screen size is read once at construction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LoadingCanvas extends Canvas {

    public short width;
    public short height;

    public LoadingCanvas() {
        width = (short) getWidth();
        height = (short) getHeight();
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        g.setColor(0);

        g.drawString("Loading", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Please Wait...", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
