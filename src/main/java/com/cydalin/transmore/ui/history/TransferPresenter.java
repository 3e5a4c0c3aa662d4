/*
 * Takes its tasks either as a list or as one JSON record and keeps its own copy. deleteTransfer
 * walks that copy once: for received tasks it can first remove the local files named in the
 * record's JSON, then it deletes each row by id. isReceived decides which tasks own local files,
 * and receivedFiles digs the absolute paths out of either of two stored JSON shapes. After a
 * delete the presenter holds no tasks.
 */
package com.cydalin.transmore.ui.history;

import android.text.TextUtils;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TaskInfoResponseFileInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.format.Logger;

/**
 * Deletes transfer records of the history screens: the stored tasks (TaskDBInfo) it is given and,
 * when asked, the files those tasks received onto this phone.
 */
public class TransferPresenter {

    /** The screen a presenter works for. */
    public interface TransferActionListener {
    }

    private final TransferActionListener listener;
    /**
     * A private copy, so the caller can change its own list afterwards without changing what gets
     * deleted.
     */
    private final List<TaskDBInfo> tasks = new ArrayList<>();

    public TransferPresenter(TransferActionListener listener, List<TaskDBInfo> tasks) {
        this.listener = listener;
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
    }

    /** One task given as the JSON of a TaskDBInfo (the DETAILINFO extra); null or bad JSON: none. */
    public TransferPresenter(TransferActionListener listener, String taskJson) {
        this.listener = listener;
        if (!TextUtils.isEmpty(taskJson)) {
            try {
                // A JSON without an id gives a task whose id is null, which deleteTransfer then
                // skips.
                TaskDBInfo task = new Gson().fromJson(taskJson, TaskDBInfo.class);
                if (task != null) {
                    tasks.add(task);
                }
            } catch (Exception e) {
                Logger.error("TransferPresenter", "bad task: " + e);
            }
        }
    }

    /**
     * Removes the tasks from the database. With deleteLocalFiles, the files a received task wrote
     * (status 6/7/8 or a link download, file status 3 = downloaded) are deleted first; the files of
     * sent tasks are the user's own originals and are never touched.
     */
    public int deleteTransfer(boolean deleteLocalFiles) {
        int deleted = 0;
        for (TaskDBInfo task : tasks) {
            // Files are deleted before the row, because their paths live only in the row's info
            // JSON.
            if (deleteLocalFiles && isReceived(task)) {
                for (String path : receivedFiles(task)) {
                    File file = new File(path);
                    // isFile skips paths that are already gone or are folders. A failed delete is
                    // only logged, and the row is still removed.
                    if (file.isFile() && !file.delete()) {
                        Logger.warn("TransferPresenter", "could not delete " + path);
                    }
                }
            }
            // A task that was never inserted has no id and is neither deleted nor counted, so
            // three tasks with one null id return 2.
            if (task.getId() != null) {
                MyApplication.getTaskDao().deleteByKey(task.getId());
                deleted++;
            }
        }
        // Clearing makes a second call delete nothing and return 0.
        tasks.clear();
        return deleted;
    }

    static boolean isReceived(TaskDBInfo task) {
        // A sent task, such as status 3 with type 1, gives false and keeps its files. type is
        // checked for null first, because comparing a null Integer with 1005 unboxes it and
        // throws.
        return task.status == 6 || task.status == 7 || task.status == 8
                || (task.type != null && task.type == 1005);
    }

    private static List<String> receivedFiles(TaskDBInfo task) {
        List<String> paths = new ArrayList<>();
        try {
            // A null or non-JSON info makes JSONObject throw, which ends in the catch below with
            // an empty list.
            JSONObject json = new JSONObject(task.info);
            TaskInfoResponseFileInfo[] files;
            if (json.has("upload_files")) {
                // A link download keeps its MyLinkInfo, whose files have the same fields.
                files = new Gson().fromJson(json.getString("upload_files"), TaskInfoResponseFileInfo[].class);
            } else {
                TaskInfoResponse info = new Gson().fromJson(task.info, TaskInfoResponse.class);
                files = info == null || info.data == null ? null : info.data.files;
            }
            for (TaskInfoResponseFileInfo file : files == null ? Arrays.<TaskInfoResponseFileInfo>asList() : Arrays.asList(files)) {
                // Only downloaded entries with an absolute path qualify. For example, status 3
                // with "/sdcard/a.jpg" is kept, while status 3 with a bare file name is not.
                if (file.status == 3 && !TextUtils.isEmpty(file.name) && file.name.startsWith("/")) {
                    paths.add(file.name);
                }
            }
        } catch (Exception e) {
            Logger.error("TransferPresenter", "no file list: " + e);
        }
        return paths;
    }
}
