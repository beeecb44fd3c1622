import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet. Draws through one Console onto an offscreen image the size of the canvas. A key
 * press takes the message away.
 */
public class ConsoleExample extends MIDlet implements ConsoleColors {

    private Canvas canvas;

    protected void startApp() {
        if (canvas == null)
            canvas = new Canvas() {
                private Image screen = Image.createImage(getWidth(), getHeight());
                private Console con = new Console(getWidth(), getHeight(), screen.getGraphics());
                {
                    con.clrscr();
                    // The blank font strip draws a space as a block of the foreground colour, so
                    // the screen is filled with white on white spaces for loadscr to bring back.
                    con.setcolor(WHITE<<4 | WHITE);
                    con.pbox(0, 0, con.getMaxColumns(), con.getMaxLines(), (byte) ' ');
                    con.gotoxy(1, 1);
                    con.setforeground(LIGHT|RED);
                    con.puts("Hello");
                    con.putcr();
                    con.setcolor(BLUE<<4 | YELLOW);
                    con.puts("Console");
                    con.setforeground(GREEN);
                    con.box(1, 4, 10, 6, (byte) 0);
                    con.setcolor(GRAY<<4 | BLUE);
                    con.message("Press a key\nto go on");
                }

                protected void paint(Graphics g) {
                    g.drawImage(screen, 0, 0, Graphics.TOP|Graphics.LEFT);
                }

                protected void keyPressed(int key) {
                    con.loadscr();
                    repaint();
                }
            };
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

}
