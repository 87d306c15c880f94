/*
 * Holds a mutable list of items and reports one shared type token, built once from its own class.
 */
package unnamed;

import java.util.ArrayList;

public final class TypedListState implements TypedState {
   public static final KClassRef TYPE = new KClassRef(ClassReflection.factory.kotlinClass(TypedListState.class));
   public final ArrayList items = new ArrayList<>();

   @Override
   public final KClassRef getType() {
      return TYPE;
   }
}
