package cn.gov.valvavio.app.menu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.valvavio.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu at the bottom of the screen: the items in a list through MenuItemAdapter, then a cancel entry
 * that dismisses it.
 */
public class BottomMenuFragment extends DialogFragment {

    private List<MenuItem> menuItems = new ArrayList<>();

    public static BottomMenuFragment newInstance() {
        return new BottomMenuFragment();
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ListView list = new ListView(getActivity());
        list.setDivider(new ColorDrawable(Color.LTGRAY));
        list.setDividerHeight(1);
        list.setAdapter(new MenuItemAdapter(getActivity(), this.menuItems));
        layout.addView(list);

        TextView cancel = (TextView) inflater.inflate(R.layout.menu_item, layout, false);
        cancel.setText("取消");
        cancel.setBackgroundResource(R.drawable.bottom_menu_btn_selector);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        params.topMargin = padding;
        layout.addView(cancel, params);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
