/*
 * How a view takes part in touch handling, in the order applyInteractionTag reads the ordinals.
 */
package unnamed;

public enum InteractionMode {
   AUTO,
   NONE,
   BOX_NONE,
   BOX_ONLY
}
