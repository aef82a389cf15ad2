/*
 * Marker interface for response models; it declares no members.
 */
package com.evrario.lib.support.websdk.network

interface IModel
