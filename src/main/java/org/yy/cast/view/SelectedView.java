/*
 * LinearLayout that inflates view_selected into itself, giving a focusable row with a status image
 * and a title on a focus-selector background. The XML constructor reads the title and an initial
 * selected state from its SelectedView attributes. Afterwards setStatusSelected shows or hides the
 * image, and setTitle replaces the text.
 */
package org.yy.cast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.yy.cast.tv.R;

/**
 * 带选中图标和文字的布局
 */
public class SelectedView extends LinearLayout {
    public ImageView statusIV;
    public TextView titleTV;

    public SelectedView(Context context) {
        super(context);
        // Inflating into this view makes the layout's children direct children of this
        // LinearLayout; the findViewById calls below need this to have happened first.
        LayoutInflater.from(context).inflate(R.layout.view_selected, this);
        setBackgroundResource(R.drawable.selector_focused);
        // Focusable so that key navigation can land on it and the selector background can show its
        // focused state.
        setFocusable(true);
        statusIV = findViewById(R.id.iv_status);
        titleTV = findViewById(R.id.tv_title);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_selected, this);
        setBackgroundResource(R.drawable.selector_focused);
        setFocusable(true);
        statusIV = findViewById(R.id.iv_status);
        titleTV = findViewById(R.id.tv_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectedView);
        String title = a.getString(R.styleable.SelectedView_status_title);
        boolean selected = a.getBoolean(R.styleable.SelectedView_status_selected, false);
        // Recycled only after both values have been copied into locals.
        a.recycle();
        // A missing title attribute gives null, which TextView shows as empty text.
        titleTV.setText(title);
        setStatusSelected(selected);
    }

    public void setStatusSelected(boolean selected) {
        // GONE rather than INVISIBLE, so the image takes no space in the layout while unselected.
        statusIV.setVisibility(selected ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }
}
