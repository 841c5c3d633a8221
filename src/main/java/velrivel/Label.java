package velrivel;

/**
 * A floating points text: the amount it shows and its age in paints. Plain holder with no
 * constructor; numbers start at zero and text at null.
 */
public final class Label {
    int x;
    int y;
    int amount;
    int age;
    String text;
}
