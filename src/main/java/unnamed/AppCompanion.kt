package unnamed

import android.content.Context
import com.mivelor.anypaste.AnyPasteApp
import com.mivelor.anypaste.data.AppDatabase

/** Reaches the app's one service graph from any context. */
class AppCompanion {
    companion object {
        @JvmStatic
        fun getContainer(context: Context): AppServices = (context.applicationContext as AnyPasteApp).graph.value as AppServices
    }
}

/** The app's merged lambdas: case 5 builds the service graph of [app]. */
class IndexedLambda(private val kind: Int, private val app: Context) : () -> AppServices {
    override fun invoke() = AppServices(app)
}

/** Builds service [kind] of [services]: 0 settings, 1 database, 2 repository, 3 clipboard capture, 4 device keys. */
class ServiceFactory(private val services: AppServices, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> AppSettingsStore(services.context)
        1 -> AppDatabase.getInstance(services.context)
        2 -> PasteRepository(services.database.value as AppDatabase)
        3 -> ClipboardCapture(services.context, services.getRepository(), services.getSettings())
        else -> KeyManager(services.context)
    }
}
