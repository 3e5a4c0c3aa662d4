/*
 * Holds the views of one transfer row. They are looked up once by id when the row is inflated, so
 * TransferListAdapter can rebind them without searching again.
 */
package app.receive;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.transmore.R;

class TransferViewHolder extends RecyclerView.ViewHolder {
    TextView deviceName;

    TextView time;
    TextView fileInfo;
    Button actionButton;
    ProgressBar progressBar;
    TextView status;

    /**
     * Each view is cast to the widget type expected for its id; actionButton is the button whose
     * id TransferListAdapter.onClick checks.
     */
    protected TransferViewHolder(View itemView) {
        super(itemView);
        deviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        time = (TextView) itemView.findViewById(R.id.tv_time);
        fileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
        actionButton = (Button) itemView.findViewById(R.id.file_status_button);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_transfer);
        status = (TextView) itemView.findViewById(R.id.tv_status);
    }

}
