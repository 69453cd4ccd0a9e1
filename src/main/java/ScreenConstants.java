/**
 * Holds the screen height, 320 pixels, as a shared constant.
 */
public final class ScreenConstants {
    public static final int screenHeight = 320;
}
