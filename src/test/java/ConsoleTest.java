/*
 * Tests Console against a real offscreen Image: each test opens a fresh 240x180 image and console,
 * draws through Console calls, then checks both the packed colour byte Console reports for a cell
 * and the pixel actually painted there. Cells are 6 pixels square, and a colour byte holds the
 * background in its high nibble and the foreground in its low one. getcolor returns that byte
 * signed, which is why the cleared screen reads as -16.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ConsoleTest implements ConsoleColors {

    private Image img;
    private Console con;

    @BeforeClass
    public static void device() {
        // Runs once for the whole class so that Image and Graphics calls have an emulated device
        // behind them.
        org.microemu.app.Headless.main(new String[0]);
    }

    private void open() {
        // A new mutable image starts all white, so untouched cells read 0xffffff.
        img = Image.createImage(240, 180);
        con = new Console(240, 180, img.getGraphics());
    }

    // Colour of the middle pixel of cell (x, y).
    private int px(int x, int y) {
        int rgb[] = new int[1];
        // For example, cell (2, 3) is sampled at pixel (15, 21).
        img.getRGB(rgb, 0, 1, x*6+3, y*6+3, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void opensOnFontStripAndFollowsGraphics() {
        open();
        assertEquals(40, con.getMaxColumns());
        // 180 pixels at 6 per line gives 30 lines.
        assertEquals(0x1E, con.getMaxLines());
        Image img2 = Image.createImage(240, 180);
        con.setGraphics(img2.getGraphics());
        con.setcolor(0x1E);
        con.putc('A');
        // The first image stays white because drawing now goes to img2.
        assertEquals(0xffffff, px(0, 0));
        img = img2;
        assertEquals(0xffff00, px(0, 0));
    }

    @Test
    public void writesTextAtCursor() {
        open();
        con.setforeground(RED);
        con.gotoxy(2, 3);
        con.puts("AB");
        assertEquals(0x7f0000, px(2, 3));
        assertEquals(0x7f0000, px(3, 3));
        // The cursor moved past "AB", so column 4 is still blank.
        assertEquals(0xffffff, px(4, 3));
        con.putcr();
        con.putc('C');
        // putcr returns to column 0 of the next line.
        assertEquals(0x7f0000, px(0, 4));
        // The background nibble of a fresh console is 0, so the byte equals RED alone.
        assertEquals(RED, con.getcolor(0, 4));
    }

    @Test
    public void wrapsAtRightEdge() {
        open();
        con.setcolor(GREEN);
        con.gotoxy(39, 0);
        con.puts("AB");
        assertEquals(0x007f00, px(39, 0));
        // The second character wraps from column 39 to column 0 of the next line.
        assertEquals(0x007f00, px(0, 1));
        assertEquals(GREEN, con.getcolor(0, 1));
    }

    @Test
    public void colourIsPackedAndLightGivesFullIntensity() {
        open();
        con.setbackground(BLUE);
        con.setforeground(YELLOW);
        con.putc('A');
        // BLUE in the high nibble and YELLOW in the low nibble give 0x1E.
        assertEquals(0x1E, con.getcolor(0, 0));
        assertEquals(0xffff00, px(0, 0));
        con.setforeground(GRAY);
        con.putc('A');
        // GRAY draws at half intensity, 0x7f per channel, while YELLOW above reaches 0xff.
        assertEquals(0x7f7f7f, px(1, 0));
    }

    @Test
    public void setcolorTakesSignedByteReadBack() {
        open();
        con.setcolor(0xC4);
        con.putc('A');
        con.setcolor(BLACK);
        con.setcolor(con.getcolor(0, 0));
        con.putc('A');
        // getcolor hands back 0xC4 as -60, and setcolor must turn that into the same byte and the
        // same red pixel.
        assertEquals((byte) 0xC4, con.getcolor(1, 0));
        assertEquals(0x7f0000, px(1, 0));
    }

    @Test
    public void boxDrawsBorderAndFillsOrLeavesInterior() {
        open();
        con.setcolor(0x1E);
        // The box spans columns 1 to 4 and rows 1 to 4; a non-zero fill paints the interior as
        // well.
        con.box(1, 1, 4, 4, (byte) '.');
        for (int y=1; y<5; y++)
            for (int x=1; x<5; x++)
                assertEquals(0x1E, con.getcolor(x, y));
        assertEquals(0, con.getcolor(5, 1));
        assertEquals(0, con.getcolor(1, 5));

        con.setcolor(GREEN);
        // A fill of 0 draws only the border, leaving inner cells at colour 0 with white pixels.
        con.box(10, 1, 4, 4, (byte) 0);
        assertEquals(GREEN, con.getcolor(10, 1));
        assertEquals(GREEN, con.getcolor(13, 2));
        assertEquals(GREEN, con.getcolor(13, 4));
        assertEquals(0, con.getcolor(11, 2));
        assertEquals(0xffffff, px(12, 3));

        con.setcolor(RED);
        // The box leaves the cursor at its first inner cell, (11, 2).
        con.putc('X');
        assertEquals(RED, con.getcolor(11, 2));
        assertEquals(0x7f0000, px(11, 2));
    }

    @Test
    public void pboxFillsBlock() {
        open();
        con.setcolor(BLUE);
        // Two columns by three rows: columns 5-6, rows 6-8.
        con.pbox(5, 6, 2, 3, (byte) '#');
        assertEquals(BLUE, con.getcolor(5, 6));
        assertEquals(BLUE, con.getcolor(6, 8));
        assertEquals(0x00007f, px(6, 8));
        assertEquals(0, con.getcolor(7, 6));
        assertEquals(0, con.getcolor(5, 9));
    }

    @Test
    public void clrscrGivesBlackOnWhite() {
        open();
        con.setcolor(0x1E);
        con.pbox(0, 0, 3, 3, (byte) '#');
        con.clrscr();
        assertEquals(0xffffff, px(2, 2));
        // -16 is 0xF0 as a signed byte: white background, black foreground.
        assertEquals(-16, con.getcolor(2, 2));
        con.gotoxy(1, 1);
        con.puts("HI");
        assertEquals(0, px(1, 1));
        assertEquals(-16, con.getcolor(1, 1));
    }

    @Test
    public void messageIsCentredAndSavesWhatItCovers() {
        open();
        con.clrscr();
        con.setcolor(RED);
        con.gotoxy(19, 14);
        con.putc('Z');
        con.setcolor(0x1E);
        con.message("ab\ncd");
        // 40x30 console, widest line 2: a 4x4 box at (18,13), text at (19,14).
        assertEquals(0x1E, con.getcolor(18, 13));
        assertEquals(0x1E, con.getcolor(21, 16));
        assertEquals(-16, con.getcolor(17, 13));
        assertEquals(-16, con.getcolor(22, 16));
        assertEquals(-16, con.getcolor(18, 12));
        assertEquals(-16, con.getcolor(18, 17));
        assertEquals(0xffff00, px(19, 14));
        con.loadscr();
        assertEquals(RED, con.getcolor(19, 14));
        assertEquals(0x7f0000, px(19, 14));
        assertEquals(-16, con.getcolor(18, 13));

        con.setcolor(0x1E);
        // Even an empty message gets a box, two columns wide and three rows high, here spanning
        // columns 19-20 and rows 14-16.
        con.message("");
        assertEquals(0x1E, con.getcolor(19, 14));
        assertEquals(0x1E, con.getcolor(20, 16));
        assertEquals(-16, con.getcolor(21, 14));
        assertEquals(-16, con.getcolor(19, 17));
    }

    @Test
    public void savescrMovesCursorAndLoadscrRestoresRegion() {
        open();
        con.clrscr();
        con.setcolor(0x1E);
        con.gotoxy(3, 4);
        con.putc('Y');
        // Saves columns 2 to 5 of rows 3 and 4 and moves the cursor to the region's corner, (2,
        // 3).
        con.savescr(2, 3, 4, 2);
        con.putc('X');
        assertEquals(0x1E, con.getcolor(2, 3));
        assertEquals(-16, con.getcolor(2, 5));
        con.setcolor(RED);
        con.pbox(0, 0, 10, 10, (byte) '#');
        con.loadscr();
        // The region comes back as it was at savescr, so the X written afterwards is gone.
        assertEquals(-16, con.getcolor(2, 3));
        assertEquals(0x1E, con.getcolor(3, 4));
        assertEquals(0xffff00, px(3, 4));
        assertEquals(-16, con.getcolor(5, 4));
        // Cells outside the saved region keep the red fill.
        assertEquals(RED, con.getcolor(6, 3));
    }

    @Test
    public void loadscrRestoresWholeScreen() {
        open();
        con.clrscr();
        con.setcolor(0x1E);
        con.gotoxy(39, 0);
        con.puts("XY");
        // Saving the full 40x30 grid, including the character that wrapped onto row 1.
        con.savescr(0, 0, 40, 30);
        con.setcolor(RED);
        con.pbox(0, 0, 40, 30, (byte) '#');
        con.loadscr();
        assertEquals(0x1E, con.getcolor(39, 0));
        assertEquals(0x1E, con.getcolor(0, 1));
        assertEquals(0xffff00, px(0, 1));
        assertEquals(-16, con.getcolor(1, 1));
        assertEquals(-16, con.getcolor(39, 29));
        // The blank strip draws a space as a solid block of black.
        assertEquals(0, px(39, 29));
    }
}
