/*
 * Plain holder that caches one linked-account row's child views and is stored as that row's tag.
 */
package com.dorvania.app.settings;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class LinkedAccountHolder {
    public ImageView accountIconImg;

    public TextView titleTxt;

    public TextView callForActionTxt;

    public Button followAllBtn;

    public CheckBox linkChk;
}
