// Stand-in for Expo's Module: a native module described by its definition().
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  internal val definitionData: ModuleDefinitionData by lazy { definition() }

  abstract fun definition(): ModuleDefinitionData

  /** Sends [name] to JS; only events declared with `Events` go out. */
  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    if (name in definitionData.events) appContext.emit(name, body)
  }
}
