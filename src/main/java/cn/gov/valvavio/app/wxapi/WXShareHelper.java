/*
 * Shares the app, text, music, video, images, web pages and files to a WeChat chat. A single
 * instance keeps a context and an API registered under the app id. Each public share method checks
 * that WeChat is installed and wraps a media object in a WXMediaMessage. It then either sends the
 * message at once or starts a ShareThread that downloads a thumbnail, and for images or files the
 * content, before sending. Every request goes to the session scene with a transaction id made from
 * a type tag and the current time.
 */
package cn.gov.valvavio.app.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Toast;

import cn.gov.valvavio.app.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WXShareHelper  {

    private static WXShareHelper instance;

    /**
     * 全局上下文
     */
    private Context context;

    /**
     * 微信接口
     */
    private IWXAPI api;

    private String appId = "YOUR_WECHAT_APP_ID";

    /**
     * The constructor is private, so instances come only from getInstance; the context kept here
     * is used later for toasts, resources and package lookups.
     */
    private WXShareHelper(Context context) {
        this.context = context;

        api = WXAPIFactory.createWXAPI(context, null);

        //将该app注册到微信
        api.registerApp(appId);
    }

    /**
     * Background worker for shares that need network data: it fills thumbData and, for image or
     * file messages, the content bytes, then sends the request from this thread, because Android
     * refuses network access on the main thread.
     */
    public class ShareThread extends  Thread{

        private WXMediaMessage message;

        private String url;

        private String filePath;

        //消息类型，用于生成事务ID
        private String type;

        /**
         * Used by music, video, web and image shares: fileUrl is the thumbnail source, and
         * filePath stays null.
         */
        public ShareThread(WXMediaMessage message,String type,String fileUrl)
        {
            this.message = message;
            this.type = type;
            this.url = fileUrl;
        }

        /**
         * Used by file shares: imgUrl is the thumbnail source, and filePath is the address the
         * file bytes are downloaded from.
         */
        public ShareThread(WXMediaMessage message,String type,String imgUrl,String filePath)
        {
            this.message = message;
            this.type = type;
            this.url = imgUrl;
            this.filePath = filePath;
        }

        /**
         * 为bitmap添加白色背景
         *
         * @param bitmap
         * @return
         */
        private Bitmap blendBitmapWithWhite(Bitmap bitmap) {
            // Builds a new opaque bitmap of the same size and fills pixels row by row, so index
            // row * w + col matches createBitmap's layout. In a 2 x 2 bitmap, col 1, row 1 lands
            // at index 3. The source bitmap is left untouched.
            if (bitmap == null) {
                return null;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int[] pixels = new int[w * h];
            int pos = 0;

            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int color = bitmap.getPixel(col, row);
                    int newColor = blendPixel(color);
                    pixels[pos++] = newColor;
                }
            }

            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }

        /**
         * 拷贝流
         * @param input
         * @param output
         * @throws IOException
         */
        private void copyStream(InputStream input, OutputStream output) throws IOException {
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream, writing
            // only the count actually read, so a short last chunk adds no stale bytes.
            byte[] bs = new byte[1024];
            int readFlag = -1;

            while ((readFlag = input.read(bs)) != -1) {
                output.write(bs, 0, readFlag);
            }
        }

        /**
         * 对像素进行混合，使透明部分为白色
         *
         * @param color
         * @return
         */
        private int blendPixel(int color) {
            int alpha = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            r = blendChannel(r, alpha);
            g = blendChannel(g, alpha);
            b = blendChannel(b, alpha);

            // Color.rgb yields an opaque colour, so the alpha has already been folded into each
            // channel and is dropped from the output.
            return Color.rgb(r, g, b);
        }

        /**
         * 对通道进行混合
         *
         * @param color
         * @param alpha
         * @return
         */
        private int blendChannel(int color, int alpha) {
            int bkg = 255;
            // Composites the channel over white as color * alpha / 255 + (255 - alpha), with
            // integer division. For color 200 and alpha 128, 25600 / 255 is 100, plus 127 gives
            // 227. Alpha 0 gives 255 (white), and alpha 255 leaves the colour unchanged.
            int ret = color * alpha / 255 + bkg - alpha;

            if (ret <= 255) {
                return ret;
            }
            return 255;
        }

        /**
         * 从一个URL下载图像
         *
         * @param url
         * @return
         */
        public Bitmap downloadBitmap(String url) {

            InputStream in;

            try {
                // A malformed URL is caught by the outer try and an I/O failure by the inner one;
                // both print the stack trace and fall through to return null.
                URL u = new URL(url);
                try {
                    in = new BufferedInputStream(u.openStream(), 1024);
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    BufferedOutputStream out = new BufferedOutputStream(
                            dataStream, 1024);
                    try {
                        copyStream(in, out);
                    } finally {
                        in.close();
                    }
                    // The flush is needed before reading dataStream, because the
                    // BufferedOutputStream may still hold up to 1024 bytes, and without it the end
                    // of the download would be missing.
                    out.flush();

                    byte[] data = dataStream.toByteArray();
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // run treats that the same as a failed download.
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 从一个URL下载内容
         *
         * @param url
         * @return
         * */
        public byte[] downloadBytes(String url) {

            // Same stream handling as downloadBitmap, but returns the raw bytes, held wholly in
            // memory, or null on a bad URL or an I/O failure.
            InputStream in;
            byte[] data;
            try {
                URL u = new URL(url);
                try {
                    in = new BufferedInputStream(u.openStream(), 1024);
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    BufferedOutputStream out = new BufferedOutputStream(
                            dataStream, 1024);
                    try {
                        copyStream(in, out);
                    } finally {
                        in.close();
                    }
                    out.flush();

                    data = dataStream.toByteArray();

                    return data;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void run() {
            // An empty url skips all downloads, so the message is sent with no thumbnail and no
            // downloaded content.
            if(!url.isEmpty()) {
                Bitmap thumb = downloadBitmap(url);

                // For image messages the downloaded bitmap also becomes imageData after blending
                // onto white; it is not recycled here because thumb is scaled again below for the
                // thumbnail.
                if (message.mediaObject.type() == WXMediaMessage.IMediaObject.TYPE_IMAGE && thumb != null) {
                    thumb = blendBitmapWithWhite(thumb);
                    ((WXImageObject) message.mediaObject).imageData = toPngBytes(thumb, false);
                }

                // For file messages the bytes come from filePath, a separate address from the
                // thumbnail url; an empty filePath leaves fileData unset.
                if (message.mediaObject.type() == WXMediaMessage.IMediaObject.TYPE_FILE) {
                    if (!filePath.isEmpty()) {
                        ((WXFileObject) message.mediaObject).fileData = downloadBytes(filePath);
                    }
                }

                // 下载失败时不带缩略图发送
                if (thumb != null) {
                    // The thumbnail is forced to 120 x 120 whatever its aspect ratio, and
                    // toPngBytes recycles the scaled copy after encoding.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);

                    message.thumbData = toPngBytes(thumbBmp, true);
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId(this.type);
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * 获取单件实例
     * @param context
     * @return
     */
    public static WXShareHelper getInstance(Context context) {
        // Lazy single instance: the context from the first call is kept, and context arguments in
        // later calls are ignored.
        if (instance == null) {
            instance = new WXShareHelper(context);
        }
        return instance;
    }

    /**
     * 把一个Bitmap转换成PNG字节数组
     *
     * @param bitmap
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean isRecycled) {
        // Compresses the whole bitmap into an in-memory PNG. When isRecycled is true, the bitmap
        // is recycled right after compressing, so the caller must not draw or encode it again. run
        // relies on this for the scaled thumbnail and passes false for the image it still needs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (isRecycled) {
            bitmap.recycle();
        }

        byte[] result = out.toByteArray();

        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 创建一个用于识别消息的唯一ID
     *
     * @param type
     * @return
     */
    private String createTransactionId(String type) {
        // The id is the type tag followed by the current millisecond count: type "music" at 12345
        // ms gives "music12345", and a null type yields just the number.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    /**
     * 为bitmap添加白色背景
     *
     * @param bitmap
     * @return
     */
    private Bitmap blendBitmapWithWhite(Bitmap bitmap) {
        // Same white compositing as ShareThread's copy; shareApp uses it on the 160 x 160
        // launcher-icon thumbnail.
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pixels = new int[w * h];
        int pos = 0;

        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int color = bitmap.getPixel(col, row);
                int newColor = blendPixel(color);
                pixels[pos++] = newColor;
            }
        }

        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 对像素进行混合，使透明部分为白色
     *
     * @param color
     * @return
     */
    private int blendPixel(int color) {
        int alpha = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        r = blendChannel(r, alpha);
        g = blendChannel(g, alpha);
        b = blendChannel(b, alpha);

        return Color.rgb(r, g, b);
    }

    /**
     * 对通道进行混合
     *
     * @param color
     * @param alpha
     * @return
     */
    private int blendChannel(int color, int alpha) {
        int bkg = 255;
        // Example with full transparency: color 0 and alpha 0 give 0 + 255 - 0 = 255, so a
        // transparent pixel becomes white.
        int ret = color * alpha / 255 + bkg - alpha;

        if (ret <= 255) {
            return ret;
        }
        return 255;
    }


    /**
     * 判断是否已安装微信
     *
     * @return
     */
    private boolean isWeChatInstalled() {
        // getPackageInfo throws when the package is not installed, and any exception is reported
        // as not installed.
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 分享应用
     */
    public void shareApp() {
        try {
            // This share needs no download: link, title, description and thumbnail all come from
            // app resources, and the request is sent on the calling thread.
            if(!isWeChatInstalled())
            {
                Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
                return;
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = context.getResources().getString(R.string.app_url);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            msg.title = context.getResources().getString(R.string.app_name) + " 应用分享";

            msg.description = context.getResources().getString(R.string.app_desc);

            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            // The launcher icon is scaled to 160 x 160 and given a white background before it is
            // set as the thumbnail.
            Bitmap thumbBmp = blendBitmapWithWhite(Bitmap.createScaledBitmap(thumb, 160, 160, true));
            msg.setThumbImage(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("app");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享音乐
     * @param url
     */
    public void shareMusic(String url,String title,String description,String thumbUrl)
    {
        if(!isWeChatInstalled())
        {
            Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }

        // url must not be null; an empty one returns without any message to the user.
        if(url.isEmpty())
        {
            return;
        }

        // 初始化一个 WXMusicObject, 填写url
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;

        // 用 WXMusicObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;

        // thumbUrl is the only download; the music url itself goes to WeChat as a link.
        ShareThread shareTask = new ShareThread(msg,"music",thumbUrl);

        shareTask.start();
    }

    /**
     * 分享视频
     * @param url
     */
    public void shareVideo(String url,String title,String description,String thumbUrl)
    {
        if(!isWeChatInstalled())
        {
            Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }
        if(url.isEmpty())
        {
            return;
        }

        //初始化一个 WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        //用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = title;
        msg.description = description;

        ShareThread shareTask = new ShareThread(msg,"video",thumbUrl);

        shareTask.start();
    }

    /**
     * 分享图片
     * @param path
     */
    public void shareImage(String path,String thumb,String filePath)
    {
        if(!isWeChatInstalled())
        {
            Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }

        if(path.isEmpty())
        {
            return;
        }

        // 初始化 WXImageObject 和 WXMediaMessage 对象
        WXImageObject imgObj = new WXImageObject();
        // path is set as imagePath and also handed to ShareThread as the url to download, and run
        // fills both imageData and thumbData from that bitmap. If it cannot be fetched, neither is
        // set. The thumb and filePath arguments are not used.
        imgObj.imagePath = path;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        ShareThread shareTask = new ShareThread(msg,"img",path);
        shareTask.start();
    }

    /**
     * 分享web页面
     * @param url
     */
    public void shareWebpage(String url,String title,String description,String thumbUrl)
    {
        // No empty check is made on url here; an empty thumbUrl sends the page without a
        // thumbnail.
        try{
            if(!isWeChatInstalled())
            {
                Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
                return;
            }

            // 初始化一个WXWebpageObject对象，填写url
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;

            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象，填写标题、描述
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = page;
            msg.title = title;
            msg.description = description;

            ShareThread shareTask = new ShareThread(msg,"web",thumbUrl);

            shareTask.start();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 分享文件
     * @param url 文件外链地址
     */
    public void shareFile(String url,String title,String description,String thumbUrl)
    {
        if(!isWeChatInstalled())
        {
            Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }

        if(url.isEmpty())
        {
            return;
        }

        WXFileObject file = new WXFileObject();
        file.filePath = url;

        //用 WXFileObject 对象初始化一个 WXMediaMessage 对象，填写标题、描述
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = file;
        msg.title = title;
        msg.description = description;

        // The file url is passed twice: as the message's filePath and as the download address
        // whose bytes ShareThread puts in fileData.
        ShareThread shareTask = new ShareThread(msg,"file",thumbUrl,url);

        shareTask.start();
    }

    /**
     * 分享文本
     * @param content
     */
    public void shareText(String content){
        if(!isWeChatInstalled())
        {
            Toast.makeText(this.context,"请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }

        // Text needs no download, so the request is built and sent on the calling thread, and the
        // text also fills description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //调用api接口发送数据到微信
        api.sendReq(req);
    }
}
