/*
 * Object storage access with short-lived STS credentials from the app server. getClient fetches or
 * refreshes the credentials into a static map and builds a new OSSClient on each call;
 * downloadObject, putBytes and uploadFile use it, and each blocks until its transfer ends. A 403
 * from the store triggers a credential refetch so the next call gets fresh keys. File uploads sit
 * in uploadTasks while they run, which is what cancelTask and cancelTasks act on.
 */
package app.format;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.login.net.AccountApi;

import com.cydalin.transmore.config.ServerConfig;

public class OssHelper {
    /**
     * Null until the first getClient; an empty map marks a failed fetch and makes getClient return
     * null.
     */
    private static HashMap<String, String> stsCredentials;
    /**
     * The 'Z' is a quoted literal, so the UTC expiry text is parsed in the device's default zone;
     * getClient shifts the current time to match.
     */
    static SimpleDateFormat expirationFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'");
    static Calendar calendar = Calendar.getInstance();
    /**
     * Keyed by object name; holds only uploads from uploadFile, added before it waits and removed
     * when they end.
     */
    public static Map<String, OSSAsyncTask> uploadTasks = new ConcurrentHashMap<>();
    /**
     * Object prefix of the key transfer whose files are being uploaded, by transfer key, so that
     * the LAN WebServer can stop that transfer's uploads (cancelTasks) when its receiver comes
     * over the LAN instead.
     */
    public static Map<String, String> transferPrefixes = new ConcurrentHashMap<>();

    /**
     * Cancels and forgets one upload by object name; an unknown key does nothing.
     */
    public static void cancelTask(String key) {
        if(uploadTasks.containsKey(key)) {
            OSSAsyncTask task = uploadTasks.get(key);
            if(task != null) {
                task.cancel();
            }
            uploadTasks.remove(key);
        }
    }

