/*
 * Builds its whole content in code as one centered TextView, with no layout resource or other
 * views. It only displays the label until the user leaves with Back.
 */
package com.cydalin.mobilego;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Welcome screen of another product (MobileGo) that this tree only names: a plain page with the
 * product's name, closed with Back.
 */
public class welcome extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("MobileGo");
        setContentView(text);
    }
}
