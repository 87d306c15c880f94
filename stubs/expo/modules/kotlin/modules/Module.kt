/*
 * Stand-in for the Expo Modules runtime (see README), the host program that loads this module and
 * is served by no registry as a build. Only what the module files call: a module's definition
 * (name, events, functions of the arities it uses, OnNewIntent) and sendEvent. The host
 * calls a function with JavaScript values, which are converted to the function's parameter types
 * as Expo does: numbers to Int or Double, an object to a Record by its @Field names.
 */
package expo.modules.kotlin.modules

import android.content.Intent

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

abstract class Module {
    // Set by the host before it calls the module.
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionData

    fun sendEvent(name: String, body: Map<String, Any?>) = appContext.eventSink(name, body)
}

class ModuleDefinitionData(
    val name: String,
    val events: List<String>,
    val functions: Map<String, ModuleFunction>,
    val onNewIntent: ((Intent) -> Unit)?
)

class ModuleFunction(private val types: List<Class<*>>, private val body: (Array<Any?>) -> Any?) {
    fun call(args: List<Any?>): Any? = body(Array(types.size) { convert(args.getOrNull(it), types[it]) })

    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value is Number && (type == Int::class.javaObjectType || type == Int::class.javaPrimitiveType) -> value.toInt()
        value is Number && (type == Double::class.javaObjectType || type == Double::class.javaPrimitiveType) -> value.toDouble()
        value is Map<*, *> && Record::class.java.isAssignableFrom(type) -> {
            val record = type.getDeclaredConstructor().newInstance()
            for (field in type.declaredFields) {
                if (field.isAnnotationPresent(Field::class.java) && value.containsKey(field.name)) {
                    field.isAccessible = true
                    field.set(record, convert(value[field.name], field.type))
                }
            }
            record
        }
        else -> value
    }
}

class ModuleDefinitionBuilder {
    private var name = ""
    private val events = mutableListOf<String>()
    private val functions = LinkedHashMap<String, ModuleFunction>()
    private var onNewIntent: ((Intent) -> Unit)? = null

    fun Name(name: String) {
        this.name = name
    }

    fun Events(vararg names: String) {
        events += names
    }

    fun OnNewIntent(body: (Intent) -> Unit) {
        onNewIntent = body
    }

    fun add(name: String, types: List<Class<*>>, body: (Array<Any?>) -> Any?) {
        functions[name] = ModuleFunction(types, body)
    }

    fun Function(name: String, body: () -> Any?) = add(name, emptyList()) { body() }

    inline fun <reified P0, R> Function(name: String, crossinline body: (P0) -> R) =
        add(name, listOf(P0::class.java)) { body(it[0] as P0) }

    inline fun <reified P0, reified P1, R> Function(name: String, crossinline body: (P0, P1) -> R) =
        add(name, listOf(P0::class.java, P1::class.java)) { body(it[0] as P0, it[1] as P1) }

    inline fun <reified P0, reified P1, reified P2, R> Function(name: String, crossinline body: (P0, P1, P2) -> R) =
        add(name, listOf(P0::class.java, P1::class.java, P2::class.java)) { body(it[0] as P0, it[1] as P1, it[2] as P2) }

    inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, R> Function(
        name: String, crossinline body: (P0, P1, P2, P3, P4, P5) -> R
    ) = add(name, listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java, P4::class.java, P5::class.java)) {
        body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3, it[4] as P4, it[5] as P5)
    }

    fun build() = ModuleDefinitionData(name, events, functions, onNewIntent)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
