// Stand-in for Expo's module definition DSL: Name, Events, AsyncFunction and Function with up to
// three typed arguments, and OnDestroy. Functions run at once on the caller's thread.
package expo.modules.kotlin.modules

class ModuleDefinitionData(
  val name: String,
  val events: Set<String>,
  val functions: Map<String, (List<Any?>) -> Any?>,
  val onDestroy: (() -> Unit)?,
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = mutableSetOf<String>()
  @PublishedApi internal val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
  private var onDestroy: (() -> Unit)? = null

  fun Name(name: String) { this.name = name }

  fun Events(vararg names: String) { events.addAll(names) }

  fun AsyncFunction(name: String, body: () -> Any?) { functions[name] = { body() } }

  inline fun <reified P0, R> AsyncFunction(name: String, crossinline body: (P0) -> R) {
    // Arguments are only cast by position, not converted as in Expo, which maps JS values to the
    // parameter types; a short list throws IndexOutOfBoundsException.
    functions[name] = { a -> body(a[0] as P0) }
  }

  inline fun <reified P0, reified P1, R> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) {
    functions[name] = { a -> body(a[0] as P0, a[1] as P1) }
  }

  inline fun <reified P0, reified P1, reified P2, R> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) {
    functions[name] = { a -> body(a[0] as P0, a[1] as P1, a[2] as P2) }
  }

  fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }

  fun OnDestroy(body: () -> Unit) { onDestroy = body }

  internal fun build() = ModuleDefinitionData(name, events, functions, onDestroy)
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
