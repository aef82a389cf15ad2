/*
 * Mutable holder for a nullable File that callers can read or replace.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.File

class FileHolder(var file: File? = null)
