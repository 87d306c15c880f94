/*
 * An object to synchronize on.
 */
package unnamed;

public final class ObjectLock {
}
