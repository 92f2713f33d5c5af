package com.mxyun.menubar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.gov.valvavio.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal menu bar: one item per text, each its icon over its text, with a badge in its top
 * right corner. An item is pressed (state 0: press icon and colour) or normal (state 1).
 */
public class MenuM extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<TextView> items = new ArrayList<>();

    private final List<TextView> badges = new ArrayList<>();

    private Drawable[] icons = new Drawable[0];

    private Drawable[] pressIcons = new Drawable[0];

    private OnItemClickListener listener;

    public MenuM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setText(String[] texts) {
        removeAllViews();
        this.items.clear();
        this.badges.clear();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            FrameLayout cell = new FrameLayout(getContext());
            TextView item = new TextView(getContext());
            item.setText(texts[i]);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < MenuM.this.items.size(); j++) {
                        setItemState(j, j == position ? 0 : 1);
                    }
                    if (MenuM.this.listener != null) {
                        MenuM.this.listener.onItemClick(position);
                    }
                }
            });
            cell.addView(item, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(getContext(), R.color.bottom_menu_btn_text_stress_color));
            background.setCornerRadius(dp(8));
            badge.setBackground(background);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            badge.setVisibility(GONE);
            cell.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            this.items.add(item);
            this.badges.add(badge);
            setItemState(i, 1);
        }
    }

    public void setTextSize(int sp) {
        for (TextView item : this.items) {
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setIconDrawable(Drawable[] icons) {
        this.icons = icons;
        refresh();
    }

    public void setIconDrawablePress(Drawable[] pressIcons) {
        this.pressIcons = pressIcons;
        refresh();
    }

    public void setItemState(int index, int state) {
        TextView item = this.items.get(index);
        item.setSelected(state == 0);
        Drawable[] source = state == 0 ? this.pressIcons : this.icons;
        item.setCompoundDrawablesWithIntrinsicBounds(null, index < source.length ? source[index] : null, null, null);
        item.setTextColor(ContextCompat.getColor(getContext(), state == 0
                ? R.color.bottom_menu_btn_text_press_color : R.color.bottom_menu_btn_text_commom_color));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public String getItemText(int index) {
        return this.items.get(index).getText().toString();
    }

    /**
     * Shows count on item index's badge, a count over 99 as 99+.
     */
    public void setBadgeCount(int index, int count) {
        TextView badge = this.badges.get(index);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        showBadge(badge, LayoutParams.WRAP_CONTENT, dp(16));
    }

    public void showBadgeDot(int index) {
        TextView badge = this.badges.get(index);
        badge.setText("");
        showBadge(badge, dp(8), dp(8));
    }

    public void hideBadge(int index) {
        this.badges.get(index).setVisibility(GONE);
    }

    private void showBadge(TextView badge, int width, int height) {
        badge.getLayoutParams().width = width;
        badge.getLayoutParams().height = height;
        badge.requestLayout();
        badge.setVisibility(VISIBLE);
    }

    private void refresh() {
        for (int i = 0; i < this.items.size(); i++) {
            setItemState(i, this.items.get(i).isSelected() ? 0 : 1);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
