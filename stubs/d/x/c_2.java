// Stand-in: the Kotlin standard library's kotlin.io.FilesKt under its shrunk name d.x.c_2 (a = extension).
package d.x;

import java.io.File;

import kotlin.io.FilesKt;

public final class c_2 {
    private c_2() {
    }

    public static String a(File file) {
        return FilesKt.getExtension(file);
    }
}
