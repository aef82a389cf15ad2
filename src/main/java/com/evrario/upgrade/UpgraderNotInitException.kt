/*
 * Exception subclass whose message always states that the upgrader is not initialized.
 */
package com.evrario.upgrade

class UpgraderNotInitException : Exception("Upgrader is not initialization !")
