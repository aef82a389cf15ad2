package com.evrario.network2.anno

import java.lang.reflect.Field

/**
 * Returns true if the field is not annotated with [Optional].
 */
fun Field.isRequired() : Boolean{
    // Fields without Optional are held to the null and empty-string checks in BaseRequest.
    return !isAnnotationPresent(Optional::class.java)
}
