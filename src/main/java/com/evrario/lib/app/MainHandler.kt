/*
 * Handler bound to the Looper of the thread that constructs it.
 */
package com.evrario.lib.app

import android.os.Handler

class MainHandler constructor() : Handler()
