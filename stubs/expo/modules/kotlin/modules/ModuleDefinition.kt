// Stand-in for the Expo host (expo-modules-core): the ModuleDefinition { Name; Events; OnCreate; OnDestroy; Function }
// builder. Functions take JavaScript-like arguments (numbers arrive as Double) and convert them to the
// parameter types the module declares.
package expo.modules.kotlin.modules

import kotlin.reflect.KClass

class ModuleDefinitionData(
    val name: String,
    val events: List<String>,
    val onCreate: () -> Unit,
    val onDestroy: () -> Unit,
    val functions: Map<String, (List<Any?>) -> Any?>
) {
    /** Calls a function as JavaScript would, by name with its arguments. */
    fun call(function: String, vararg args: Any?): Any? {
        val body = functions[function] ?: throw IllegalArgumentException("$name has no function $function")
        return body(args.toList())
    }
}

class ModuleDefinitionBuilder {
    var name: String = ""
    val events = mutableListOf<String>()
    var onCreate: () -> Unit = {}
    var onDestroy: () -> Unit = {}
    val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

    fun Name(name: String) {
        this.name = name
    }

    fun Events(vararg names: String) {
        events.addAll(names)
    }

    fun OnCreate(body: () -> Unit) {
        onCreate = body
    }

    fun OnDestroy(body: () -> Unit) {
        onDestroy = body
    }

    fun Function(name: String, body: () -> Any?) {
        functions[name] = { args -> expect(name, args, 0); body() }
    }

    inline fun <reified P0> Function(name: String, crossinline body: (P0) -> Any?) {
        functions[name] = { args -> expect(name, args, 1); body(convert(args[0], P0::class)) }
    }

    inline fun <reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> Any?) {
        functions[name] = { args -> expect(name, args, 2); body(convert(args[0], P0::class), convert(args[1], P1::class)) }
    }

    inline fun <reified P0, reified P1, reified P2, reified P3> Function(
        name: String,
        crossinline body: (P0, P1, P2, P3) -> Any?
    ) {
        functions[name] = { args ->
            expect(name, args, 4)
            body(convert(args[0], P0::class), convert(args[1], P1::class), convert(args[2], P2::class), convert(args[3], P3::class))
        }
    }

    fun expect(name: String, args: List<Any?>, count: Int) {
        require(args.size == count) { "$name takes $count arguments, got ${args.size}" }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> convert(value: Any?, type: KClass<*>): T = when {
        // Only Int is converted from a number here, so a Double sent to a Long or Float parameter
        // throws. expo-modules-core converts numbers to those types as well.
        value is Number && type == Int::class -> value.toInt()
        // A null passes for any parameter here, even a non-nullable one, whereas expo-modules-core
        // rejects null for a non-optional parameter.
        value == null || type.isInstance(value) -> value
        else -> throw IllegalArgumentException("cannot pass $value as ${type.simpleName}")
    } as T
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).let { ModuleDefinitionData(it.name, it.events, it.onCreate, it.onDestroy, it.functions) }
