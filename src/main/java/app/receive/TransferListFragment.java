/*
 * reload reads every task from the database, newest first, and keeps those whose status belongs to
 * this page. It fills two parallel lists: tasks with the database rows, and items with the
 * TransferFile rows the adapter draws from. toTransferFile turns a row's JSON info into device,
 * size and count, trying three stored shapes in turn. deleteSelected hands the page's rows to
 * TransferPresenter, then reloads.
 */
package app.receive;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskDBInfoDao;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TransferFile;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.ui.history.TransferPresenter;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.format.Logger;
import fragment.BaseFragment;

/**
 * One page of the transfer history (TransferHistoryActivity): type 0 lists the sent transfers
 * (task status 3, 4, 5), type 1 the received ones (6, 7, 8), newest first, from the task database.
 * deleteSelected removes the page's records.
 */
public class TransferListFragment extends BaseFragment {
    private static final String KEY_TYPE = "transfer_list_type";

    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Shared with the adapter by reference, so reload must change this list in place and notify
     * rather than replace it.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * This list stays index-aligned with items: the row at position i comes from tasks.get(i).
     */
    private final List<TaskDBInfo> tasks = new ArrayList<>();
    private TransferListAdapter adapter;

    public TransferListFragment() {
    }

    /**
     * The type goes into the arguments so it survives when the framework recreates the fragment
     * through the no-argument constructor.
     */
    public TransferListFragment(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        setArguments(args);
    }

    private int getType() {
        // With no arguments, the type falls back to 0, so the page lists sent transfers.
        return getArguments() == null ? 0 : getArguments().getInt(KEY_TYPE, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transfer_list;
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.transfer_list);
        emptyView = view.findViewById(R.id.transfer_list_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TransferListAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        reload();
    }

    /** Deletes the records of this page; deleteLocalFiles also deletes the files they received. */
    public void deleteSelected(boolean deleteLocalFiles) {
        // The presenter gets a copy, because reload clears tasks right afterwards.
        new TransferPresenter(null, new ArrayList<>(tasks)).deleteTransfer(deleteLocalFiles);
        reload();
    }

    private void reload() {
        tasks.clear();
        items.clear();
        List<TaskDBInfo> all = MyApplication.getTaskDao().queryBuilder()
                .orderDesc(TaskDBInfoDao.Properties.Timestamp).list();
        boolean received = getType() == 1;
        for (TaskDBInfo task : all) {
            boolean isReceive = task.status == 6 || task.status == 7 || task.status == 8;
            boolean isSend = task.status == 3 || task.status == 4 || task.status == 5;
            if (received ? isReceive : isSend) {
                tasks.add(task);
                items.add(toTransferFile(task));
            }
        }
        // These checks let reload run before initViews has built the views; in that case only the
        // lists are refilled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** A row of the adapter: device, time, size, file count and the adapter's status code. */
    static TransferFile toTransferFile(TaskDBInfo task) {
        TransferFile file = new TransferFile();
        file.setTime(new Date(task.timestamp));
        file.setReceiveId(task.id == null ? "" : String.valueOf(task.id));
        // Each status pair maps to one code: 3 or 6 gives 2, 4 or 7 gives -1, and 5 or 8 gives -2.
        // Any other status, which reload never passes, gives 1.
        switch (task.status) {
            case 3:
            case 6:
                file.setStatus(2);
                break;
            case 4:
            case 7:
                file.setStatus(-1);
                break;
            case 5:
            case 8:
                file.setStatus(-2);
                break;
            default:
                file.setStatus(1);
                break;
        }
        try {
            JSONObject json = new JSONObject(task.info);
            // Example: info {"file_list":{"name":"A","total_size":10,"files":[x,y]}} gives device
            // "A", size 10 and 2 files.
            if (json.has("file_list")) {
                JSONObject list = json.getJSONObject("file_list");
                file.setTransferDevice(list.optString("name"));
                file.setTotalSize(list.optLong("total_size"));
                file.setCountFile(list.has("files") ? list.getJSONArray("files").length() : 0);
                return file;
            }
            if (json.has("upload_files")) {
                // A link download (type 1005) keeps the MyLinkInfo it downloaded.
                MyLinkInfo link = new Gson().fromJson(task.info, MyLinkInfo.class);
                file.setTransferDevice(link.getUpload_client_name());
                // A files_size that is not numeric throws here. The catch below then keeps the
                // time, id, status and device already set.
                file.setTotalSize(Long.parseLong(link.getFiles_size()));
                file.setCountFile(link.getUpload_files() == null ? 0 : link.getUpload_files().size());
                return file;
            }
            // Used when neither key is present. A null result or missing data leaves the row with
            // only its time, id and status.
            TaskInfoResponse info = new Gson().fromJson(task.info, TaskInfoResponse.class);
            if (info != null && info.data != null) {
                file.setTransferDevice(info.data.upload_client_name);
                file.setTotalSize(info.data.total_size);
                file.setCountFile(info.data.files == null ? 0 : info.data.files.length);
                file.setKey(info.transfer_key);
                if (!TextUtils.isEmpty(info.data.host_url)) {
                    file.setIp(info.data.host_url.replace("http://", "").replace("/", ""));
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged and the partly filled row is still returned, so one bad
            // record does not empty the list.
            Logger.error("TransferListFragment", "unreadable task " + task.id + ": " + e);
        }
        return file;
    }
}
