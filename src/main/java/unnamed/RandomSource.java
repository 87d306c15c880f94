/*
 * The one random generator the module draws from: nudge quotes and random call minutes.
 */
package unnamed;

import java.util.Random;

public final class RandomSource {
   public static final Random shared = new Random();
}
