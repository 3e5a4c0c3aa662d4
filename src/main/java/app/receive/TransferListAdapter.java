/*
 * Shows a list of outgoing file transfers in a RecyclerView and lets the user cancel a running
 * one. onBindViewHolder renders each TransferFile by its status code. A running transfer (0) gets
 * a progress bar and a cancel button, and every other status gets a colored label. Tapping the
 * button opens a confirm dialog. On yes, the adapter records the transfer's receive id, posts the
 * cancellation to the receiving device over Volley and sends a status update to the API server on
 * a background thread. The recorded id is applied to the item on its next bind.
 */
package app.receive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.TransferFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adapter.AdapterBase;

import app.format.DialogUtil;
import app.format.HttpUtils;
import app.format.Logger;

/**
 * Every item must be a TransferFile, since binding casts each one. The fields context, items and
 * dateFormat are inherited from AdapterBase.
 */
public class TransferListAdapter extends AdapterBase implements View.OnClickListener {
    /**
     * Created lazily by the first remote status update and reused for later ones.
     */
    RequestQueue requestQueue;

    /**
     * Receive id of the last transfer the user confirmed cancelling. Only one is kept, so a newer
     * cancel replaces it, and onBindViewHolder compares it case-insensitively with each item.
     */
    private String cancelledReceiveId;

    public TransferListAdapter(Context context, List<Object> items) {
        // Twelve-hour clock with an AM/PM marker, formatted in the device's default locale.
        dateFormat = new SimpleDateFormat("hh:mm aa");
        this.context = context;
        this.items = items;
    }

    /**
     * Sends a POST to the receiving device at ip. The id, the key and a fixed status of 8 travel
     * in the query string, while params goes in the form body as one field named param holding its
     * JSON. The reply and any error are only logged.
     */
    private void updateRemoteStatus(final Map<String, String> params, String ip, String receiveId, String key) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, String.format(Locale.US, "http://%s/update-status?id=%s&keycode=%s&status=8", ip, receiveId, key),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug("response :" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Logger.error("error :" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For example, a map with code 200 and key k becomes one param value like
                // {"code":"200","key":"k",...}; the key order follows the HashMap and is not
                // fixed.
                Map<String, String> param = new HashMap<>();
                param.put("param", new Gson().toJson(params));
                return param;
            }
        };
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row's button reports to this adapter, which finds the clicked row's TransferFile
        // later from the button's tag.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_list, parent, false);
        TransferViewHolder holder = new TransferViewHolder(view);
        holder.actionButton.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        TransferViewHolder viewHolder = (TransferViewHolder) holder;
        TransferFile transferFile = (TransferFile) items.get(position);
        viewHolder.deviceName.setText(context.getString(R.string.to) + " " + transferFile.getTransferDevice());

        // A transfer with no time shows the current time instead.
        viewHolder.time.setText(dateFormat.format(transferFile.getTime() == null ? new Date() : transferFile.getTime()));
        viewHolder.actionButton.setTag(transferFile);
        long totalSize = transferFile.getTotalSize();
        String totalTxt = DialogUtil.formatSize(totalSize);
        // Finished and stopped transfers show the total size as both the copied and the total
        // part. The running branch below overwrites this text with the copied amount.
        String stateText = String.format(Locale.US, "%d files, %s/%s", transferFile.getCountFile(),
                totalTxt, totalTxt);
        viewHolder.fileInfo.setText(stateText);
        Logger.debug("onBindViewHolder:" + position + "--" + transferFile.getStatus());

        // A cancel confirmed in onClick takes effect here on the next bind. The status is written
        // into the TransferFile itself, so it stays -2 even after another cancel replaces the
        // remembered id.
        if (cancelledReceiveId != null && cancelledReceiveId.equalsIgnoreCase(transferFile.getReceiveId())) {
            // -2: cancelled by the user
            transferFile.setStatus(-2);
        }
        // 0: transfer still running
        if (transferFile.getStatus() == 0) {
            // Progress is capped at 100, and the size is multiplied before dividing to keep
            // precision. With totalSize 2,000,000 and progress 45 this gives 900,000; progress 130
            // is treated as 100, giving the full 2,000,000.
            long currentCopySize = totalSize * (transferFile.getProcess() > 100 ? (long) 100 : transferFile.getProcess()) / 100;
            stateText = String.format(Locale.US, "%d files, %s/%s", transferFile.getCountFile(),
                    DialogUtil.formatSize(currentCopySize), totalTxt);
            viewHolder.fileInfo.setText(stateText);
            viewHolder.progressBar.setProgress(transferFile.getProcess());
            viewHolder.actionButton.setText(context.getString(R.string.cancel));
            // Clickable is set again here because a recycled holder may last have been bound to a
            // finished item, which turned it off.
            viewHolder.actionButton.setClickable(true);
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            viewHolder.status.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);

        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.actionButton.setText(context.getString(R.string.remove_text));
            // Outside the running state the button shows the remove label but is not clickable, so
            // taps on it do not open the cancel dialog.
            viewHolder.actionButton.setClickable(false);

            viewHolder.status.setVisibility(View.VISIBLE);
            switch (transferFile.getStatus()) {
                case 1:
                    viewHolder.status.setText(R.string.waiting_text);
                    viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.gray_light_text));
                    break;
                case -1:
                    viewHolder.status.setText(R.string.error_text);
                    viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.warn_badge));
                    break;
                case -3:
                    viewHolder.status.setText(R.string.rejected_text);
                    viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.warn_badge));
                    break;
                case -2:
                    viewHolder.status.setText(R.string.cancelled_text);
                    viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.warn_badge));
                    break;
                case 2:
                    viewHolder.status.setText(R.string.done_text);
                    viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.gray_light_text));
                    break;
                // Any status code not listed above is shown as waiting.
                default:
                    viewHolder.status.setText(R.string.waiting_text);
                    viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.gray_light_text));
                    break;
            }
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the row button opens the dialog, while the click tracking at the end runs for every
        // click.
        if (view.getId() == R.id.file_status_button) {

            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(context.getString(R.string.cancel_confirm_text));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(final DialogInterface dialog, int which) {
                            // The tag is the TransferFile set for this row in onBindViewHolder.
                            TransferFile tag = (TransferFile) view.getTag();
                            cancelledReceiveId = tag.getReceiveId();
                            Map<String, String> map = new HashMap<>();
                            map.put("code", "200");
                            map.put("key", tag.getKey());
                            map.put("id", tag.getReceiveId());
                            map.put("taskstatus", "Cancel");
                            // The receiving device is told directly first, then the API server is
                            // told below.
                            updateRemoteStatus(map, tag.getIp(), tag.getReceiveId(), tag.getKey());

                            // The server call runs on a new thread to keep it off the UI thread.
                            // Any exception is printed and dropped, and the dialog does not wait
                            // for the result.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        String url = ServerConfig.getApiUrl() + "key/set-status";
                                        HttpUtils.httpPost(url, "key=" + tag.getKey() + "&status=" + 5);
                                        //Change status send file to webservice
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(final DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            // Button colors are set on show because getButton returns the buttons only once the
            // dialog has been created.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(51, 103, 214));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.rgb(51, 103, 214));
                }
            });
            alertDialog.show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getItemCount() {
        // Counts the items list shared with the caller, so the caller's changes to it show up
        // after the adapter is notified.
        return items.size();
    }

}
