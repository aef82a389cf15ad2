/*
 * Tests PermissionHelper in a Robolectric AppCompat activity. A permission that is already granted
 * is reported without a system dialog. Otherwise the test plays the system's part through
 * answerSystemDialog, which answers the last recorded request and returns the permissions it
 * contained, so each test can check which request was live. Further tests check that a second
 * request waits until the first is answered, and that a special-permission sheet restored by
 * recreation removes itself.
 */
package com.evrario.lib.supportx.permission2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.evrario.lib.supportx.permission2.internal.fragment.MultiSpecialPermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that AppCompat views and dialog fragments
            // find their theme attributes.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * Built when the test instance is created, and JUnit makes a new instance per test, so each
     * test gets a fresh resumed activity.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Answers the system dialog that is up with the given result for every permission in it. */
    private fun answerSystemDialog(result: Int): List<String> {
        val request = shadowOf(activity).lastRequestedPermission
        // As Activity.dispatchRequestPermissionsResult does before it hands the result on.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result }
        )
        idle()
        return request.requestedPermissions.toList()
    }

    @Test
    fun grantedPermissionReportsGranted() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var result: PermissionResult? = null
        PermissionHelper.requestPermissions(activity, "拍照", listOf(SFPermissionType.Camera), { result = it })
        idle()
        assertEquals(PermissionResult.Granted, result)
    }

    @Test
    fun deniedInSystemDialogReportsDenied() {
        var result: PermissionResult? = null
        PermissionHelper.requestPermissions(activity, "拍照", listOf(SFPermissionType.Camera), { result = it })
        idle()
        // Without a grant, the callback stays unset until the system dialog is answered.
        assertEquals(null, result)
        assertEquals(listOf(Manifest.permission.CAMERA), answerSystemDialog(PackageManager.PERMISSION_DENIED))
        assertTrue(result is PermissionResult.Denied)
    }

    @Test
    fun requestMadeWhileAnotherIsPendingRunsAfterIt() {
        var camera: PermissionResult? = null
        var location: PermissionResult? = null
        PermissionHelper.requestPermissions(activity, "拍照", listOf(SFPermissionType.Camera), { camera = it })
        idle()
        // Made while the camera request is still unanswered. The only request recorded is still
        // the camera one, as the next assertion shows.
        PermissionHelper.requestPermissions(activity, "定位", listOf(SFPermissionType.Location), { location = it })
        idle()

        assertEquals(listOf(Manifest.permission.CAMERA), answerSystemDialog(PackageManager.PERMISSION_GRANTED))
        assertEquals(PermissionResult.Granted, camera)
        assertEquals(null, location)

        // Location asks for fine and then coarse location in one request. Denying both gives
        // Denied.
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            answerSystemDialog(PackageManager.PERMISSION_DENIED)
        )
        assertTrue(location is PermissionResult.Denied)
    }

    @Test
    fun aRestoredSpecialPermissionSheetRemovesItself() {
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        // These two types are shown in a MultiSpecialPermissionDialog sheet, which the assertion
        // below finds by its class-name tag.
        PermissionHelper.requestPermissions(controller.get(), "定位", listOf(SFPermissionType.Bluetooth, SFPermissionType.FloatWindow), { })
        idle()
        val tag = MultiSpecialPermissionDialog::class.java.name
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag(tag))
        // recreate() restores the sheet with the new activity, and it must have removed itself
        // once the looper has run.
        val recreated = controller.recreate().get()
        idle()
        assertNull(recreated.supportFragmentManager.findFragmentByTag(tag))
    }
}
