/*
 * Runtime-visible marker annotation for types and other annotations. Its companion reports whether
 * an annotation array contains this marker. RUNTIME retention is what makes the marker visible to
 * reflection calls such as getAnnotations.
 */
package com.evrario.uatu2.helper;

import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
public @interface Uatu2NetworkUpload {
    public static final Companion COMPANION = Companion.$$INSTANCE;

    static final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Stops at the first Uatu2NetworkUpload instance found. An empty array, or one holding
         * only other annotations, returns false.
         */
        public final boolean isNeedUpload(Annotation[] annotationArr) {
            Intrinsics.checkNotNullParameter(annotationArr, "arr");
            boolean isNeed = false;
            int i = 0;
            int length = annotationArr.length;
            while (true) {
                if (i < length) {
                    if (annotationArr[i] instanceof Uatu2NetworkUpload) {
                        isNeed = true;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            return isNeed;
        }
    }
}
