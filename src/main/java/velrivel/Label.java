package velrivel;

/**
 * Plain holder with no constructor; numbers start at zero and text at null.
 */
public final class Label {
    int x;
    int y;
    int width;
    int height;
    String text;
}
