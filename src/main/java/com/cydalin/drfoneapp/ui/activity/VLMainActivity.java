/*
 * Shows a single centered text label built in code, with no layout resource. The activity does
 * nothing beyond displaying it and the default Back handling.
 */
package com.cydalin.drfoneapp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Screen of another product (VL) that this tree only names: a plain page with the product's name,
 * closed with Back.
 */
public class VLMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("VL");
        setContentView(text);
    }
}
