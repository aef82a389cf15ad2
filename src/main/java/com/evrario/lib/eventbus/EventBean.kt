/*
 * Marker type that every event given to EventBusHelper.post must implement.
 */
package com.evrario.lib.eventbus

interface EventBean
