/*
 * A click listener that only dismisses the dialog it was built with.
 */
package com.cydalin.drfoneapp.ui.activity

import android.app.Dialog
import android.view.View

internal class DismissOnClickListener(private val dialog: Dialog) :View.OnClickListener{
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
