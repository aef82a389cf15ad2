/*
 * Wraps the library's server calls for offline exception uploads, the upload check, the upload
 * decision update, log upload and raw file upload behind static methods. Each asynchronous method
 * builds a request parameter object, hands it with a task class to the application's
 * NetworkManager recorder, and, once the task finishes, turns the task's response into a callback
 * result. A request counts as successful only when its response carries errno 0; otherwise the
 * server's errmsg, or an empty string, is logged. Log upload has an asynchronous path through
 * buildLog and a blocking path through executeSync. Uatu2LogUploadType chooses whether the logs
 * come from a file's content or from an in-memory list.
 */
package com.evrario.uatu2.network;

import com.evrario.lib.common.dsl.ContextExtKtKt;
import com.evrario.lib.common.dsl.CuidExtKtKt;
import com.evrario.lib.multithreading.task.Task;
import com.evrario.lib.multithreading.task.TaskParams;
import com.evrario.network.NetworkManager;

import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.helper.Uatu2ExtKt;
import com.evrario.uatu2.model.uelog.Uatu2UELog;
import com.evrario.uatu2.network.model.OfflineUploadCheckModel;
import com.evrario.uatu2.network.model.OfflineUploadCheckResponseModel;
import com.evrario.uatu2.network.model.OfflineUploadResponse;
import com.evrario.uatu2.network.task.BaseSFTaskKt;
import com.evrario.uatu2.network.task.OfflineUploadCheckTask;
import com.evrario.uatu2.network.task.OfflineUploadTask;
import com.evrario.uatu2.network.task.OfflineUploadUpdateTask;
import com.evrario.uatu2.network.task.SealedResponseStatus;
import com.evrario.uatu2.network.task.UploadLogTask;
import com.evrario.uatu2.network.upload.ProgressRequestBody;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 描述: 网络操作
 */
public final class Uatu2NetWorkTask {
    /**
     * Single shared instance; every operation is static, and the private constructor stops other
     * instances being made.
     */
    public static final Uatu2NetWorkTask INSTANCE = new Uatu2NetWorkTask();

    private Uatu2NetWorkTask() {
    }

