/*
 * Holds an enemy reference together with a direction flag and an age counter.
 */
package velrivel;

public final class Slot {

   boolean leftward;
   Enemy enemy;
   int age;
}
