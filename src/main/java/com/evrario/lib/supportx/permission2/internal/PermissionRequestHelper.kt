/*
 * Runs runtime permission requests for a FragmentActivity. It splits the requested
 * SFPermissionType values into types mapped to manifest permissions and special toggles (GPS,
 * Bluetooth, notifications, overlay). It asks for the manifest permissions through an added
 * PermissionFragment, then checks the toggles and handles any still off with dialogs, settings
 * screens or a direct Bluetooth enable. All request state lives in this singleton's fields, so
 * requestPermissions resets them first, and a request arriving while another's result is pending
 * is queued until report runs. The denied manifest-mapped types and the denied special types are
 * merged into one PermissionResult.
 */
package com.evrario.lib.supportx.permission2.internal

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.PermissionResult
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.lib.supportx.permission2.internal.fragment.MultiSpecialPermissionDialog
import com.evrario.lib.supportx.permission2.internal.fragment.PermissionFragment
import java.lang.ref.WeakReference

internal object PermissionRequestHelper {

    /**
     * Manifest permissions for the current request, without duplicates and in first-seen order;
     * its size is compared with the granted count.
     */
    private val permissionsToRequest = ArrayList<String>()
    /**
     * Only these types are used when getDeniedPermissionTypes maps denied permissions back to
     * types.
     */
    private val normalPermissionTypesToRequest = ArrayList<SFPermissionType>()
    /**
     * Types checked by findDeniedSpecialTypes once the manifest step is over, or at once if there
     * was none.
     */
    private val specialPermissionTypesToRequest = ArrayList<SFPermissionType>()

    /**
     * Set by the PermissionFragment callback and emptied on each new request, so a request with
     * only special types reports no denied normal types.
     */
    private var deniedNormalPermissions = listOf<String>()
    private var grantedNormalPermissions = listOf<String>()
    /**
     * Set false while the PermissionFragment result is pending; checkAndNotify and its callbacks
     * report only when it is true, so special results cannot be reported before normal ones.
     */
    private var enablePermissionResultCallback = true
    /**
     * Set when the user confirms going to settings; the resume task returns early unless it is set
     * and clears it after checking, so one trip to settings yields one report.
     */
    private var waitingAppBackground = false
    /**
     * Cleared when special checks begin and set again just before a result may be reported.
     */
    private var isPermissionHandling = true

    // The activity of the request whose result is still due: the lists above are that request's.
    private var activeRequest: WeakReference<FragmentActivity>? = null
    /**
     * FIFO queue of deferred requests, each capturing its own arguments.
     */
    private val waitingRequests = ArrayList<() -> Unit>()

