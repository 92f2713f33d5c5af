/*
 * Holds one shared OSS client for uploading log files. getInstance lazily creates the single
 * instance, and init must run once to build ossClient with timeouts, retry limits and a fixed key
 * pair. Only after that can uploadLog start an asynchronous put whose progress and outcome are
 * only written to the log, never returned to the caller.
 */
package cn.gov.valvavio.app.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OssUploader {
    private static OssUploader instance;

    public OSS ossClient;

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    public void init(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        OSSPlainTextAKSKCredentialProvider credentialProvider;
        credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        // The application context is passed so the long-lived client does not hold on to the
        // caller's context, such as an activity.
        ossClient = new OSSClient(context.getApplicationContext(), "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

    }

    /**
     * The stored key is objectKey appended to a fixed folder prefix in a fixed bucket, so "a.log"
     * becomes mxyun/log/applog/a.log; uploadFilePath names the local file that is read.
     */
    public void uploadLog(String uploadFilePath, String objectKey)
    {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("mxyres","mxyun/log/applog/"+objectKey, uploadFilePath);

        // 设置上传进展回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // asyncPutObject returns at once and the callbacks run later; if init was never called,
        // ossClient is still null and this call throws a NullPointerException.
        ossClient.asyncPutObject(put,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Either exception may be null, so each is checked separately; a service error
                // logs its code, request id, host id and raw response.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
            }
        });
    }

}
