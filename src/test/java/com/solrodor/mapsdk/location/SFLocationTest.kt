/*
 * Checks that an SFLocation built from an AMap fix comes back through Parcel marshalling
 * unchanged: coordinates, accuracy, speed, time, formatted time, and (by comparing bytes) its map
 * type. Robolectric supplies working Parcel and Location classes on the JVM.
 */
package com.solrodor.mapsdk.location

import android.os.Parcel
import com.amap.api.location.AMapLocation
import com.solrodor.commonui.CommonUiTestApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonUiTestApp::class)
class SFLocationTest {

    /**
     * writeParcelable puts the class name ahead of the fields, which readParcelable needs to find
     * SFLocation's creator; the same helper also produces the bytes compared at the end.
     */
    private fun marshall(location: SFLocation): ByteArray {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(location, 0)
        return parcel.marshall().also { parcel.recycle() }
    }

    @Test
    fun aLocationSurvivesAParcelRoundTrip() {
        val time = 1_700_000_000_000L
        val amap = AMapLocation("gps").apply {
            latitude = 31.2304
            longitude = 121.4737
            accuracy = 12.5f
            speed = 1.5f
            this.time = time
        }
        val location = SFLocation(SFMapType.AMAP, amap)

        val bytes = marshall(location)
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the read position at the end of the data, so without rewinding,
        // readParcelable would find nothing to read.
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<SFLocation>(SFLocation::class.java.classLoader)!!
        parcel.recycle()

        // A zero delta demands the exact value back, not a close one.
        assertEquals(31.2304, back.latitude, 0.0)
        assertEquals(121.4737, back.longitude, 0.0)
        assertEquals(12.5f, back.accuracy, 0f)
        assertEquals(1.5f, back.speed, 0f)
        assertEquals(time, back.time)
        // The expected text is built with the default locale and time zone, so it matches only if
        // formattedTime uses the same pattern and the same defaults.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time)), back.formattedTime)
        // the map type comes back too: the copy parcels to the same bytes
        assertArrayEquals(marshall(location), marshall(back))
    }
}
