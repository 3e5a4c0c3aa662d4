/*
 * Shows one transfer record and lets the user delete it. initViews registers with EventBus and
 * builds a TransferPresenter from the "DETAILINFO" intent extra, and onDestroy unregisters. The
 * delete menu item posts a TransferFileStatus event and opens a LoadingDialog. That dialog's OK
 * button reads its checkbox and passes the choice to presenter.deleteTransfer.
 */
package com.cydalin.transmore.ui.history;

import app.format.Logger;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.ui.base.BaseActivity;

import dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransferDetailActivity extends BaseActivity implements TransferPresenter.TransferActionListener, View.OnClickListener {

    private TransferPresenter presenter;
    /**
     * Created on each tap of the delete menu item and read by onClick. It stays null until the
     * menu is first used.
     */
    LoadingDialog dialog;

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_delete, menu);
        return true;
    }


    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {

            TransferFileStatus transferFileStatus = new TransferFileStatus();
            // The activity is still registered at this point, so its own onEventMainThread
            // subscriber also receives this event.
            EventBus.getDefault().post(transferFileStatus);
            dialog = new LoadingDialog(context);
            dialog.show(this);
        }
        // The base handling and the analytics tracking run for every menu item, not only for
        // delete.
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }


    @Override
    public void initViews() {

        EventBus.getDefault().register(this);
        presenter = new TransferPresenter(this, getIntent().getStringExtra("DETAILINFO"));


    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // No dialog has been built yet. The click is still recorded for analytics before
                // returning, because the early return skips the tracking call at the end.
                if (dialog == null || dialog.dialog == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // True means the user also chose to remove the local file, not only the record.
                boolean isDelFile = ((CheckBox) dialog.dialog.findViewById(R.id.checkbox)).isChecked();
                Logger.debug("isDelFile :" + isDelFile);
                presenter.deleteTransfer(isDelFile);

                dialog.dialog.dismiss();

                break;
            case R.id.cancel:
                dialog.dialog.dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe
    public void onEventMainThread(TransferFileStatus event) {


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_detail;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }
}
