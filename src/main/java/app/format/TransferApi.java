/*
 * Wraps the server's transfer status calls through AccountApi.postToApi: getTaskStatus reads
 * "transfer/get-status" and returns the raw reply, while the setters post to "transfer/set-status"
 * and report true only when the JSON reply has "code" equal to "200". getStatus and updateProgress
 * are shorthands that pass an empty file key.
 */
package app.format;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.login.net.AccountApi;
import app.util.AppUtils;

public class TransferApi {

    public static String getTaskStatus(final String id, final String transferType, final String fileKey) {
        // file_keys is sent only for a non-empty fileKey; getStatus passes "" to leave it out.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("transfer_type", transferType);
            put("id", id);
            if(!TextUtils.isEmpty(fileKey)) {
                put("file_keys", fileKey);
            }
        }};

        return new AccountApi().postToApi(params, "transfer/get-status");
    }

    public static boolean updateTaskStatus(final String id, final String transferType,
            final int status, final double pos, final String... fileKeys) {
        HashMap<String, String>  params = new HashMap<String, String>() {
            { put("transfer_type", transferType); put("id", id);
              put("receive_client_name", AppUtils.getDeviceName());
              // Progress is sent only when positive, so a pos of 0 omits the field.
              if(pos > 0) {
                  put("progress", String.valueOf(pos));
              }
            }
        };

        // Per-file statuses are used only when the first key is non-empty; empty keys after it are
        // skipped, so ("a", "", "b") gives two entries, each with the MD5 of its key and the same
        // status.
        if(fileKeys != null && fileKeys.length > 0 && !TextUtils.isEmpty(fileKeys[0])) {
            try {
                JSONArray statusList = new JSONArray();
                for(String key : fileKeys) {
                    if(!TextUtils.isEmpty(key)) {
                        JSONObject statusObj = new JSONObject();
                        statusObj.put("key", AppUtils.md5(key));
                        statusObj.put("status", status);
                        statusList.put(statusObj);
                    }
                }

                // The JSON array goes as hex text through AppUtils.toHex; if building it throws,
                // the plain status field is sent instead.
                params.put("files_status", AppUtils.toHex(statusList.toString()));
            } catch (Exception ex) {
                params.put("status", String.valueOf(status));
            }
        } else {
            params.put("status", String.valueOf(status));
        }
        // Checked after building params, so an empty id returns false without any request.
        if(TextUtils.isEmpty(id)) {
            return false;
        }

        String content = new AccountApi().postToApi(params, "transfer/set-status");
        try {
            JSONObject result = new JSONObject(content);
            // A reply without "code", with another code, or not JSON at all gives false.
            if(result.has("code") && result.getString("code").equals("200"))
                return true;
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }

        return false;
    }

    public static boolean setStatusWithHost(final String id, final String transferType,
                                            final int status, final String host, final String clientName){
        // Same endpoint, but reports the receiving host and client name with one overall status.
        HashMap<String, String> params = new HashMap<String, String>() {
            {   put("status", String.valueOf(status)); put("transfer_type", transferType);
                put("id", id);
                put("receive_client_name", clientName);
                put("host_url", host);
            }
        };

        String content = new AccountApi().postToApi(params, "transfer/set-status");
        try {
            JSONObject result = new JSONObject(content);
            if (result.has("code") && result.getString("code").equals("200"))
                return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean setTransferKeyStatus(final String transferKey, final String id,
                                          final String transferType, final int status) {

        try {
            // Both id and transferKey must be non-empty before anything is posted; any exception
            // also ends in false.
            if (TextUtils.isEmpty(id)) {
                return false;
            }

            if (TextUtils.isEmpty(transferKey)) {
                return false;
            }

            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("id", id);
                    put("transfer_type", transferType);
                    put("transfer_key", transferKey);
                    put("status", String.valueOf(status));
                }
            };

            String content = new AccountApi().postToApi(params, "transfer/set-status");
            JSONObject result = new JSONObject(content);
            if (result.has("code") && result.getString("code").equals("200"))
                return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static String getStatus(String id, final String transferType){
        return getTaskStatus(id, transferType, "");
    }

    public static boolean updateProgress(String id, final String transferType,
                                  final int status, final double pos){
        // The "" file key makes updateTaskStatus take its plain status path, adding progress when
        // pos is positive.
        return updateTaskStatus(id, transferType,status, pos, "");
    }
}
