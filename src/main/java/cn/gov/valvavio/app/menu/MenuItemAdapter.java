/*
 * Backs a list view of MenuItem rows. Each row's text view is inflated from a layout, given a
 * background by its place in the list, coloured by the item's style, and wired to the item's own
 * click listener. The list passed to the constructor is kept by reference, so later changes to it
 * are seen by getCount and getView.
 */
package cn.gov.valvavio.app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.gov.valvavio.app.R;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MenuItem> items;

    public MenuItemAdapter(Context context, List<MenuItem> item) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = item;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null instead of an exception; getView makes no such check
        // and relies on receiving a valid position.
        if (position >= this.items.size() || position < 0)
            return null;
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView t;

        // A recycled row is reused as it is, so every property set below must be set again for
        // each position.
        if (convertView == null) {
            view = inflater.inflate(R.layout.menu_item, null);
        } else {
            view = convertView;
        }

        MenuItem item = this.items.get(position);
        t = view.findViewById(R.id.menu_item);
        t.setText(item.getText());
        // Background by position: with 3 items, 0 gets the top shape, 1 the middle and 2 the
        // bottom; a single item gets the fully rounded one.
        if (this.items.size() == 1) { // 只有1个时
            t.setBackgroundResource(R.drawable.bottom_menu_btn_selector); // 全圆角背景
        } else if (position == 0) { // 顶端
            t.setBackgroundResource(R.drawable.bottom_menu_top_btn_selector); // 头部圆角背景
        } else if (0 < position && position < this.items.size() - 1) { // 中间
            t.setBackgroundResource(R.drawable.bottom_menu_mid_btn_selector); // 无圆角背景
        } else { // 底部
            t.setBackgroundResource(R.drawable.bottom_menu_bottom_btn_selector); // 底部圆角背景
        }
        if (item.getStyle() == MenuItem.MenuItemStyle.COMMON) {
            t.setTextColor(ContextCompat.getColor(this.context, R.color.bottom_menu_btn_text_commom_color));
        } else {
            t.setTextColor(ContextCompat.getColor(this.context, R.color.bottom_menu_btn_text_stress_color));
        }

        // 设置点击事件监听器
        MenuItemClickListener itemListener = item.getListener();
        // The listener is cleared when the item has none, otherwise a recycled row would keep
        // firing the previous item's listener.
        if (itemListener != null) {
            t.setOnClickListener(itemListener);
        } else {
            t.setOnClickListener(null);
        }

        return view;
    }
}
