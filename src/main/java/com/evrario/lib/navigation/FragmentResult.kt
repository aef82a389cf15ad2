package com.evrario.lib.navigation

import android.os.Bundle
import java.io.Serializable

/**
 * Result carried back to a source fragment through a Bundle, so it must stay serializable.
 */
data class FragmentResult(val reqCode: Int, val rltCode: Int, val data: Bundle):Serializable
