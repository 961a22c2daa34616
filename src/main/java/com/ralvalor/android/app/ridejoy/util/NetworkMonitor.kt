/*
 * Holds two user settings, the no-photo-on-mobile flag and the push flag, persisted in
 * AppPreferences, plus the most recently fetched active NetworkInfo. The object's init loads both
 * flags through their setters. So AppPreferences.Prefs must be set before the object is first
 * touched, and each load writes the same value straight back. After register, every connectivity
 * broadcast refreshes the cached NetworkInfo through getNetworkType.
 */
package com.ralvalor.android.app.ridejoy.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.ralvalor.android.app.ridejoy.RjApplication
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences

object NetworkMonitor {

    /// Whether photo download is prohibited when network is mobile

    private var noPhotoWhenMobile = false

    private var pushEnabled = true
        private set

    /**
     * Holds the last value read from ConnectivityManager. It stays unchanged when the service
     * lookup yields nothing.
     */
    private var networkInfo: NetworkInfo? = null

    private var receiver: BroadcastReceiver? = null

    init {
        setNoPhotoWhenMobile(AppPreferences.Prefs!!.getBoolean("noPhotoWhenWann", false))
        setPushEnabled(AppPreferences.Prefs!!.getBoolean("pushOn", true))
    }

    /**
     * The returned type string is dropped; the only effect is refreshing networkInfo.
     */
    private fun handleConnectivityChange(context: Context, intent: Intent) {
        getNetworkType(context)

    }

    private fun fetchNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm != null) {
            networkInfo = cm.activeNetworkInfo
        }
        return networkInfo
    }

    fun register(context: Context) {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                this@NetworkMonitor.handleConnectivityChange(context, intent)
            }
        }
        // Registering on the application context ties the receiver to the app rather than to the
        // caller passed in.
        context.applicationContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun setNoPhotoWhenMobile(value: Boolean) {
        noPhotoWhenMobile = value
        // apply persists asynchronously; the field above already holds the new value.
        val pref = AppPreferences.Prefs!!.edit()
        pref.putBoolean("noPhotoWhenWann", noPhotoWhenMobile)
        pref.apply()
    }

    val isPushEnabled: Boolean
        get() = pushEnabled

    /**
     * Returns "wifi" for a connected Wi-Fi network. For any other connected type, the telephony
     * network type picks "4G", "2G" or "3G"; for example, HSPAP gives "3G". Unlisted types,
     * unknown types and no connection all give "notReachable".
     */
    fun getNetworkType(context: Context): String {
        val info = fetchNetworkInfo(context)
        // isConnectedOrConnecting counts a network that is still connecting, so a Wi-Fi link that
        // is mid-connect already reports "wifi".
        if (info != null && info.isConnectedOrConnecting) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                return "wifi"
            } else {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return when {
                    telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                    telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_CDMA
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_EDGE
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_GPRS
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                    telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_HSPA
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                    telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN -> "notReachable"
                    else -> "notReachable"
                }
            }
        } else {
            return "notReachable"
        }
    }

    fun setPushEnabled(enabled: Boolean) {
        pushEnabled = enabled

        val pref = AppPreferences.Prefs!!.edit()
        pref.putBoolean("pushOn", pushEnabled)
        pref.apply()

        // The setting is persisted before it is forwarded. The application instance must exist, or
        // the !! throws.
        RjApplication.getInstance()!!.setPushEnabled(pushEnabled)
    }

    fun isReachable(context: Context): Boolean {
        return true
    }
}
