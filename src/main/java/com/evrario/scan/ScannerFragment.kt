/*
 * Hosts a camera scanning screen: it builds the UI from options and callbacks copied out of
 * ScannerDefaults, handles permissions, runs the camera preview and passes decoded or typed text
 * to resultCallback. The camera starts only once a CameraManager2 has been created by startPreview
 * and the surface exists; whichever of the two comes second calls initCamera2. hasSurface,
 * cameraPending and flashOn carry state between the lifecycle methods and the SurfaceHolder
 * callbacks. After a result the callback handles, ScanHandler is asked to resume scanning after a
 * delay. In LimitedMode, the SDScanner kept in the companion object is configured and started
 * alongside the camera.
 */
package com.evrario.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.brivavio.ddscanner.SDScanner
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.scan.event.ScanEvent
import com.evrario.scan.decode.ScanResult
import com.evrario.scan.decode.ImageLoader
import com.evrario.scan.camera.CameraManager2
import com.evrario.scan.symbology.Symbology

import java.io.IOException
import java.util.HashMap

class ScannerFragment : Fragment(), SurfaceHolder.Callback {

    /**
     * Holds the inflated menu item views by type. It is filled by setupMenuItems and read by
     * getMenuViews and by the permission code that enables or disables the flash item.
     */
    private val menuViews = HashMap<MenuTypeEnum, View>()

    private lateinit var scannerOptions: ScannerOptions

    /**
     * Returns true when the result was consumed. Only then does onScanResult schedule a restart of
     * scanning.
     */
    private var resultCallback: ((ScanEvent) -> Boolean)? = null

    private var backCallback: (() -> Unit)? = null

    private var galleryCallback: (() -> Unit)? = null

    /**
     * Created anew by each startPreview. Reading it before the first startPreview throws, because
     * it is lateinit.
     */
    private lateinit var cameraManager: CameraManager2

    /**
     * Replaced by each initCamera2 and set to null by stopPreview. Delayed restarts therefore
     * reach only the current session.
     */
    private var scanHandler: ScanHandler? = null

    private var beepManager: BeepManager? = null

    /**
     * Kept apart from the camera so initCamera2 can apply the torch again each time the camera
     * reopens.
     */
    private var flashOn: Boolean = false

    private var hasSurface: Boolean = false

    /**
     * True from view creation until the first surfaceCreated. While true, onResume and
     * surfaceCreated start the camera even when showMenu is false.
     */
    private var cameraPending: Boolean = false

