/*
 * Stand-in for the Expo Modules runtime (see README): the errors a module throws to the host.
 */
package expo.modules.kotlin.exception

class Exceptions {
    class ReactContextLost : IllegalStateException("The React context has been lost")
}