    /**
     * 离线包上传回调信息
     * @param eId   ExceptionId
     * @param fileUrl   文件地址
     */
    public static void offlineUpload(String eId, String fileUrl,final Function2<? super Boolean, ? super String, Unit> callback) {
        Intrinsics.checkNotNullParameter(eId, "eId");
        Intrinsics.checkNotNullParameter(fileUrl, "fileUrl");
        Intrinsics.checkNotNullParameter(callback, "callback");

        // The upload request is only built inside the latLng callback, so it is sent after
        // coordinates are supplied, and the result reaches the caller through a second, nested
        // callback.
        Uatu2ExtKt.latLng(new Function2<String,String,Unit>() {
            @Override
            public Unit invoke(String lat, String lng) {
                String str_lat = lat;
                String str_lng = lng;
                Intrinsics.checkNotNullParameter(str_lat, "lat");
                Intrinsics.checkNotNullParameter(str_lng, "lng");
                // str_lng is passed ahead of str_lat in this positional constructor call, with eId
                // first and fileUrl near the end; any edit must keep these positions, because the
                // compiler cannot catch swapped string arguments.
                NetworkManager.INSTANCE.getRecorder(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release())
                        .dispatchTask(new OfflineUploadTask.RequestParam(
                                        eId, null, null, null,
                                        null, null,
                                        null, str_lng,
                                        str_lat, null, fileUrl, 638, null),
                                OfflineUploadTask.class,
                                new Function1<OfflineUploadTask, Unit>() {

                                    @Override
                                    public Unit invoke(OfflineUploadTask task) {
                                        Intrinsics.checkNotNullParameter(task, "task");
                                        // b becomes true only when a response exists and its errno
                                        // is non-null and exactly 0; a missing response or a null
                                        // errno is treated as failure.
                                        boolean b = false;
                                        OfflineUploadTask offlineUploadTask = task;
                                        OfflineUploadResponse response = offlineUploadTask.getResponse();
                                        if (response != null) {
                                            Integer errno = response.getErrno();
                                            if (errno != null && errno.intValue() == 0) {
                                                b = true;
                                            }
                                        }
                                        // For example, errno 0 calls back (true, "上报成功"), while
                                        // errno 5 with errmsg "busy" logs "busy" and calls back
                                        // (false, "busy").
                                        if (b) {
                                            callback.invoke(true, "上报成功");
                                        } else {
                                            String errmsg;
                                            OfflineUploadResponse response1 = offlineUploadTask.getResponse();
                                            // When the response or its errmsg is null, the failure
                                            // still reaches the caller, with an empty message.
                                            if (response1 == null || (errmsg = response1.getErrmsg()) == null) {
                                                errmsg = "";
                                            }
                                            Uatu2ExtKt.log(errmsg, true);
                                            callback.invoke(false, errmsg);
                                        }
                                        return Unit.INSTANCE;
                                    }
                                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 检查服务端有无待处理Exception
     */
    public static void offlineUploadCheck(final Function1<? super OfflineUploadCheckModel, Unit> callback) {
        // The check sends the configured project id and the cuid, read through getCuid from the sf
        // of the application, so both Uatu2's config and its application must be set before this
        // call.
        NetworkManager.INSTANCE.getRecorder(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release())
                .dispatchTask(new OfflineUploadCheckTask.RequestParam(
                                Uatu2.INSTANCE.getConfig$lib_android_uatu2_release().getProjectId(),
                                CuidExtKtKt.getCuid(ContextExtKtKt.sf(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release()))),
                                OfflineUploadCheckTask.class,
                                new Function1<OfflineUploadCheckTask, Unit>() {
                                    // The callback parameter is not null-checked on entry, so it
                                    // may be null; the check at 130 skips delivery in that case.
                                    @Override
                                    public Unit invoke(OfflineUploadCheckTask task) {
                                        Intrinsics.checkNotNullParameter(task, "task");
                                        boolean b = false;
                                        OfflineUploadCheckTask offlineUploadCheckTask = task;
                                        OfflineUploadCheckResponseModel response = offlineUploadCheckTask.getResponse();
                                        if (response != null) {
                                            Integer errno = response.getErrno();
                                            if (errno != null && errno.intValue() == 0) {
                                                b = true;
                                            }
                                        }
                                        if (b) {
                                            Function1<? super OfflineUploadCheckModel, Unit> cb = callback;
                                            if (cb != null) {
                                                OfflineUploadCheckResponseModel response1 = offlineUploadCheckTask.getResponse();
                                                // Even on success the delivered model can be null
                                                // when the response has no data, so callers must
                                                // handle a null argument.
                                                cb.invoke(response1 != null ? response1.getData() : null);
                                            }
                                        } else {
                                            String errmsg;
                                            OfflineUploadCheckResponseModel response2 = offlineUploadCheckTask.getResponse();
                                            if (response2 == null || (errmsg = response2.getErrmsg()) == null) {
                                                errmsg = "";
                                            }
                                            // A failed check is only logged; the callback is never
                                            // invoked, so a caller waiting on it gets no signal
                                            // for errors.
                                            Uatu2ExtKt.log(errmsg, true);
                                        }
                                        return Unit.INSTANCE;
                                    }
                                });
    }

    /**
     * 根据EId放弃上传
     * @param eId   ExceptionId
     * @param result    上报结果
     * @param success   回调信息
     */
    public static void offlineUploadUpdate(String eId, String result,final Function2<? super Boolean, ? super String, Unit> success) {
        Intrinsics.checkNotNullParameter(eId, "eId");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(success, "success");

        // Sends eId together with result so the server can record the decision for that exception.
        NetworkManager.INSTANCE.getRecorder(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release())
                .dispatchTask(new OfflineUploadUpdateTask.RequestParam(eId,result),
                        OfflineUploadUpdateTask.class,
                        new Function1<OfflineUploadUpdateTask, Unit>() {
                            @Override
                            public Unit invoke(OfflineUploadUpdateTask task) {
                                Intrinsics.checkNotNullParameter(task, "task");
                                boolean b = false;
                                OfflineUploadUpdateTask offlineUpdateTask = task;
                                OfflineUploadResponse response = offlineUpdateTask.getResponse();
                                if (response != null) {
                                    Integer errno = response.getErrno();
                                    if (errno != null && errno.intValue() == 0) {
                                        b = true;
                                    }
                                }
                                // Uses the same errno == 0 rule as offlineUpload; success reports
                                // the fixed message "已拒绝".
                                if (b) {
                                    success.invoke(true, "已拒绝");
                                } else {
                                    String errmsg;
                                    OfflineUploadResponse response1 = offlineUpdateTask.getResponse();
                                    if (response1 == null || (errmsg = response1.getErrmsg()) == null) {
                                        errmsg = "";
                                    }
                                    // Unlike offlineUpload, the caller is notified before the
                                    // message is logged.
                                    success.invoke(false, errmsg);
                                    Uatu2ExtKt.log(errmsg, true);
                                }
                                return Unit.INSTANCE;
                            }
                        });
    }

    public static void uploadFile(java.io.File file, String url,ProgressRequestBody.ProgressListener progress,Callback callback) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(callback, "callback");

        // A new client is built per call, with read and write timeouts of five minutes each so
        // large archives are not cut off; the connect timeout keeps OkHttp's default.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(5, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(5, TimeUnit.MINUTES);
        OkHttpClient client = clientBuilder.build();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // The archive goes into a single form part named "file", using the file's own name and the
        // application/zip media type; the file's bytes are read when the body is written, not
        // here.
        multipartBuilder.addFormDataPart(
                "file",
                file.getName(),
                RequestBody.create(MediaType.parse("application/zip"), file));

        MultipartBody multipartBody = multipartBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(multipartBody,progress))
                .build();
        // enqueue returns at once; success or failure is reported only through the OkHttp
        // callback, on OkHttp's own thread.
        client.newCall(request).enqueue(callback);
    }

    public static void uploadLog(Uatu2LogUploadType logs, final Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkNotNullParameter(logs, "logs");
        // buildLog turns either log source into one payload string and passes it to this callback.
        Uatu2ExtKt.buildLog(logs,new Function1<String, Unit>() {
            @Override
            public Unit invoke(String str) {
                String str_s = str;
                // A null or empty payload ends the work here: no task is dispatched and the
                // caller's callback is never invoked.
                if (str_s == null || str_s.length() == 0) {
                    return Unit.INSTANCE;
                }
                NetworkManager.INSTANCE.getRecorder(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release())
                        .dispatchTask(new UploadLogTask.RequestParam(str_s),
                                UploadLogTask.class,
                                new Function1<UploadLogTask, Unit>() {
                                    @Override
                                    public Unit invoke(UploadLogTask task) {
                                        Intrinsics.checkNotNullParameter(task, "task");
                                        // extStatus reduces the finished task to a sealed status;
                                        // only Success and Error are acted on, and any other
                                        // status returns without calling back.
                                        SealedResponseStatus status = BaseSFTaskKt.extStatus(task);
                                        Function1<? super Boolean, Unit> cb;
                                        Boolean success;
                                        if (status instanceof SealedResponseStatus.Success) {
                                            cb = callback;
                                            // The callback may be null, so both branches check it
                                            // before delivering the result.
                                            if (cb == null) {
                                                return Unit.INSTANCE;
                                            }
                                            success = true;
                                        } else {
                                            if (!(status instanceof SealedResponseStatus.Error)) {
                                                return Unit.INSTANCE;
                                            }
                                            // On error the message is logged before the caller is
                                            // told false.
                                            Uatu2ExtKt.log(((SealedResponseStatus.Error) status).getMessage(),false);
                                            cb = callback;
                                            if (cb == null) {
                                                return Unit.INSTANCE;
                                            }
                                            success = false;
                                        }
                                        cb.invoke(success);
                                        return Unit.INSTANCE;
                                    }
                                });
                return Unit.INSTANCE;
            }
        });
    }

    

    /**
     * Blocking counterpart of uploadLog, for in-memory logs only. It returns null when there was
     * nothing to send, true when the upload succeeded and false when it failed.
     */
    public static Boolean uploadLogSync(Uatu2LogUploadType.Memory logs) {
        Intrinsics.checkNotNullParameter(logs, "logs");
        // The log list is built into a payload with the fixed arguments "0" and "0"; an empty
        // result means nothing is uploaded.
        String s = Uatu2ExtKt.build(logs, "0", "0");
        String str = s;
        if (str.length() == 0) {
            return null;
        }
        // The task runs on the calling thread, so this call blocks that thread for the whole
        // request.
        Object response = executeSync(new UploadLogTask.RequestParam(str),UploadLogTask.class);
        SealedResponseStatus status = BaseSFTaskKt.extStatus((UploadLogTask) response);
        Boolean valueOf;
        // Example: an Error status logs its message and yields false, while a Success status
        // yields true.
        if (status instanceof SealedResponseStatus.Success) {
            valueOf = true;
        } else if (status instanceof SealedResponseStatus.Error) {
            Uatu2ExtKt.log(((SealedResponseStatus.Error) status).getMessage(),false);
            valueOf = false;
        } else {
            // Any status other than Success or Error throws rather than returning a value.
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return valueOf;
    }

    /**
     * Runs the task on the calling thread and returns it; a task that fails to run keeps a null
     * response, which extStatus reports as a network error.
     */
    private static <P extends TaskParams, R, T extends Task<P, R>> T executeSync(P params, Class<T> clazz) {
        T task;
        try {
            // The task class needs an accessible no-argument constructor; reflection failures are
            // rethrown unchecked as IllegalStateException.
            task = clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Params have to be set before execute, since the task reads them while it runs.
        task.setParams(params);
        try {
            task.execute();
        } catch (Exception e) {
            // Exceptions from execute are logged and swallowed, so the caller still receives the
            // task object and reads the outcome from its status.
            Uatu2ExtKt.log(String.valueOf(e), false);
        }
        return task;
    }

    /**
     * 日志上报类型
     * @property File String
     * @property Memory List<Uatu2UELog>
     */
    public static abstract class Uatu2LogUploadType {
        /**
         * The private constructor limits subclasses to those nested here, so File and Memory are
         * the only upload types.
         */
        private Uatu2LogUploadType() {
        }

        /**
         * The marker argument is ignored; it only gives the nested subclasses a constructor to
         * call, and both pass null.
         */
        public Uatu2LogUploadType(DefaultConstructorMarker h) {
            this();
        }

        public static final class File extends Uatu2LogUploadType {
            /**
             * Log text already in string form, kept non-null by the check in the constructor.
             */
            private final String content;

            public File(String s) {
                super(null);
                Intrinsics.checkNotNullParameter(s,"content");
                content = s;
            }

            public final String getContent() {
                return content;
            }
        }

        public static final class Memory extends Uatu2LogUploadType {
            /**
             * Holds the caller's list itself rather than a copy; the unchecked cast at 335 widens
             * it from List<? extends Uatu2UELog>, so the caller should not change it before the
             * upload finishes.
             */
            private final List<Uatu2UELog> modelList;

            public Memory(List<? extends Uatu2UELog> modelList) {
                super(null);
                Intrinsics.checkNotNullParameter(modelList, "modelList");
                this.modelList = (List<Uatu2UELog>) modelList;
            }

            public final List<Uatu2UELog> getModelList() {
                return modelList;
            }
        }
    }
}