    fun isFlashOn(): Boolean {
        return flashOn
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasSurface = false
        // Stores the shared instance in the companion field, where stopPreview, initCamera2 and
        // getScannerInstance read it.
        scanner = SDScanner.getInstance(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Marks the first camera start as still to come, so the first onResume and surfaceCreated
        // open the camera whatever showMenu says.
        cameraPending = true
        // Configuration and callbacks are read again from ScannerDefaults each time a view is
        // created, so changes take effect on the next view.
        scannerOptions = ScannerDefaults.options
        resultCallback = ScannerDefaults.resultCallback
        backCallback = ScannerDefaults.backCallback
        galleryCallback = ScannerDefaults.galleryCallback
        return inflater.inflate(ScannerResources.Layout.scanner, null)
    }

    /**
     * Drops the callbacks and the surface listener so that events arriving late do not reach the
     * caller of a view that is gone.
     */
    override fun onDestroyView() {
        cameraPending = false
        resultCallback = null
        backCallback = null
        galleryCallback = null
        val surfaceView = view?.findViewById<SurfaceView>(ScannerResources.Id.surfaceView)
        surfaceView?.holder?.removeCallback(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers for surface events, which drive initCamera2 through surfaceCreated.
        view.findViewById<SurfaceView>(ScannerResources.Id.surfaceView).holder?.addCallback(this)
        // Asks for camera permission if it is missing and shows a short toast. The grant arrives
        // later in onRequestPermissionsResult.
        if (!checkAndRequestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_CODE)) {
            Toast.makeText(requireContext(), "没有相机权限", Toast.LENGTH_SHORT).show()
        }
        // A custom mask view replaces the default mask and skips all the default title, menu and
        // button setup below, so menuViews stays empty on this path.
        scannerOptions.maskView?.let {
            view.findViewById<RelativeLayout>(ScannerResources.Id.maskContainer).visibility = View.GONE

            (it.parent as? ViewGroup)?.removeView(it)
            view.findViewById<RelativeLayout>(ScannerResources.Id.overlayLayout).addView(it)
            it.onBind(this)
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
            return
        }
        // The height comes from hintSize in dp, converted to pixels. The params are assigned back
        // so the layout change is applied.
        view.findViewById<View>(ScannerResources.Id.viewfinderContainer).layoutParams.apply {
            height = DialogBuilderFactory.dpToPx(scannerOptions.hintSize)
            view.findViewById<View>(ScannerResources.Id.viewfinderContainer).layoutParams = this
        }
        view.findViewById<TextView>(ScannerResources.Id.titleView).text = scannerOptions.title

        // Must run before getMenuViews below, which reads the map it fills.
        setupMenuItems()

        view.findViewById<LinearLayout>(ScannerResources.Id.menuContainer).removeAllViews()
        // Only the types listed in menuTypes are shown, in that order.
        getMenuViews(scannerOptions.menuTypes).forEach { menuView ->
            view.findViewById<LinearLayout>(ScannerResources.Id.menuContainer).addView(menuView)
        }
        view.findViewById<ImageView>(ScannerResources.Id.backButton).setOnClickListener {
            // The fragment is popped before the optional back callback runs.
            closeFragment()
            backCallback?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<TextView>(ScannerResources.Id.albumView).text = scannerOptions.albumText
        view.findViewById<TextView>(ScannerResources.Id.albumView).setOnClickListener {
            onGalleryClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<TextView>(ScannerResources.Id.settingsView).setOnClickListener {
            openAppSettings(requireActivity())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun setupMenuItems() {
        // When cameraId is set, its value becomes the top margin of the frame layout, keeping the
        // layout's existing width and height.
        scannerOptions.cameraId?.let {
            val frameLayout = requireView().findViewById<LinearLayout>(ScannerResources.Id.frameLayout)
            val viewHeight = frameLayout.layoutParams.height
            val viewWidth = frameLayout.layoutParams.width
            val relativeLayoutParams = RelativeLayout.LayoutParams(viewWidth, viewHeight)
            relativeLayoutParams.topMargin = it ?: 0
            frameLayout.layoutParams = relativeLayoutParams
        }

        // Both items are always built, but only those listed in menuTypes are later placed on
        // screen.
        val toBeAdd = listOf(MenuTypeEnum.MANUAL_INPUT, MenuTypeEnum.FLASH_LIGHT)

        for (menu in toBeAdd) {
            val menuView = View.inflate(requireActivity(), ScannerResources.Layout.menuItem, null)
            val iconView = menuView.findViewById<ImageView>(ScannerResources.Id.menuIcon)
            val textView = menuView.findViewById<TextView>(ScannerResources.Id.menuText)
            when (menu) {
                MenuTypeEnum.MANUAL_INPUT -> {
                    iconView.setImageResource(ScannerResources.Drawable.manualInput)
                    textView.text = MenuTypeEnum.MANUAL_INPUT.type
                    menuView.setOnClickListener {
                        showManualInputDialog()
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                }
                MenuTypeEnum.FLASH_LIGHT -> {
                    iconView.setImageResource(ScannerResources.Drawable.flash)
                    textView.text = MenuTypeEnum.FLASH_LIGHT.type
                    menuView.setOnClickListener {
                        toggleFlash()
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                }
                else -> Unit
            }

            // Replaces any earlier view for the same type, so calling this again leaves one view
            // per type.
            menuViews[menu] = menuView
        }
    }

    fun onGalleryClick() {
        // invoke returns Unit, which is not null, so the default picker runs only when no
        // galleryCallback is set. If storage permission is missing, it is requested, and the
        // picker opens from onRequestPermissionsResult once it is granted.
        galleryCallback?.invoke() ?: kotlin.run {
            if (checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, IMAGE_PERMISSION_CODE)) {
                pickImage()
            }
        }
    }

    fun showManualInputDialog() {
        DialogBuilderFactory
            .newInputDialog(requireActivity(), scannerOptions.manualInputText)
            .setHint(scannerOptions.flashLightText)
            .addButton(DialogButton("取消", DialogStyle.NeutralStatus, DismissInputDialog))
            .addButton(DialogButton("确定", DialogStyle.PrimaryStatus) { dialog, output ->
                dialog.dismissAllowingStateLoss()
                // Typed input is passed on as a result with no bytes and a size of 0 by 0; a null
                // entry becomes an empty string. The Boolean the callback returns is ignored, so
                // no scan restart is scheduled.
                resultCallback?.invoke(ScanEvent.ScanEventData(output ?: "", null, 0, 0))
            })
            .build()
            .show()
    }

    fun toggleFlash() {
        // Flips the current state, for example from off to on; see setFlashEnabled.
        setFlashEnabled(isFlashOn().not())
    }

    fun getMenuViews(menuTypes: List<MenuTypeEnum>): List<View> {
        // Types with no built view are dropped. For example, [FLASH_LIGHT, MANUAL_INPUT] gives the
        // flash view and then the input view; on the mask view path the list is empty.
        return menuTypes.mapNotNull { menuViews[it] }
    }

    private fun closeFragment() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Returns true only if the permission is already held. Otherwise it starts an asynchronous
     * request whose answer comes back in onRequestPermissionsResult under the given code, and
     * returns false.
     */
    private fun checkAndRequestPermission(permission: String, code: Int): Boolean {
        val permissionList = mutableListOf<String>()
        if (!hasPermission(permission)) {
            permissionList.add(permission)
            val requestParams = permissionList.toTypedArray()
            requestPermissions(requestParams, code)
            return false
        }
        return true
    }

    private fun hasPermission(permission: String): Boolean {
        // Below Android M, permissions are granted at install time, so the answer is always true.
        // For apps targeting M or later the runtime check is used; for older targets
        // PermissionChecker is used, which also takes app-op state into account.
        val targetSdkVersion = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).applicationInfo.targetSdkVersion
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else if (targetSdkVersion >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(requireActivity(), permission) == PermissionChecker.PERMISSION_GRANTED
        } else {
            PermissionChecker.checkSelfPermission(requireActivity(), permission) == PermissionChecker.PERMISSION_GRANTED
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Each request asks for a single permission, so only the first grant result is checked.
        // Empty results, which happen when a request is interrupted, count as a denial.
        when (requestCode) {
            CAMERA_PERMISSION_CODE -> {
                val cameraMenuView = menuViews[MenuTypeEnum.FLASH_LIGHT]
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraMenuView?.isEnabled = true
                    view?.findViewById<LinearLayout>(ScannerResources.Id.cameraHint)?.visibility = View.GONE
                    // When showMenu is false, a fresh grant is what starts the preview; onResume
                    // would not start it after the first run.
                    if (scannerOptions.showMenu.not()) {
                        startPreview()
                    }
                } else {
                    cameraMenuView?.isEnabled = false
                    view?.findViewById<LinearLayout>(ScannerResources.Id.cameraHint)?.visibility = View.VISIBLE
                }
            }
            IMAGE_PERMISSION_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage()
                } else {
                    // A denial of storage permission offers a way to the app settings screen
                    // instead of asking again.
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    private fun showPermissionDeniedDialog() {
        DialogBuilderFactory
            .newDialog(requireActivity())
            .setMessage("相册权限未开启，开启后使用相册相关功能")
            .addButton(DialogFragmentButton("暂不开启", DialogStyle.NeutralStatus, btnClickDelegate = DismissPermissionDialog))
            .addButton(DialogFragmentButton("去开启", DialogStyle.PrimaryStatus) {
                it.dismissAllowingStateLoss()
                openAppSettings(requireActivity())
            })
            .create()
            .show()
    }

    private fun openAppSettings(activity: FragmentActivity) {
        val intent = Intent()
        // NEW_TASK lets the settings screen start as its own task. The package URI points it at
        // this app's details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }

    fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 258)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 258) {
                handleImageResult(data)
            }
        }
    }

    private fun handleImageResult(data: Intent?) {
        data?.data?.let {
            Log.e("onActivityResult", it.toString())
            // The path may be empty when the provider offers no file path; it is passed on
            // unchanged together with the current result callback.
            val imagePath = getImagePath(it)
            Log.e("setImage:Path", imagePath)
            ImageLoader.load(imagePath, resultCallback)
        }
    }

    private fun getImagePath(uri: Uri): String {
        // The "_data" column holds a file path; if the provider lacks it, or the result is empty,
        // "" is returned.
        val filePathColumn = arrayOf("_data")

        // Stays empty unless a first row exists and it has the column.
        var imagePath: String = ""

        val cursor: Cursor? = requireActivity().contentResolver?.query(uri, filePathColumn, null, null, null)

        if (cursor?.moveToFirst() == true) {

            // A missing column is turned into -1 instead of an exception, so the path stays empty.
            val columnIndex: Int = try { cursor.getColumnIndexOrThrow(filePathColumn[0]) } catch (e: IllegalArgumentException) { -1 }

            if (columnIndex >= 0) {
                imagePath = cursor.getString(columnIndex) ?: ""
            }

        }

        // Also reached when the query found no rows.
        cursor?.close()

        return imagePath
    }

    companion object Factory {

        private val TAG: String = ScannerFragment::class.java.simpleName

        private val CAMERA_PERMISSION_CODE = 33

        private val IMAGE_PERMISSION_CODE = 34

        /**
         * Shared by all instances. Each onCreate replaces it, and stopPreview closes it in
         * LimitedMode.
         */
        private var scanner: SDScanner? = null

        fun getScannerInstance() = scanner

        @Throws(IllegalAccessException::class, InstantiationException::class)
        fun <Clazz : ScannerFragment> createFragment(activity: FragmentActivity, clazz: Class<Clazz>, containerId: Int): Clazz {
            // Uses reflection, so the class needs a public no-argument constructor. The
            // transaction is committed asynchronously and may run after state is saved; the
            // returned fragment is not yet attached.
            val fragment = clazz.newInstance()
            activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // After the first start, onResume restarts the camera only when showMenu is true.
        if (scannerOptions.showMenu || cameraPending) {
            startPreview()
        }
        FragmentTrackHelper.trackFragmentResume(this)
    }

    fun startPreview() {
        // On later starts the permission may have changed while the app was away, so the flash
        // item and the hint are refreshed. On the first start, onRequestPermissionsResult handles
        // this instead.
        if (!cameraPending) {
            val cameraMenuView = menuViews[MenuTypeEnum.FLASH_LIGHT]
            if (hasPermission(Manifest.permission.CAMERA)) {
                cameraMenuView?.isEnabled = true
                view?.findViewById<LinearLayout>(ScannerResources.Id.cameraHint)?.visibility = View.GONE
            } else {
                cameraMenuView?.isEnabled = false
                view?.findViewById<LinearLayout>(ScannerResources.Id.cameraHint)?.visibility = View.VISIBLE
            }
        }

        // A new manager is built for every start and replaces the one closed by stopPreview.
        cameraManager = CameraManager2(requireActivity(), scannerOptions)
        view?.findViewById<ViewfinderView>(ScannerResources.Id.viewfinder)?.setCameraManager(cameraManager)
        view?.findViewById<ViewfinderView>(ScannerResources.Id.viewfinder)?.setScannerOptions(scannerOptions)
        beepManager?.updatePlayer()
        // Forces initCamera2 to build a new handler tied to the new manager.
        scanHandler = null

        val surfaceHolder = view?.findViewById<SurfaceView>(ScannerResources.Id.surfaceView)?.holder
        // If the surface already exists the camera opens now. Otherwise surfaceCreated opens it
        // once the surface appears.
        if (hasSurface) {
            initCamera2(surfaceHolder)
        } else {
            surfaceHolder?.addCallback(this)
        }
    }

    override fun onPause() {
        super.onPause()
        stopPreview()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    fun stopPreview() {

        // The handler is cleared before the camera closes, so delayed restart requests sent
        // afterwards are ignored.
        scanHandler?.quit()
        scanHandler = null

        beepManager?.close()

        cameraManager.close()

        view?.findViewById<ViewfinderView>(ScannerResources.Id.viewfinder)?.releaseLaserBitmap()

        // Only LimitedMode uses the shared scanner, mirroring its start in initCamera2.
        if (scannerOptions.sdk is ScannerOptions.ScanSdk.LimitedMode) {

            scanner?.stopScan()
            scanner?.close()
        }
    }

    private fun initCamera2(surfaceHolder: SurfaceHolder?) {

        // Precondition: a holder must exist. A view that is already gone leads to this exception.
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }

        // Covers a surface that appears before startPreview has created a manager.
        if (!::cameraManager.isInitialized) {
            Log.w(TAG, "mCameraManager is not isInitialized")
            return
        }

        // Keeps the camera from opening twice when both startPreview and surfaceCreated reach this
        // point.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?")
            return
        }

        try {
            cameraManager.apply {
                open(surfaceHolder)
                // Applies the stored flash state, so a torch left on stays on after pause and
                // resume.
                setTorch(flashOn)

                if (scanHandler == null) {
                    scanHandler = ScanHandler(
                            this@ScannerFragment,
                            scannerOptions,
                            this,
                    )
                }

                if (scannerOptions.sdk is ScannerOptions.ScanSdk.LimitedMode) {
                    if (isOpen()) {
                        // The scanner is sized to the camera preview; a missing preview size gives
                        // 0 by 0.
                        scanner?.open(previewSize?.x ?: 0, previewSize?.y ?: 0)

                        scanner?.setParams(5, 8)

                        // Enable only the configured symbologies; 306 always stays disabled
                        Symbology.symbologyIds(null)?.forEach {
                            // Each known id is set to 1 if it appears in formats, and to 0
                            // otherwise. A null formats list disables every id.
                            if (scannerOptions.formats?.contains(it) == true && it != 306) {
                                scanner?.setParams(it, 1)
                            } else {
                                scanner?.setParams(it, 0)
                            }
                        }

                        scanner?.startScan()
                    }
                }
            }


        } catch (ioe: IOException) {
            // Failures are only logged. The camera then stays closed and no handler messages
            // produce results.
            Log.w(TAG, ioe)
        } catch (e: RuntimeException) {
            Log.w(TAG, "Unexpected error initializing camera", e)
        }

    }

    fun onScanResult(rawResult: ScanResult, barcode: Bitmap?, scaleFactor: Float) {
        // A missing callback counts as not handled.
        val handled = resultCallback?.invoke(ScanEvent.ScanEventData(rawResult.text, rawResult.bytes, rawResult.width, rawResult.height))
                ?: false
        if (handled) {
            // Scanning resumes after delayMillis only for handled results.
            restartPreviewDelayed(scannerOptions.delayMillis)
        }

        barcode?.let {
            view?.findViewById<ViewfinderView>(ScannerResources.Id.viewfinder)?.setBarcode(it)
        }

        // A nonzero rotation is used as the beep sound resource. The player is created once, on
        // the first result, and reused afterwards.
        if (scannerOptions.rotation != 0) {
            if (beepManager == null) {
                beepManager = BeepManager(requireActivity()).apply {
                    setBeepResId(scannerOptions.rotation)
                }
            }
            beepManager?.playFeedback()
        }
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        // Handles only the first creation after a destroy. cameraPending is cleared here, so later
        // surface creations open the camera only when showMenu is true.
        if (!hasSurface) {
            hasSurface = true
            if (scannerOptions.showMenu || cameraPending) {
                initCamera2(surfaceHolder)
            }
            cameraPending = false
        }
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {

    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        // Makes the next startPreview wait for surfaceCreated instead of opening the camera right
        // away.
        hasSurface = false
    }

    fun resetViewfinder() {
        view?.findViewById<ViewfinderView>(ScannerResources.Id.viewfinder)?.clearBarcode()
    }

    /**
     * The flag is stored before the torch is set, so initCamera2 reapplies it later. This needs a
     * manager from startPreview first. It returns the fragment so calls can be chained.
     */
    fun setFlashEnabled(enabled: Boolean): ScannerFragment {
        flashOn = enabled
        cameraManager.setTorch(flashOn)
        return this
    }

    /**
     * Posts message 0 to the current handler after delayMS milliseconds. It does nothing when no
     * handler exists, for example after stopPreview.
     */
    fun restartPreviewDelayed(delayMS: Long) {
        scanHandler?.also {
            it.sendEmptyMessageDelayed(0, delayMS)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only reports visibility to the analytics tracker; the camera is not affected.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