    //每个权限外显的type：normal类对应的所有权限细分，鉴权要用
    private val permissionTypeMap = hashMapOf(
            Pair(SFPermissionType.Camera, listOf(Manifest.permission.CAMERA)),
            Pair(SFPermissionType.Photo, listOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ),
            Pair(SFPermissionType.ReadWrite, listOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            ),
            Pair(SFPermissionType.PhoneState, listOf(Manifest.permission.READ_PHONE_STATE)),
            Pair(SFPermissionType.Location, listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION))
    )

    /**
     * 鉴权
     * 1. 将传入的permission分为 Normal Permission 和 Special Permission
     * 2. 一次性触发所有 Normal Permission 请求
     * 3. 权限请求回调后，开始鉴权 Special Permission
     */
    fun requestPermissions(
            activity: FragmentActivity,
            message: String,
            permissionTypes: List<SFPermissionType>,
            resultCallback: (result: PermissionResult) -> Unit,
            rationaleCallback: ((List<String>, onPositive: () -> Unit) -> Unit)?
    ) {
        // An empty list only logs and returns: no state changes and resultCallback is not invoked.
        if (permissionTypes.isEmpty()) {
            Log.d("SFPermission2", "你传了个空的进来要干啥")
            return
        }
        // The lists belong to this singleton and are shared across calls, so a request made while
        // another one's result is still due waits and starts once that result has been reported.
        val active = activeRequest?.get()
        // Held weakly, so a collected or destroyed activity no longer blocks and the new request
        // starts at once.
        if (active != null && !active.isDestroyed) {
            waitingRequests.add {
                // If the queued request's activity was destroyed while it waited, it is skipped
                // and the next waiting request runs instead.
                if (activity.isDestroyed) runWaitingRequest()
                else requestPermissions(activity, message, permissionTypes, resultCallback, rationaleCallback)
            }
            return
        }
        activeRequest = WeakReference(activity)
        // Clears activeRequest before anything else so the queued request started by
        // runWaitingRequest sees no active request and runs instead of queueing itself again; then
        // it delivers the result, then dequeues.
        val report: (PermissionResult) -> Unit = { result ->
            activeRequest = null
            resultCallback(result)
            runWaitingRequest()
        }
        // Reset, because the previous request's lists would otherwise leak into this result.
        permissionsToRequest.clear()
        deniedNormalPermissions = listOf()
        grantedNormalPermissions = listOf()
        enablePermissionResultCallback = true
        //这里把每种Permission对应的所有具体Permission都加到pTR里，权限请求后再按type跑回调
        normalPermissionTypesToRequest.clear()
        specialPermissionTypesToRequest.clear()

        // Example: [Camera, Photo] gives permissionsToRequest [CAMERA, READ_EXTERNAL_STORAGE,
        // WRITE_EXTERNAL_STORAGE] with CAMERA added once, and both types land in
        // normalPermissionTypesToRequest; types in neither group are ignored.
        for (permissionType in permissionTypes) {
            when (permissionType) {
                in permissionTypeMap.keys -> {
                    permissionTypeMap[permissionType]?.forEach {
                        if (!permissionsToRequest.contains(it)) {
                            permissionsToRequest.add(it)
                        }
                    }
                    normalPermissionTypesToRequest.add(permissionType)
                }

                SFPermissionType.GPS,
                SFPermissionType.Bluetooth,
                SFPermissionType.Notification,
                SFPermissionType.FloatWindow -> {
                    specialPermissionTypesToRequest.add(permissionType)
                }
                else -> {}
            }
        }
        // Manifest permissions go first and the special checks start from the fragment's callback;
        // with only special types they are checked right away.
        if (permissionsToRequest.isNotEmpty()) {
            enablePermissionResultCallback = false
            //注意，requestNormal是异步的
            requestNormalPermissions(activity, message, rationaleCallback, report)
        } else if (specialPermissionTypesToRequest.isNotEmpty()) {
            isPermissionHandling = false
            checkAndNotify(activity, report)
        }
    }

    /**
     * Starts only the head of the queue; the others keep waiting for that request's report.
     */
    private fun runWaitingRequest() {
        if (waitingRequests.isNotEmpty()) {
            waitingRequests.removeAt(0).invoke()
        }
    }

    /**
     * 1. 触发普通Permission权限请求
     * 2. 静默鉴权剩下的Special Permission，checkAndNotify
     * 3. 在权限回调中开始处理静默授权与展示Dialog繁杂逻辑
     * 4. 全部处理完后，汇总权限申请结果，返回给上层业务代码
     */
    private fun requestNormalPermissions(
            activity: FragmentActivity,
            message: String,
            rationaleCallback: ((List<String>, onPositive: () -> Unit) -> Unit)?,
            resultCallback: (result: PermissionResult) -> Unit
    ) {
        val fragment = PermissionFragment()
        // toMutableList hands the fragment its own copy, so clearing permissionsToRequest for a
        // later request leaves this fragment's list unchanged.
        fragment.permissions = permissionsToRequest.toMutableList()
        fragment.message = message
        // Stores the outcome, then either passes on to the special checks, which fold these
        // results in, or reports directly.
        fragment.resultCallback = { grantedPermissions, deniedPermissions ->
            grantedNormalPermissions = grantedPermissions
            deniedNormalPermissions = deniedPermissions
            enablePermissionResultCallback = true
            if (specialPermissionTypesToRequest.isNotEmpty()) {
                isPermissionHandling = false
                checkAndNotify(activity, resultCallback)
            }else{
                // Example: 3 requested, 3 granted and 0 denied gives Granted; 2 granted and 1
                // denied gives Denied with the types mapped from the denied permission.
                if (grantedNormalPermissions.size == permissionsToRequest.size && deniedNormalPermissions.isEmpty()) {
                    resultCallback(PermissionResult.Granted)
                } else {
                    resultCallback(PermissionResult.Denied(getDeniedPermissionTypes()))
                }
            }
        }
        fragment.rationaleCallback = rationaleCallback
        // The fragment is added over android.R.id.content, and commitAllowingStateLoss lets the
        // commit proceed even after the activity state was saved.
        activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, fragment.javaClass.name)
                .commitAllowingStateLoss()
    }

    /**
     * 鉴权Special Permission
     */
    private fun checkAndNotify(
            activity: FragmentActivity,
            resultCallback: (result: PermissionResult) -> Unit
    ) {
        // Only toggles that are currently off are handled below.
        val deniedSpecialTypes = findDeniedSpecialTypes(activity)
        // Nothing to fix, so the result depends only on the normal step, e.g. a denied
        // READ_EXTERNAL_STORAGE from a Photo request gives Denied([Photo]).
        if (deniedSpecialTypes.isEmpty()) {
            isPermissionHandling = true
            if (enablePermissionResultCallback) {
                val deniedPermissionTypes = getDeniedPermissionTypes()
                if (deniedPermissionTypes.isEmpty()) {
                    resultCallback(PermissionResult.Granted)
                } else {
                    resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                }
            }
            return
        }
        // Two or more toggles that are off share one MultiSpecialPermissionDialog; if one with
        // that tag already exists, this call returns without reporting.
        if (deniedSpecialTypes.size > 1) {
            val existing = activity.supportFragmentManager.findFragmentByTag(MultiSpecialPermissionDialog::class.java.name)
            if (existing != null) {
                return
            }
            val dialog = MultiSpecialPermissionDialog()
            dialog.permissionTypes = deniedSpecialTypes
            dialog.setResultCallback { specialTypes->
                isPermissionHandling = true
                if (enablePermissionResultCallback && isPermissionHandling) {
                    val deniedPermissionTypes = getDeniedPermissionTypes()
                    // The result lists the denied normal types first, then the special types the
                    // dialog reports as still denied.
                    deniedPermissionTypes.addAll(specialTypes)
                    when {
                        deniedPermissionTypes.isEmpty() -> resultCallback(PermissionResult.Granted)
                        else -> resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                    }
                }
            }
            activity.supportFragmentManager.beginTransaction()
                    .add(dialog, dialog.javaClass.name)
                    .commitAllowingStateLoss()
            return
        }
        // Exactly one toggle is off here.
        val specialType = deniedSpecialTypes[0]
        if (specialType == SFPermissionType.Bluetooth) {

            // Bluetooth is switched on through PermissionHelper.enableBluetooth without a settings
            // screen, and its boolean decides whether Bluetooth joins the denied list.
            val isGranted = PermissionHelper.enableBluetooth()
            isPermissionHandling = true
            if (enablePermissionResultCallback) {
                val list = getDeniedPermissionTypes()
                if (!isGranted) {
                    list.add(SFPermissionType.Bluetooth)
                }
                when {
                    list.isEmpty() -> resultCallback(PermissionResult.Granted)
                    else -> resultCallback(PermissionResult.Denied(list))
                }
            }
            return
        }
        // For any other single toggle, cancelling the dialog reports that type as denied, while
        // confirming queues a resume check and then opens settings.
        PermissionDialogHelper.showSettingsDialog(
                activity,
                specialType,
                cancelCallback = {
                    isPermissionHandling = true
                    if (enablePermissionResultCallback && isPermissionHandling) {
                        val deniedPermissionTypes = getDeniedPermissionTypes()
                        deniedPermissionTypes.add(specialType)
                        resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                    }
                },
                confirmCallback = {
                    waitingAppBackground = true
                    awaitResume(activity) {
                        if (!waitingAppBackground) {
                            return@awaitResume
                        }
                        var isGranted = false

                        // Re-reads the toggle with the same tests findDeniedSpecialTypes uses,
                        // since the user may or may not have changed it in settings.
                        when (specialType) {
                            SFPermissionType.GPS -> {
                                val systemService = activity.getSystemService(Context.LOCATION_SERVICE)
                                val locationManager = systemService as LocationManager
                                isGranted = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            }

                            SFPermissionType.Bluetooth -> {
                                isGranted = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
                            }

                            SFPermissionType.Notification -> {
                                val manager = NotificationManagerCompat.from(activity)
                                isGranted = manager.areNotificationsEnabled()
                            }
                            SFPermissionType.FloatWindow->{
                                // Settings.canDrawOverlays exists only from API 23, so older
                                // versions count the overlay as granted.
                                isGranted = if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    true
                                }else {
                                    Settings.canDrawOverlays(activity)
                                }
                            }
                            else -> {}
                        }

                        isPermissionHandling = true
                        if (enablePermissionResultCallback && isPermissionHandling) {

                            val list = getDeniedPermissionTypes()
                            if (!isGranted) {
                                // deniedSpecialTypes[0] is the same type as specialType here.
                                list.add(deniedSpecialTypes[0])
                            }
                            when {
                                list.isEmpty() -> resultCallback(PermissionResult.Granted)
                                else -> resultCallback(PermissionResult.Denied(list))
                            }
                        }
                        // Cleared after the check so later resume tasks return early.
                        waitingAppBackground = false
                    }
                    PermissionDialogHelper.openSettings(activity, specialType)
                }
        )
    }

    /**
     * 获取当前被禁用special权限
     */
    private fun findDeniedSpecialTypes(activity: FragmentActivity): ArrayList<SFPermissionType> {
        // Denied types keep the order of specialPermissionTypesToRequest.
        val deniedSpecialTypes = ArrayList<SFPermissionType>()
        for (specialType in specialPermissionTypesToRequest) {
            when (specialType) {
                SFPermissionType.Notification -> {
                    if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        deniedSpecialTypes.add(specialType)
                    }
                }
                SFPermissionType.GPS -> {
                    val systemService = activity.getSystemService(Context.LOCATION_SERVICE)
                    val locationManager = systemService as LocationManager
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        deniedSpecialTypes.add(specialType)
                    }
                }
                SFPermissionType.Bluetooth -> {
                    // A device without Bluetooth has no adapter and counts as off.
                    if (BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) {
                        deniedSpecialTypes.add(specialType)
                    }
                }
                SFPermissionType.FloatWindow -> {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)){
                        deniedSpecialTypes.add(specialType)
                    }
                }
                else -> {}
            }
        }
        return deniedSpecialTypes
    }

    /**
     * Maps each denied manifest permission to the first requested type whose list contains it (the
     * break stops there), skipping duplicates. Example: request [Photo, ReadWrite] with
     * READ_EXTERNAL_STORAGE denied gives [Photo] only. Returns a new list that callers append
     * special types to.
     */
    private fun getDeniedPermissionTypes(): ArrayList<SFPermissionType> {
        val deniedPermissionTypes = ArrayList<SFPermissionType>()
        for (deniedPermission in deniedNormalPermissions) {
            for (permissionType in normalPermissionTypesToRequest) {
                val isPermissionDenied = permissionTypeMap[permissionType]?.contains(deniedPermission) ?: false
                if (isPermissionDenied) {
                    if (!deniedPermissionTypes.contains(permissionType)) {
                        deniedPermissionTypes.add(permissionType)
                    }
                    break
                }
            }
        }
        return deniedPermissionTypes
    }

    /**
     * Hands the callback as a task to the LifeCycleObserveFragment obtained or created for this
     * activity.
     */
    private fun awaitResume(activity: FragmentActivity, callback: () -> Unit) {
        val observeFragment = com.evrario.lib.supportx.permission2.internal.fragment.LifeCycleObserveFragment.Factory.getOrCreate(activity)
        observeFragment.addTask(callback)
    }
}
