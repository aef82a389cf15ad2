package com.aliyun.emas.apm.crash.ndk;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;

public final class NdkCrashFiles {
  /** Nullable. Crash dump file. */
  public final File dumpFile;

  /**
   * Source that can provide the crash data: a dump file and/or application exit info.
   */
  public final CrashArtifact source;
  /** Nullable. Log file. */
  public final File logFile;
  /** Nullable. Map file. */
  public final File mapFile;
  /** Nullable. Metadata file. */
  public final File metaFile;

  /**
   * The builder has no setter for dumpFile, so this copies whatever was assigned to the public
   * builder field directly, or null.
   */
  public NdkCrashFiles(NdkCrashFilesBuilder builder) {
    this.source = builder.source;
    this.dumpFile = builder.dumpFile;
    this.logFile = builder.logFile;
    this.mapFile = builder.mapFile;
    this.metaFile = builder.metaFile;
  }

  /** Crash artifact: a dump file or application exit info. */
  public static final class CrashArtifact {
    public final File file;
    public final CrashAnalysisReport.ApplicationExitInfo exitInfo;

    /**
     * Either argument may be null; hasCrashData decides whether the artifact is usable.
     */
    public CrashArtifact(File file, CrashAnalysisReport.ApplicationExitInfo exitInfo) {
      this.file = file;
      this.exitInfo = exitInfo;
    }

    /**
     * True if the file exists on disk at call time or exit info is present; a non-null file that
     * was deleted counts as no data.
     */
    public boolean hasCrashData() {
      return ((file != null && file.exists()) || exitInfo != null);
    }
  }

  /** Builder for ndk crash files. */
  public static final class NdkCrashFilesBuilder {
    public CrashArtifact source;
    public File dumpFile;
    public File logFile;
    public File mapFile;
    public File metaFile;

    public NdkCrashFilesBuilder setSource(CrashArtifact source) {
      this.source = source;
      return this;
    }

    public NdkCrashFilesBuilder setLogFile(File logFile) {
      this.logFile = logFile;
      return this;
    }

    public NdkCrashFilesBuilder setMapFile(File mapFile) {
      this.mapFile = mapFile;
      return this;
    }

    public NdkCrashFilesBuilder setMetaFile(File metaFile) {
      this.metaFile = metaFile;
      return this;
    }

    /**
     * No field is required, so an empty builder yields an instance whose fields are all null.
     */
    public NdkCrashFiles build() {
      return new NdkCrashFiles(this);
    }
  }
}