    /**
     * Cancels every in-flight upload stored under an object name in the folder prefix.
     */
    public static void cancelTasks(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return;
        }
        // Iterates over a copy of the keys because cancelTask removes entries; the added "/" means
        // prefix "abc" matches "abc/1.jpg" but not "abcd/1.jpg".
        for (String key : new java.util.ArrayList<>(uploadTasks.keySet())) {
            if (key.startsWith(prefix + "/")) {
                cancelTask(key);
            }
        }
    }

    /**
     * Empty string when no client could be built; otherwise the SDK's public object URL for
     * fileKey in the credential bucket.
     */
    public static String getPresignedUrl(Context ctx, String fileKey) {
        OSS client = getClient(ctx);
        if(client != null) {
            return client.presignPublicObjectURL(getBucket(), fileKey);
        }
        return "";
    }

    private static String getBucket() {
        // Bucket comes from the last STS reply; with an empty map this returns null.
        if (stsCredentials != null && stsCredentials.size() >= 0) {
            return stsCredentials.get("Bucket");
        } else {
            return "";
        }
    }

    private static String getEndpoint() {
        if (stsCredentials != null && stsCredentials.size() >= 0) {
            // The object store is the app's one server setting (the STS Endpoint names a host
            // the app does not call).
            return ServerConfig.getOssEndpoint();
        } else {
            return "";
        }
    }

    public static OSS getClient(final Context ctx) {

        // The first call fetches; later calls refetch when the map is empty or the expiry is
        // within 30 seconds, and any parse failure, such as an empty refetch with no Expiration,
        // returns null.
        if (stsCredentials == null) {
            stsCredentials = fetchCredentials(ctx);
        } else {
            try {
                if (stsCredentials.size() == 0) {
                    stsCredentials = fetchCredentials(ctx);
                }
                Date date = expirationFormat.parse(stsCredentials.get("Expiration"));
                long exp = date.getTime();
                // 以当前时间为基准换算到UTC
                calendar.setTimeInMillis(System.currentTimeMillis());
                long timezone = calendar.get(Calendar.ZONE_OFFSET);
                calendar.add(Calendar.MILLISECOND, -(int) timezone);
                Date currentTime = calendar.getTime();
                long current = currentTime.getTime();
                if (exp - 30 * 1000 <= current) {
                    stsCredentials = fetchCredentials(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Reached with an empty map when a first fetch failed; no client is built without keys.
        if (stsCredentials.size() == 0) {
            return null;
        }

        OSSCredentialProvider credentialProvider =
                new OSSStsTokenCredentialProvider(
                        stsCredentials.get("AccessKeyId"), stsCredentials.get("AccessKeySecret"), stsCredentials.get("SecurityToken"));

        // Each call builds its own configuration and client, so these limits hold per client, not
        // across callers.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // When the server is named by its address, the SDK takes the Host header from here.
        conf.setIpWithHeader(java.net.URI.create(getEndpoint()).getAuthority());
        return new OSSClient(ctx, getEndpoint(), credentialProvider, conf);
    }

    /**
     * Posts to "aliyun/sts" with no params; a StatusCode other than "200" gives an empty map, and
     * a JSON error part-way leaves the keys stored before it, in the order below.
     */
    public static HashMap<String, String> fetchCredentials(Context ctx) {
        HashMap<String, String> stsCredential = new HashMap<>();
        try {
            String result = new AccountApi().postWithRetry(null, "aliyun/sts", ServerConfig.getApiUrl());
            JSONObject o = new JSONObject(result);
            String code = o.getString("StatusCode");
            if(TextUtils.isEmpty(code) || !code.equals("200")) {
                return stsCredential;
            }

            stsCredential.put("AccessKeyId", o.getString("AccessKeyId"));
            stsCredential.put("AccessKeySecret", o.getString("AccessKeySecret"));
            stsCredential.put("SecurityToken", o.getString("SecurityToken"));
            stsCredential.put("Expiration", o.getString("Expiration"));
            stsCredential.put("Bucket", o.getString("Bucket"));
            stsCredential.put("Endpoint", o.getString("Endpoint"));
            stsCredential.put("LocalEndpoint", o.getString("LocalEndpoint"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stsCredential;
    }

    public static boolean downloadObject(final Context ctx,
                                              String fileKey, String dest, OSSProgressCallback<GetObjectRequest> callback) {
        // A null client means no usable credentials, reported as false like any other failure.
        OSS client = getClient(ctx);
        if(client == null)
            return false;
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(getBucket(), fileKey);
        get.setProgressListener(callback);

        GetObjectResult getResult;
        try {
            // Synchronous fetch; the body is then streamed from getObjectContent below.
            getResult = client.getObject(get);
        } catch (Exception clientException) {
            if(clientException instanceof ServiceException) {
                ServiceException serviceException = (ServiceException) clientException;
                // 异常处理
                if (serviceException.getStatusCode() == 403) {
                    // A 403 is taken as stale credentials: the next getClient uses the refetched
                    // map, but this call still fails.
                    stsCredentials = fetchCredentials(ctx);
                }
            }
            else {
                clientException.printStackTrace();
            }

            return false;
        }

        // 获取文件输出流
        File destFile = new File(dest);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destFile);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // The object stream is closed before giving up so it is not left open.
            try {
                getResult.getObjectContent().close();
            } catch (IOException ignored) {
            }
            return false;
        }
        InputStream inputStream = getResult.getObjectContent();
        byte[] buffer = new byte[2048];
        int len;
        // Copies in 2048-byte chunks; the finally block closes both streams on success and on
        // failure.
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                // 写入本地文件
                outputStream.write(buffer, 0, len);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } finally {
            // 关闭输入输出流
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads an in-memory array and waits for it; unlike uploadFile it is not registered in
     * uploadTasks, so cancelTasks cannot stop it. Any failure thrown by getResult returns false.
     */
    public static boolean putBytes(Context ctx, String key, byte[] data) {
        try {

            OSS client = getClient(ctx);
            if (client == null) {
                return false;
            }

            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(getBucket(), key, data);

            // 异步上传
            OSSAsyncTask task = client.asyncPutObject(put, null);
            task.waitUntilFinished(); // 可以等待直到任务完成
            PutObjectResult result = (PutObjectResult)task.getResult();

            return result.getStatusCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 上传文件到OSS
     *
     * @param ctx 上下文环境
     * @param objectName 上传到Bucket中的名字
     * @param localPath 本地文件的绝对路径，如/mnt/sdcard/1.txt
     */
    public static boolean uploadFile(final Context ctx, final String objectName,
                                     final String localPath, final OSSProgressCallback<PutObjectRequest> callback){

        // Same client rule as downloadObject: false when credentials are unavailable.
        OSS client = getClient(ctx);
        if(client == null)
            return false;
        // 构造上传请求
        final PutObjectRequest put = new PutObjectRequest(getBucket(), objectName, localPath);
        put.setProgressCallback(callback);
        Logger.log("OSS", "Upload OSS path:" + objectName + " File Path:" + localPath);

        // 异步上传
        OSSAsyncTask task = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            // Both callbacks remove the entry; onFailure also refetches credentials on a 403 for
            // later calls.
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                try {
                    uploadTasks.remove(objectName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                try {
                    if (serviceException != null && serviceException.getStatusCode() == 403) {
                        stsCredentials = fetchCredentials(ctx);
                    }
                    uploadTasks.remove(objectName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        // Registered so cancelTask and cancelTasks can reach it while waitUntilFinished below
        // blocks; a second upload to the same objectName replaces the entry.
        uploadTasks.put(objectName, task);

        task.waitUntilFinished();
        // A callback that ran before the put above left this entry behind.
        uploadTasks.remove(objectName);

        try {
            // getResult throws ClientException or ServiceException for a failed upload; both are
            // printed and end in false.
            PutObjectResult result = (PutObjectResult)task.getResult();

            return result.getStatusCode() == 200;

        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        return false;
    }
}
