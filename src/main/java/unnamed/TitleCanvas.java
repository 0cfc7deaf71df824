/*
 * Shows the title screen, with IntroTask driving it through the state field: 0 the splash, 1 the
 * title, 2 a closing frame that ends in startGame. renderState draws the current state into an
 * off-screen image and requests a repaint, and paint only copies that image. The commands are
 * attached from the start, so choosing start during the splash also begins the closing animation,
 * which then closes in on the splash picture. The About form shares this listener.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import macroman.MacromanMidlet;

public class TitleCanvas extends Canvas implements CommandListener {

    /**
     * 0 splash, 1 title, 2 closing; written by commandAction and by IntroTask.
     */
    public byte state;

    public Image logo;

    public short height;
    public short width;

    private Command startCommand = new Command("Start Game", Command.SCREEN, 1);
    private Command aboutCommand = new Command("About", Command.SCREEN, 2);
    private Command quitCommand = new Command("Quit", Command.STOP, 3);
    private Command backCommand = new Command("Back", Command.SCREEN, 1);

    public MacromanMidlet midlet;

    public IntroTask introTask;
    public Timer timer;

    /**
     * Holds the last splash or title drawing; the closing animation copies from it.
     */
    public Image buffer;
    public Graphics bufferGraphics;

    /**
     * Built up over several renderState calls in state 2 and shown only in that state.
     */
    public Image fadeBuffer;
    public Graphics fadeGraphics;

    /**
     * Inset of the white frame, grown by a tenth of the width and height on each closing step.
     */
    public short fadeX = 0;
    public short fadeY = 0;

    public TitleCanvas(MacromanMidlet midlet) {
        this.midlet = midlet;

        this.state = 0;

        try {
            logo = Image.createImage("/images/s_ms.png");

            height = (short) getHeight();
            width = (short) getWidth();

            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();

            fadeBuffer = Image.createImage(width, height);
            fadeGraphics = fadeBuffer.getGraphics();

            timer = new Timer();
            introTask = new IntroTask(this);
            // First run after 50 ms and then every 50 ms, matching the 50 that IntroTask adds per
            // run.
            timer.schedule(introTask, 50, 50);

            setCommandListener(this);
            addCommand(startCommand);
            addCommand(aboutCommand);
            addCommand(quitCommand);

            // Draws the splash right away so the first paint has content.
            renderState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == startCommand) {
            // Only sets the state; the next IntroTask run performs the animation and later the
            // game start.
            state = 2;
        } else if (command == quitCommand) {
            MacromanMidlet.quit();
        } else if (command == aboutCommand) {
            // The form uses this canvas as its listener, so its Back command returns here.
            Form form = new Form("About");
            form
                    .append("This demonstration version of MacroMan by Brightware is intended for non-commercial use only. Please contact info@brightware.example for information about the full version of the game. Copyright Brightware 2001");
            form.addCommand(backCommand);
            form.setCommandListener(this);

            Display.getDisplay(midlet).setCurrent(form);
        } else if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    public void renderState() {
        switch (state) {
        case 0:
            // Publisher splash screen.

            bufferGraphics.setColor(0xffffff);
            bufferGraphics.fillRect(0, 0, width, height);

            Font font = bufferGraphics.getFont();

            bufferGraphics.setColor(0);

            // The screen is split into vertical thirds: the logo is centred in the top third and
            // the two text lines are centred as a pair in the middle third. With height 208 and a
            // 16-pixel font a third is 69, so the lines start at 69 + (69 - 32) / 2 = 87 and at
            // 103. Only screens taller than 200 pixels get a further line, in the lower half of
            // the bottom third.
            if (height > 200) {
                // "pretty" sizes with lots of spacing.

                bufferGraphics.drawImage(logo, (width - logo.getWidth()) / 2, (height / 3 - logo.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("Brightware", (width - font.stringWidth("Brightware")) / 2, height / 3
                        + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("presents", (width - font.stringWidth("presents")) / 2, height / 3
                        + font.getHeight() + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("www.brightware.example", (width - font.stringWidth("www.brightware.example")) / 2,
                        (2 * (height / 3)) + height / 6 + (height / 6 - font.getHeight()) / 2, Graphics.TOP
                                | Graphics.LEFT);
            } else {
                // compact layout for smaller screens

                bufferGraphics.drawImage(logo, (width - logo.getWidth()) / 2, (height / 3 - logo.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("Brightware", (width - font.stringWidth("Brightware")) / 2, height / 3
                        + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("presents", (width - font.stringWidth("presents")) / 2, height / 3
                        + font.getHeight() + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
            }

            break;
        case 1:
            // MacroMan title screen

            bufferGraphics.setColor(0xffffff);
            bufferGraphics.fillRect(0, 0, width, height);

            font = bufferGraphics.getFont();

            bufferGraphics.setColor(0);

            if (height > 200) {
                // "pretty" sizes with lots of spacing.

                bufferGraphics.drawImage(logo, (width - logo.getWidth()) / 2, (height / 3 - logo.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("Brightware", (width - font.stringWidth("Brightware")) / 2, height / 3
                        + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("presents", (width - font.stringWidth("presents")) / 2, height / 3
                        + font.getHeight() + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("www.brightware.example", (width - font.stringWidth("www.brightware.example")) / 2,
                        (2 * (height / 3)) + height / 6 + (height / 6 - font.getHeight()) / 2, Graphics.TOP
                                | Graphics.LEFT);
                // Tall screens put this line in the upper half of the bottom third, above the line
                // from state 0; short screens centre it in the whole bottom third.
                bufferGraphics.drawString("MacroMan Demo", (width - font.stringWidth("MacroMan Demo")) / 2,
                        (2 * (height / 3)) + (height / 6 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                // compact layout for smaller screens

                bufferGraphics.drawImage(logo, (width - logo.getWidth()) / 2, (height / 3 - logo.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("Brightware", (width - font.stringWidth("Brightware")) / 2, height / 3
                        + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("presents", (width - font.stringWidth("presents")) / 2, height / 3
                        + font.getHeight() + (height / 3 - (2 * font.getHeight())) / 2, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString("MacroMan Demo", (width - font.stringWidth("MacroMan Demo")) / 2,
                        (2 * (height / 3)) + (height / 3 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 2:
            // Close in on the title screen with a shrinking white frame.

            fadeGraphics.setColor(0xffffff);
            // Whitens the rectangle still showing the picture; the clip left by the previous step
            // matches that rectangle, so the fill stays inside it.
            fadeGraphics.fillRect(fadeX, fadeY, width - fadeX * 2, height - fadeY * 2);

            // With width 176 and height 208 the insets grow by 17 and 20 per call; after six calls
            // they reach 102 and 120, past 88 and 104, so copying stops. IntroTask checks only
            // fadeX against half the width.
            fadeX += width / 10;
            fadeY += height / 10;

            // Copies buffer only inside the new, smaller rectangle, so the white band between the
            // old and new rectangles stays visible.
            if (!(fadeX >= width / 2 && fadeY >= height / 2)) {
                // Redraw the remaining part of the title screen inside the frame.

                fadeGraphics.setClip(fadeX, fadeY, width - fadeX * 2, height - fadeY * 2);

                fadeGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }

        // Only queues a paint, which then shows buffer or fadeBuffer by the current state.
        repaint();
    }

    public void paint(Graphics g) {
        switch (state) {
        case 2:
            g.drawImage(fadeBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
