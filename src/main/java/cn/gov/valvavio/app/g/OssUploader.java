package cn.gov.valvavio.app.g;

import android.content.Context;
import android.util.Log;

import b.a.a.a.a.a_2;
import b.a.a.a.a.c;
import b.a.a.a.a.d;
import b.a.a.a.a.g.b_2;
import b.a.a.a.a.h.f.f;
import b.a.a.a.a.k.e;

public class OssUploader {
    private static OssUploader instance;

    public c ossClient;

    /**
     * Created lazily on the first call and reused afterwards. init must run before uploadLog, or
     * uploadLog fails on a null ossClient.
     */
    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    public void init(Context context) {
        a_2 conf = new a_2();
        conf.p(15 * 1000); // 连接超时，15秒
        conf.s(15 * 1000); // socket超时，15秒
        conf.q(5); // 最大并发请求数，5个
        conf.r(2); // 失败后最大重试次数，2次

        f credentialProvider;
        credentialProvider = new f("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        // The application context is passed so the client does not hold on to the caller's
        // Activity.
        ossClient = new d(context.getApplicationContext(), "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

    }

    /**
     * The stored key is "mxyun/log/applog/" joined with objectKey, so "a.log" becomes
     * "mxyun/log/applog/a.log". Returns at once, and the outcome is only logged.
     */
    public void uploadLog(String uploadFilePath, String objectKey)
    {
        // 构造上传请求
        e put = new e("mxyres","mxyun/log/applog/"+objectKey, uploadFilePath);

        // 设置上传进展回调
        put.q(new b_2<e>() {
            @Override
            public void a(e request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        ossClient.a(put,new b.a.a.a.a.g.a_2<e, b.a.a.a.a.k.f>() {
            @Override
            public void a(e request, b.a.a.a.a.b_2 clientExcepion, b.a.a.a.a.f serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Checked independently of the client error, so both can be logged for one
                // request.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.a());
                    Log.e("RequestId", serviceException.d());
                    Log.e("HostId", serviceException.b());
                    Log.e("RawMessage", serviceException.c());
                }
            }
            @Override
            public void b(e request, b.a.a.a.a.k.f result) {
                Log.d("PutObject", "UploadSuccess");
            }
        });
    }

}
