/*
 * Runtime-visible annotation for types that carries a name string, defaulting to empty. Its
 * companion scans an annotation array and returns the first Uatu2PageName's name. RUNTIME
 * retention keeps the value readable through reflection.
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
public @interface Uatu2PageName {
    public static final Companion COMPANION = Companion.$$INSTANCE;

    static final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Returns the name of the first matching annotation, or "" when none is present. A present
         * annotation that uses the default name also yields "", so the two cases cannot be told
         * apart.
         */
        public final String getUatu2PageName(Annotation[] annotationArr) {
            Intrinsics.checkNotNullParameter(annotationArr, "arr");
            String name = "";
            int i = 0;
            int length = annotationArr.length;
            while (true) {
                if (i >= length) {
                    break;
                }
                Annotation item = annotationArr[i];
                if (item instanceof Uatu2PageName) {
                    name = ((Uatu2PageName) item).name();
                    break;
                }
                i++;
            }
            return name;
        }
    }

    String name() default "";
}
