/*
 * Receives replies from WeChat through the open SDK. The activity creates the API with its app id
 * and lets handleIntent route the incoming intent to onReq or onResp. onResp shows the outcome of
 * a payment or share as a toast, and the activity then closes itself.
 */
package cn.gov.valvavio.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.gov.valvavio.app.R;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String appId = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // The third argument turns off signature checking; handleIntent is given this activity as
        // the handler, so results arrive in onResp.
        api = WXAPIFactory.createWXAPI(this,appId,false);
        api.handleIntent(getIntent(), this);
        api.registerApp(appId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the running activity receives a new intent, setIntent stores it so getIntent
        // returns it, and the API handles it again so the new reply is dispatched too.
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 接收到微信客户端发送的消息和到微信客户端分享消息后的回调
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        String result = "";
        // A payment code other than cancel and success is shown with errStr and the number.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消支付";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "支付成功";
                    break;
                default:
                    result = "支付失败：" + resp.errStr +";code=" + String.valueOf(resp.errCode);
                    break;
            }
        } else {
            // Any response type other than payment is treated as a share; an unlisted code shows
            // only errStr, so a null errStr is shown as "发送返回:null".
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "分享被拒绝";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消分享";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "分享成功";
                    break;
                default:
                    result = "发送返回:" + resp.errStr ;
                    break;
            }
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        // finish runs after every response, so the activity closes whatever the result.
        finish();
    }

}
