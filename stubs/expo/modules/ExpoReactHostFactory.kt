// Stand-in for Expo's ExpoReactHostFactory and the ReactHost it builds. No JS engine runs here:
// the host holds the app's native modules, attached to the application, and calls them by name
// as JS would.
package expo.modules

import android.content.Context
import android.view.View
import com.facebook.react.ReactHost
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

object ExpoReactHostFactory {
  /**
   * Takes the modules themselves, where Expo's factory takes a list of ReactPackage along with
   * further options.
   */
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<Module>): ReactHost =
    ExpoReactHost(context, packageList)

  private class ExpoReactHost(context: Context, private val modules: List<Module>) : ReactHost {
    private val listeners = mutableListOf<(String, String, Map<String, Any?>?) -> Unit>()

    override var mainComponent: String? = null

    init {
      for (module in modules) {
        module.appContext = AppContext(context) { event, body ->
          listeners.forEach { it(module.definitionData.name, event, body) }
        }
      }
    }

    override val moduleNames: List<String> get() = modules.map { it.definitionData.name }

    override fun createSurface(context: Context, moduleName: String): View {
      mainComponent = moduleName
      return View(context)
    }

    override fun callFunction(module: String, function: String, vararg args: Any?): Any? {
      val m = modules.firstOrNull { it.definitionData.name == module }
        ?: throw IllegalArgumentException("No native module $module")
      val f = m.definitionData.functions[function]
        ?: throw IllegalArgumentException("No function $function in $module")
      return f(args.toList())
    }

    override fun addEventListener(listener: (module: String, event: String, body: Map<String, Any?>?) -> Unit) {
      listeners.add(listener)
    }

    override fun destroy() {
      modules.forEach { it.definitionData.onDestroy?.invoke() }
    }
  }
}
