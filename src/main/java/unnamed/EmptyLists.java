/*
 * Shared empty lists.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Holds one shared empty list of strings, which cannot be modified.
 */
public final class EmptyLists {
   public static final List<String> NO_QUOTES = Collections.emptyList();
}
