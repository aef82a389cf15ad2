/*
 * Builds a graph with two fragment destinations inside a NavHostFragment and tests the result
 * channel between them. The source navigates with navigateForResult and request code 7, the target
 * sets result code 5 with a bundle, and popping the target delivers (7, 5, "v") to the source's
 * onFragmentResult. The result is kept in the target's arguments as a FragmentResult, and the test
 * parcels those arguments to show it survives. A second test checks that safeNavigate with
 * NavDirections passes the arguments on and that findSource on the target returns the source
 * instance.
 */
package com.evrario.lib.navigation

import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavAction
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.evrario.lib.common.dsl.wrapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationResultTest {

    class SourceFragment : Fragment(), NavResultListener {
        var result: Triple<Int, Int, String?>? = null
        /**
         * Keeps the three values so the test can compare them as one Triple.
         */
        override fun onFragmentResult(reqCode: Int, rltCode: Int, data: Bundle) {
            result = Triple(reqCode, rltCode, data.getString("k"))
        }
    }

    class TargetFragment : Fragment(), NavResultListener {
        override fun onDestroy() {
            // onDestroySupport runs before super.onDestroy; the result test expects the source to
            // receive its result once this fragment is popped.
            onDestroySupport()
            super.onDestroy()
        }
    }

    /** Like Safe Args: a new arguments Bundle on every read. */
    class ToTarget : NavDirections {
        override fun getActionId() = ACTION
        /**
         * Returns a new bundle on every call, so a change made to one read is not seen by the
         * next.
         */
        override fun getArguments() = Bundle().apply { putString("x", "y") }
    }

    private lateinit var host: NavHostFragment

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        // Graph 100 holds destination 1 (SourceFragment, with action ACTION leading to 2) and
        // destination 2 (TargetFragment), and starts at 1.
        val provider = host.navController.navigatorProvider
        val fragments = provider.getNavigator(FragmentNavigator::class.java)
        host.navController.graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java)).apply {
            id = 100
            addDestination(FragmentNavigator.Destination(fragments).apply {
                id = 1; className = SourceFragment::class.java.name; putAction(ACTION, NavAction(2))
            })
            addDestination(FragmentNavigator.Destination(fragments).apply {
                id = 2; className = TargetFragment::class.java.name
            })
            startDestination = 1
        }
        // Idling lets the host create the start destination's fragment, so current() returns a
        // SourceFragment.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The host's child manager marks the showing destination as its primary navigation fragment.
     */
    private fun current() = host.childFragmentManager.primaryNavigationFragment!!

    @Test
    fun resultReachesTheSourceFragmentWhenTheTargetCloses() {
        val source = current() as SourceFragment
        // Request code 7 comes back as the first value of the Triple checked at the end.
        source.navigateForResult(ACTION, 7, null)
        idle()
        val target = current() as TargetFragment
        target.setNavResult(5, Bundle().apply { putString("k", "v") })

        // The stored result survives the arguments being parcelled, as on state save.
        val parcel = Parcel.obtain()
        // Parcels the arguments and reads them back with the test class's loader, so the
        // FragmentResult inside can be unparcelled.
        target.requireArguments().writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Reads the FragmentResult under the key string exactly as written.
        val copy = parcel.readBundle(javaClass.classLoader)!!.getParcelable<FragmentResult>("wo_shi_ce_shi_rlt_data")
        parcel.recycle()
        assertEquals("v", copy!!.data.getString("k"))

        // Popping closes the target; idling lets the pop and the result delivery finish.
        host.navController.popBackStack()
        idle()
        assertEquals(Triple(7, 5, "v"), source.result)
    }

    @Test
    fun navigatingWithDirectionsPassesTheSourceOn() {
        val source = current()
        wrapFragment(source).safeNavigate(ToTarget())
        idle()
        val target = current()
        assertEquals("y", target.requireArguments().getString("x"))
        // findSource on the target returns the very fragment that navigated, not a copy.
        assertSame(source, target.findSource())
    }

    companion object {
        const val ACTION = 10
    }
}
