/*
 * Draws a text console onto a MIDP Graphics by copying glyphs from a one-row font strip image.
 * Each pixel is recoloured to the current foreground or background, and every character written,
 * with its colour byte, is mirrored into screen and colour buffers. gotoxy sets both the pixel
 * cursor (cx, cy) and the buffer index adr, and putc draws there and advances both. savescr copies
 * a rectangle of the buffers and loadscr replays it through putc, so a boxed message can later be
 * erased by redrawing what it covered.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Console implements ConsoleColors {

    private Image fontImage;

    /**
     * cx and cy are the cursor's pixel coordinates; adr is the same cell as a row-major buffer
     * index with width cells per row.
     */
    private int cx, cy, adr;

    private int fontWidth, fontHeight;
    private int screenWidth, screenHeight;

    /**
     * Counts of character cells, not pixels.
     */
    private int width, height;
    private Graphics g;

    private boolean 		wrapFlag = true;

    /**
     * color packs the palette codes, foreground in the low nibble and background in the high
     * nibble; fgColor and bgColor are the RGB values decoded from them.
     */
    private int 			color, fgColor, bgColor;
    {
        fgColor = 0xffffff;
        bgColor = 0;
    }

    private int 			blackColor, whiteColor;
    private int				charRGBData[];

    private String 			fontName = "/atari6x6.png";
    private String 			transChars = null;
    private String _OLD_transChars = "@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\u00a7]{{ !\"#$%&'()*+,-./0123456789:;<=>{a{{{{{{{{{{{{{{{{d{{xob{c{{{{";
    private int				transBlankCharIdx;

    /**
     * One byte per cell holding the character code; colorBuffer holds the matching packed colour
     * byte.
     */
    private byte 			screenBuffer[];
    private byte 			colorBuffer[];

    private byte 			screenSaveBuffer[];
    private byte 			colorSaveBuffer[];

    public Console(int scrWidth, int scrHeight, Graphics g) {

        this.g = g;

        if (transChars != null)
            transBlankCharIdx = transChars.indexOf(' ');

        try {
            fontImage = Image.createImage(fontName);
        } catch (Exception ex) {
            System.err.println(fontName + " - " + ex.getMessage());
            fontImage = null;
        }

        this.screenWidth = scrWidth;
        this.screenHeight = scrHeight;

        // Init buffers
        screenBuffer = new byte[screenWidth*screenHeight];
        colorBuffer = new byte[screenWidth*screenHeight];

        screenSaveBuffer = new byte[screenBuffer.length];
        colorSaveBuffer = new byte[screenBuffer.length];

        // The font strip holds 255 glyphs side by side, so glyph c starts at x = c*fontWidth.
        fontWidth = fontImage.getWidth() / 255;
        fontHeight = fontImage.getHeight();

        width = screenWidth / fontWidth;
        height = screenHeight/ fontHeight;

        gotoxy(0, 0);

        charRGBData = new int[fontWidth*fontHeight];
        // Samples one glyph cell from the strip; its first pixel becomes blackColor, the value
        // putc treats as ink.
        fontImage.getRGB(charRGBData, 0, fontWidth, fontWidth*fontHeight, 0, fontWidth, fontHeight);
        blackColor = charRGBData[0];        
        for (int i=0; charRGBData.length<i; i++) {
            whiteColor = charRGBData[i];
            if (whiteColor!=blackColor)
                break;
        }

    }

    public void setGraphics(Graphics g) {
        this.g = g;
    }

    public void gotoxy(int x, int y) {
        // For example, gotoxy(3, 2) with a 6x6 font and 40 columns gives cx 18, cy 12, adr 83.
        cx = x*fontWidth;
        cy = y*fontHeight;

        adr = x + y*width;
    }

    public void putcr() {
        cx = 0;
        cy += fontHeight;

        // Moves adr to the start of the next row: with 40 columns and adr 83, 83%40 is 3, so adr
        // becomes 120.
        adr += width - adr%width;
    }

    public void wrap(boolean wrap) {
        wrapFlag = wrap;
    }

    public void setforeground(int fg) {
        int f;

        // Replaces only the low nibble, keeping the background in the high nibble.
        color &= 0xf0;
        color |= fg;

        fgColor = 0;

        // Each of the BLUE, GREEN and RED bits turns its channel on at 255 when LIGHT is set, else
        // 127; CYAN (3) gives 0x007f7f, YELLOW (14) gives 0xffff00.
        if ((fg & LIGHT) != 0)
            f = 255;
        else
            f = 127;

        if ((fg & BLUE) != 0)
            fgColor |= f;
        if ((fg & GREEN) != 0)
            fgColor |= f << 8;
        if ((fg & RED) != 0)
            fgColor |= f << 16;
    }

    public void setbackground(int bg) {
        int f;

        // Masked to 0..15 before it is shifted into the high nibble.
        bg &= 0x0f;

        color &= 0x0f;
        color |= bg<<4;

        bgColor = 0;

        if ((bg & LIGHT) != 0)
            f = 255;
        else
            f = 127;
        if ((bg & BLUE) != 0)
            bgColor |= f;
        if ((bg & GREEN) != 0)
            bgColor |= f << 8;
        if ((bg & RED) != 0)
            bgColor |= f << 16;
    }

    public void setcolor(int c) {

        // A byte read back as negative, such as -16, becomes 240 again, so the split gives
        // foreground 0 and background 15.
        if (c < 0)
            c += 256;

        setforeground(c & 0x0f);
        setbackground((c >> 4) & 0x0f);
    }

    public void putc(int c) {
        putc((byte) c);
    }

    public void putc(byte b) {
        int c = b;

        if (c < 0)
            c += 256;

        // Copies glyph c out of the strip; pixels equal to blackColor take fgColor and all others
        // bgColor, so the font's own colours never reach the screen.
        fontImage.getRGB(charRGBData, 0, fontWidth, fontWidth*c, 0, fontWidth, fontHeight);
        for (int i=0; i<charRGBData.length; i++) {
            if (charRGBData[i]==blackColor)
                charRGBData[i] = fgColor;
            else
                charRGBData[i] = bgColor;
        }

        g.drawRGB(charRGBData, 0, fontWidth, cx, cy, fontWidth, fontHeight, false);

        screenBuffer[adr] = b;
        colorBuffer[adr] = (byte) color;
        if (color > 127 && colorBuffer[adr] > 0)
            colorBuffer[adr] = (byte) -colorBuffer[adr];

        cx += fontWidth;
        adr++;

        // Wraps the pixel cursor after exactly width cells, since width is screenWidth/fontWidth
        // rounded down; adr needs no change because row-major indexing already carries it into the
        // next row.
        if (wrapFlag == true && cx > screenWidth-fontWidth) {
            cx = 0;
            cy += fontHeight;
        }
    }

    public void puts(String str) {
        // Without a translation table, the string's bytes in the default encoding are drawn
        // directly as glyph indices.
        if (transChars == null) {
            byte s[] = str.getBytes();
            for (int i=0; i<s.length; i++) {
                putc(s[i]);
            }
        } else {
            // With a table, characters are upper-cased and mapped to their position in transChars.
            str = str.toUpperCase();
            for (int i=0; i<str.length(); i++) {
                int c = transChars.indexOf(str.charAt(i));
                if (c < 0) {
                    putc((byte) str.charAt(i));
                }
                putc((byte) c);
            }
        }
    }

    public void clrscr() {

        // 240 sets foreground 0 and background 15.
        setcolor(240);

        byte clrcolor = (byte) color;
        if (color > 127 && clrcolor > 0)
            clrcolor = (byte) -clrcolor;

        // Paints the screen white directly rather than drawing glyphs, then fills the buffers with
        // spaces in the clear colour so later saves see a blank screen.
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);

        for (int i=0; i<screenBuffer.length; i++) {
            screenBuffer[i] = ' ';
            colorBuffer[i] = clrcolor;
        }
    }

    public void pbox(int x, int y, int w, int h, byte c) {
        // Each row starts with gotoxy, so rows do not rely on wrapping.
        for (int h2=0; h2<h; h2++) {
            gotoxy(x, y);
            for (int w2=0; w2<w; w2++) {
                putc(c);
            }
            y++;
        }
    }

    /**
     * Indices as box uses them: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4
     * horizontal edge, 5 vertical edge.
     */
    private static final byte boxChars[] = new byte[] { (byte) 197, (byte) 198, (byte) 199, (byte) 200, (byte) 206, (byte) 207 };

    public void box(int x, int y, int w, int h, byte c) {
        int x1=x, y1=y;

        // From here w and h are the interior size, so a 10 by 4 box has 8 fill columns and 2
        // middle rows.
        w -= 2;
        h -= 2;

        // Top line
        gotoxy(x, y);
        putc(boxChars[0]);
        for (int i=0; i<w; i++) {
            putc(boxChars[4]);
        }
        putc(boxChars[1]);
        y++;

        // A zero c leaves the interior untouched and draws only the two side edges, the right one
        // at column x+w+1.
        if (c != 0) {
            // Middle lines
            for (int h2=0; h2<h; h2++) {
                gotoxy(x, y);
                putc(boxChars[5]);
                for (int w2=0; w2<w; w2++) {
                    putc(c);
                }
                putc(boxChars[5]);
                y++;
            }
        } else {
            // Middle lines
            for (int h2=0; h2<h; h2++) {
                gotoxy(x, y);
                putc(boxChars[5]);

                gotoxy(x+w+1, y);
                putc(boxChars[5]);

                y++;
            }
        }

        // Bottom line
        gotoxy(x, y);
        putc(boxChars[2]);
        for (int i=0; i<w; i++) {
            putc(boxChars[4]);
        }
        putc(boxChars[3]);
        // Leaves the cursor on the first interior cell.
        gotoxy(x1+1, y1+1);
    }

    /**
     * Counts separators first to size the array, so "a\nb\n" yields "a", "b" and "", and an empty
     * input yields one empty string.
     */
    public static String[] split(String in, char split) {
        int len = in.length(), count, i=0;

        count = 1;
        for (i=0; i<len; i++) {
            char c = in.charAt(i);
            if (c==split)
                count++;
        }
        String res[] = new String[count];

        for (i=0; i<count; i++) {
            int idx = in.indexOf(split);
            if (idx < 0) {
                res[i] = in;
                break;
            }
            res[i] = in.substring(0, idx);
            in = in.substring(idx + 1);
        }
        return res;
    }

    public void message(String msg) {
        int x=0, y=0, w=0;

        String msgs[] = split(msg, '\n');

        for (int i=0; i<msgs.length; i++) {
            if (msgs[i].length() > w)
                w = msgs[i].length();
        }

        // Centres the box: with 40 by 20 cells and two lines of at most 10 characters, w becomes
        // 12, x 14 and y 8.
        x = width/2;
        y = height/2 - msgs.length/2;

        w += 2;
        x -= w/2;
        y--;

        // Saves exactly the cells the box will overwrite, for a later loadscr.
        savescr(x, y, w, 2+msgs.length);

        box(x, y, w, 2+msgs.length, (byte) ' ');
        x++;
        y++;

        for (int i=0; i<msgs.length; i++) {
            gotoxy(x, y);
            puts(msgs[i]);
            y++;
        }
    }

    private int savedAdr;
    private int savedCx, savedCy;
    private int savedWidth, savedHeight;

    /**
     * Copies h rows of w cells from (x, y) and records that cursor position; each call replaces
     * the previous save, and adr is put back to the top-left cell afterwards.
     */
    public void savescr(int x, int y, int w, int h) {
        int idx = 0;

        savedWidth = w;
        savedHeight = h;

        gotoxy(x, y);

        savedAdr = adr;
        savedCx = cx;
        savedCy = cy;

        for (int i=0; i<savedHeight; i++) {
            System.arraycopy(colorBuffer, adr, colorSaveBuffer, idx, savedWidth);
            System.arraycopy(screenBuffer, adr, screenSaveBuffer, idx, savedWidth);
            idx += savedWidth;
            adr += width;
        }
        adr = savedAdr;
    }

    public void loadscr() {
        int idx = 0;

        byte oldColor = screenSaveBuffer[0];

        adr = savedAdr;
        cx = savedCx;
        cy = savedCy;

        setcolor(oldColor);

        // Redraws the saved cells through putc, calling setcolor only when the colour byte
        // changes; after each row adr skips to the same column of the next line and the pixel
        // cursor follows.
        for (int i=0; i<savedHeight; i++) {
            for (int j=0; j<savedWidth; j++) {
                if (oldColor != colorSaveBuffer[idx]) {
                    oldColor = colorSaveBuffer[idx];
                    setcolor(oldColor);
                }
                putc(screenSaveBuffer[idx]);
                idx++;
            }
            adr += width - savedWidth;
            cx = savedCx;
            cy = savedCy + (i+1)*fontHeight;
        }
    }

    public int getMaxColumns() {
        return width;
    }

    public int getMaxLines() {
        return height;
    }

    /**
     * Returns the packed colour byte stored for cell (x, y), background in the high nibble.
     */
    public byte getcolor(int x, int y) {
        return colorBuffer[x + y*width];
    }

}
