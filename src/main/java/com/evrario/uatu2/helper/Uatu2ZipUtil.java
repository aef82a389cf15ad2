/*
 * Writes a ZIP archive of a folder's files and reports progress to the listener given at
 * construction. A file is included when its extension matches the NORMAL cache extension,
 * optionally narrowed by name filters. zipFolder stores the expected total from
 * Uatu2FileUtil.getFileSizes in srcLength, then calls zipFiles, which copies each matching file in
 * 4 KiB chunks and raises curLength after every chunk. The listener sees state false per chunk,
 * null once if zipping throws, and true with written equal to total after a clean close. Both
 * counters live on the instance, and curLength is not reset between zipFolder calls.
 */
package com.evrario.uatu2.helper;

import com.evrario.uatu2.cache.file.Uatu2FileCacheExtName;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder while reporting progress as (written bytes, total bytes, state): false while
 * writing, null after a failure, true once the archive is closed without one.
 */
public final class Uatu2ZipUtil {
    /**
     * Called with (written bytes, total bytes, state), invoked directly on the thread that runs
     * zipFolder.
     */
    private final Function3<Long, Long, Boolean, Unit> mListener;
    private long srcLength;
    /**
     * Starts at 1 and only grows, so after the first 4096 bytes the reported count is 4097.
     */
    private long curLength = 1;

    @SuppressWarnings("unchecked")
    public Uatu2ZipUtil(Function3<? super Long, ? super Long, ? super Boolean, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "mListener");
        this.mListener = (Function3<Long, Long, Boolean, Unit>) listener;
    }

    private final void zipFiles(String folderString, String fileString,
                                ZipOutputStream zipOutputSteam, List<String> filterNames) throws IOException {
        ZipEntry zipEntry;
        if (zipOutputSteam == null)
            return;
        // folderString already ends with a separator, so joining it with the name gives the full
        // path.
        File file = new File(Intrinsics.stringPlus(folderString, fileString));
        if (file.isFile()) {
            // The entry name is only the file's bare name, so files are stored without any folder
            // prefix in the archive.
            zipEntry =  new ZipEntry(fileString);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4*1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                    curLength += len;
                    // Reported after every chunk; for example, a 10000-byte file gives three
                    // calls, adding 4096, 4096 and 1808 bytes.
                    mListener.invoke(curLength, srcLength, false);
                }

                zipOutputSteam.closeEntry();
            }
        } else {
            File[] fileList = file.listFiles();
            // listFiles returns null when the path is not a readable directory; this check then
            // throws, and zipFolder turns that into a null-state report.
            Intrinsics.checkNotNullExpressionValue(fileList,"file.listFiles()");

            ArrayList<File> arrayList = new ArrayList<>();

            // Only regular files directly in this folder pass, so subfolders are never descended
            // into. A file needs the NORMAL extension, and when filterNames is non-empty its name
            // must also contain one of them; for example, the filter "crash" keeps "crash_1" with
            // that extension.
            for (File f : fileList) {
                if (f.isFile() && (filterNames.isEmpty() ? Intrinsics.areEqual(FilesKt.getExtension(f), Uatu2FileCacheExtName.NORMAL.getExtName()) :
                        (Intrinsics.areEqual(FilesKt.getExtension(f), Uatu2FileCacheExtName.NORMAL.getExtName()) && nameMatchesAny(f.getName(), filterNames)))) {
                    arrayList.add(f);
                }
            }

            if (arrayList.isEmpty()) {
                // A folder with no matching files still appears in the archive, as an empty
                // directory entry named after it.
                zipEntry = new ZipEntry(Intrinsics.stringPlus(fileString, File.separator));
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                // Each call here targets a regular file, so it takes the isFile branch above.
                zipFiles(folderString + fileString + "/",arrayList.get(i).getName(),zipOutputSteam,filterNames);
            }
        }
    }

    // True if the file name contains any of the filter names
    private static boolean nameMatchesAny(String name, List<String> filterNames) {
        for (String filterName : filterNames) {
            // Case-sensitive substring test, because ignoreCase is false.
            if (StringsKt.contains(name, filterName, false)) {
                return true;
            }
        }
        return false;
    }

    public final void zipFolder(String srcFileString, String zipFileString, List<String> filterNames) {
        Intrinsics.checkNotNullParameter(srcFileString, "srcFileString");
        Intrinsics.checkNotNullParameter(zipFileString, "zipFileString");
        Intrinsics.checkNotNullParameter(filterNames, "filterNames");

        try {
            // Opened outside the inner try, so a failure to create the archive file is rethrown
            // without any listener call.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileString));
            boolean failed = false;
            try {
                // 创建文件
                File file = new File(srcFileString);
                srcLength = Uatu2FileUtil.INSTANCE.getFileSizes(file, filterNames);
                // 压缩文件
                String fileString = file.getName();
                String folderString = Intrinsics.stringPlus(file.getParent(), File.separator);
                zipFiles(folderString,fileString, out, filterNames);

            } catch (Exception e) {
                // A failure while zipping is reported with a null state and is not rethrown; the
                // finally block below still closes the archive.
                failed = true;
                mListener.invoke(curLength, srcLength, null);
            } finally {
                // If finish or close throws, the outer catch rethrows that exception and the
                // completion call below is skipped.
                out.finish();
                out.close();

                // Completion (true, with current equal to total) is reported only when nothing
                // failed.
                if (!failed) mListener.invoke(srcLength, srcLength, true);
            }
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
