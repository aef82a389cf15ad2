package c.h.b.b.e

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Connection state of the active network, as the base library reads it.
 */
object ConnectionHelper {
    @Suppress("DEPRECATION")
    fun getState(context: Context): NetworkInfo.State? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.state

    fun isConnected(state: NetworkInfo.State?): Boolean = state == NetworkInfo.State.CONNECTED
}
