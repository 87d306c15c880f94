/*
 * Stand-in for the Expo Modules runtime (see README): a record is a class whose @Field properties
 * the host fills from a JavaScript object, by name; a property the object lacks keeps its default.
 */
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field
