package app.receive;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the row views that onBindViewHolder fills in for one TransferFile.
 */
class TransferViewHolder extends RecyclerView.ViewHolder {
    TextView deviceName;

    TextView time;
    TextView fileInfo;
    Button actionButton;
    ProgressBar progressBar;
    TextView status;

    protected TransferViewHolder() {
        super(null);
    }

}
