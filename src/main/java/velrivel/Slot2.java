/*
 * Mutable record pairing an Enemy with an active flag and a timer.
 */
package velrivel;

public final class Slot2 {
	Enemy enemy;
	boolean active;
	int timer;
}
