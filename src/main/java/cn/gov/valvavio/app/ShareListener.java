package cn.gov.valvavio.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.tauth.a_2;

/**
 * Every callback shows the same kind of centered toast with the launcher icon.
 */
class ShareListener implements a_2 {
    Context context;

    public ShareListener(Context context) {
        this.context = context;
    }

    private void showToast(String notice) {
        Toast toast = Toast.makeText(this.context, notice, 3000);

        toast.setGravity(Gravity.CENTER, 0, 0);

        ImageView mImageView = new ImageView(context);

        mImageView.setImageResource(R.drawable.ic_launcher);

        // The toast's default view, where Android gives one, is a LinearLayout. The icon goes in at
        // index 0, so once the layout is horizontal it sits left of the text.
        LinearLayout layout = (LinearLayout) toast.getView();

        if (layout != null) {
            layout.setOrientation(LinearLayout.HORIZONTAL);

            layout.addView(mImageView, 0);
        }

        toast.show();
    }

    @Override
    public void a() {
        showToast("\u5206\u4eab\u53d6\u6d88");
    }

    @Override
    public void b(com.tencent.tauth.c error) {
        // A null error.c gets a fixed fallback message; otherwise error.c is appended after the
        // prefix.
        String str = error.c;

        if (str == null) {
            str = "\u5206\u4eab\u5f02\u5e38:QQ\u672a\u5b89\u88c5";
        } else str = "\u5206\u4eab\u5f02\u5e38:" + error.c;

        showToast(str);
    }

    @Override
    public void c(Object o) {
        showToast("\u5206\u4eab\u6210\u529f");
    }
}
