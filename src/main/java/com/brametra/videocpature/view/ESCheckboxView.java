/*
 * Builds a row view by inflating view_checkbox into this FrameLayout, with a title, a hint and a
 * CheckBox. Every constructor calls initViews, so the child views exist before setTitle or setHint
 * can be called. Changes on the inner CheckBox go to a CheckChangeListener built with this view.
 * The listener passed to setCheckChangeListener is stored in a package-visible field.
 */
package com.brametra.videocpature.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brametra.videocpature.R;

public class ESCheckboxView extends FrameLayout {

    private TextView titleView;
    private TextView hintView;
    private CheckBox checkBox;

    /**
     * This is null until setCheckChangeListener is called, and each call replaces the previous
     * listener.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener;
    public void setCheckChangeListener(CompoundButton.OnCheckedChangeListener l) {
        checkChangeListener = l;
    }

    public ESCheckboxView(Context context) {
        super(context);
        initViews(context);
    }

    public ESCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ESCheckboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ESCheckboxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById lookups below search them.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_checkbox, this);
        titleView = (TextView) itemView.findViewById(R.id.title);
        hintView = (TextView) itemView.findViewById(R.id.hint);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
    }


    public void setHint(String hint) {
        // Null or empty input leaves the current text unchanged, so a hint cannot be cleared
        // through this method.
        if(!TextUtils.isEmpty(hint)){
            hintView.setText(hint);
        }
    }

    public void setTitle(String title) {
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

}
