/**
 * Four-bit colour codes: bits 1, 2 and 4 select blue, green and red, and LIGHT (8) asks Console
 * for full rather than half intensity.
 */
public interface ConsoleColors {
    public static final int BLACK     		= 0;
    public static final int BLUE      		= 1;
    public static final int GREEN     		= 2;
    public static final int CYAN      		= 3;
    public static final int RED       		= 4;
    public static final int VIOLET    		= 5;
    public static final int BROWN     		= 6;
    public static final int GRAY      		= 7;
    public static final int LIGHT     		= 8;
    public static final int YELLOW      	= 14;
    public static final int WHITE     		= 15;
}
