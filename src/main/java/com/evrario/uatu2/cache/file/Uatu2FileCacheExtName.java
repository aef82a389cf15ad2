/*
 * Maps the cache file states writing, uploading and normal to file extension strings. NORMAL maps
 * to "log" rather than its own name.
 */
package com.evrario.uatu2.cache.file;

public enum Uatu2FileCacheExtName {
    WRITING("writing"),
    UPLOADING("uploading"),
    NORMAL("log");
    
    private final String extName;

    private Uatu2FileCacheExtName(String str) {
        this.extName = str;
    }

    public final String getExtName() {
        return this.extName;
    }
}
