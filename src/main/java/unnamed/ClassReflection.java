/*
 * Kotlin classes of Java classes, from kotlin-stdlib.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class ClassReflection {
   public static final ClassReflection factory = new ClassReflection();

   public final KClass kotlinClass(Class type) {
      return Reflection.getOrCreateKotlinClass(type);
   }
}
