/*
 * Shows the stored transfer task records, newest first, in a RecyclerView with pull-to-refresh.
 * loadTasks queries the database on BackgroundTask.executor after a one-second pause. Its
 * onPostExecute replaces the list, switches the empty view and hands an array to TaskAdapter. A
 * load starts when the fragment is marked visible while attached, on resume while visible, and on
 * a swipe. The load callbacks use the views, animation, swipeRefresh and adapter that initViews
 * creates, so initViews must run first. Each row reads the task's JSON info according to its type,
 * gets a status label and icon, and opens TaskDetailActivity with the task as JSON.
 */
package app.tasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskDBInfoDao;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TaskInfoResponseFileInfo;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.ui.record.TaskDetailActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import fragment.BaseFragment;
import app.format.DialogUtil;
import app.format.Logger;
import app.util.BackgroundTask;

public class TaskListFragment extends BaseFragment {

    private View emptyView;
    private ImageView loadingIcon;
    private View loadingView;

    /**
     * Latest query result. The adapter gets an array built from it, not the list itself.
     */
    private List<TaskDBInfo> tasks = new ArrayList<>();
    private TaskAdapter adapter;
    private RecyclerView recyclerView;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Endless spinner for loadingIcon, built in initViews. Each load starts it and cancels it.
     */
    RotateAnimation spinAnimation;
    /**
     * Set in onPreExecute and cleared at the end of onPostExecute. While it is set, loadTasks
     * starts nothing, so overlapping triggers don't queue extra queries.
     */
    boolean loading = false;

    /**
     * A request made while a load is pending is dropped. That load's onPostExecute still clears
     * the swipe indicator, which covers a swipe made during it.
     */
    private void loadTasks() {
        if (!loading) {
            new BackgroundTask<Void, Void, List<TaskDBInfo>>() {
                @Override
                protected void onPreExecute() {
                    loading = true;
                    loadingView.setVisibility(View.VISIBLE);
                    spinAnimation.startNow();
                }

                @Override
                protected List<TaskDBInfo> doInBackground(Void... args) {
                    try {
                        // Keeps the loading view up for at least about a second. An interrupt is
                        // only logged, and the query still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Reads every TaskDBInfo row from the shared DAO session, sorted by timestamp
                    // descending, so the newest task comes first.
                    return MyApplication.getDaoSession().queryBuilder(TaskDBInfo.class).orderDesc(TaskDBInfoDao.Properties.Timestamp).list();

                }

                @Override
                protected void onPostExecute(List<TaskDBInfo> tasks) {
                    // Stops both the swipe indicator and the spinner, whatever triggered the load.
                    swipeRefresh.setRefreshing(false);
                    spinAnimation.cancel();
                    TaskListFragment.this.tasks = tasks;
                    // A null or empty result shows the empty view, and one or more tasks hide it.
                    if (TaskListFragment.this.tasks == null || TaskListFragment.this.tasks.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The adapter keeps its own array, so it sees new data only through setTasks.
                    adapter.setTasks(TaskListFragment.this.tasks.toArray(new TaskDBInfo[0]));
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                }
            }.execute(BackgroundTask.executor, new Void[0]);

        }
    }


    public TaskListFragment() {
    }

    /**
     * Binds an array of tasks to rows. setTasks swaps the whole array and rebinds every row.
     */
    class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {
        private TaskDBInfo[] tasks;
        private final Context context;

        public TaskAdapter(Context context, TaskDBInfo[] result) {
            this.context = context;
            tasks = result;
        }

        public void setTasks(TaskDBInfo[] tasks) {
            this.tasks = tasks;
            notifyDataSetChanged();
        }

        /**
         * Reads info.info according to type. Types 1 and 3 first try a file_list object and fall
         * back to TaskInfoResponse. Type 1005 reads MyLinkInfo and falls back to TaskInfoResponse.
         * Every other type reads TaskInfoResponse directly. If an exception escapes these, the
         * outer catch logs it, and the row gets no status or click listener on that bind.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(TaskViewHolder holder, final int position) {
            try {
                // Formats the day only: year, month and day separated by slashes, with no time of
                // day.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                final TaskDBInfo info = tasks[position];

                // The type is compared through its string form, so only 1 and 3 match here. A null
                // type throws, and only the outer catch handles it.
                if ("1".equals(info.type.toString()) || "3".equals(info.type.toString())){
                    try {
                        // Needs a file_list object holding total_size and files. A missing key
                        // makes getLong or getString throw, which sends the row to the
                        // TaskInfoResponse parse below.
                        JSONObject jobj = new JSONObject(info.info);
                        JSONObject file_list = jobj.getJSONObject("file_list");
                        // a list without a name shows none, not a recycled row's
                        holder.titleText.setText(file_list.has("name") ? file_list.getString("name") : "");
                        holder.sizeText.setText(DialogUtil.formatSize(file_list.getLong("total_size")));

                        // Formats info.timestamp as milliseconds, because DateFormat.format
                        // accepts a Number as an epoch-millisecond value.
                        holder.timeText.setText(format.format(info.timestamp));
                        TaskInfoResponseFileInfo[] files = new Gson().fromJson(file_list.getString("files"), TaskInfoResponseFileInfo[].class);
                        // Sets the right-hand drawable (third of left, top, right, bottom), which
                        // marks the row's source: icon_pc here, nearby for TaskInfoResponse rows,
                        // icon_weixin for type 1005.
                        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,this.context.getDrawable(R.mipmap.icon_pc), null);

                    } catch (Exception e) {
                        try {
                            // A parsed response with no data object throws on response.data, and
                            // the catch below blanks the texts.
                            TaskInfoResponse response = new Gson().fromJson(info.info, TaskInfoResponse.class);
                            if (response != null) {
                                holder.titleText.setText(response.data.upload_client_name);
                                holder.sizeText.setText(DialogUtil.formatSize(response.data.total_size));
                                holder.timeText.setText(format.format(info.timestamp));
                                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,this.context.getDrawable(R.mipmap.nearby), null);
                            }
                        } catch (Exception e2) {
                            // neither form: no recycled row's title, size or time is left showing
                            holder.titleText.setText("");
                            holder.sizeText.setText("");
                            holder.timeText.setText("");
                        }
                    }


                }else if (1005 == info.type) {
                    // Set before parsing, so a 1005 row shows this icon even when its info can't
                    // be read.
                    holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,this.context.getDrawable(R.mipmap.icon_weixin), null);
                    try {
                        MyLinkInfo linkInfo = new Gson().fromJson(info.info, MyLinkInfo.class);
                        if (linkInfo != null) {
                            // files_size is a string. A null or non-numeric value makes parseLong
                            // throw, and the row is retried below as a TaskInfoResponse.
                            holder.sizeText.setText(DialogUtil.formatSize(Long.parseLong(linkInfo.getFiles_size())));
                            holder.titleText.setText(linkInfo.getUpload_client_name());
                            try {
                                holder.timeText.setText(format.format(new Date(info.timestamp)));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(info.info);
                            String upload_files = jsonObject.getString("upload_files");
                            TaskInfoResponseFileInfo[] files = new Gson().fromJson(upload_files, TaskInfoResponseFileInfo[].class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // This fallback parse sits outside any inner try, so malformed JSON here
                        // goes to the outer catch.
                        TaskInfoResponse response = new Gson().fromJson(info.info, TaskInfoResponse.class);
                        if (response != null && response.data != null) {
                            holder.titleText.setText(response.data.upload_client_name);
                            holder.sizeText.setText(DialogUtil.formatSize(response.data.total_size));
                            try {
                                holder.timeText.setText(format.format(new Date(info.timestamp)));
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }
                        }

                    }

                } else {
                    // Every type other than 1, 3 and 1005 is read only as TaskInfoResponse, and a
                    // JSON syntax error goes to the outer catch.
                    TaskInfoResponse resp = new Gson().fromJson(info.info, TaskInfoResponse.class);
                    // Without its data object the row still gets its status and click below.
                    if (resp != null && resp.data != null) {
                        holder.titleText.setText(resp.data.upload_client_name);
                        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,this.context.getDrawable(R.mipmap.nearby), null);
                        holder.sizeText.setText(DialogUtil.formatSize(resp.data.total_size));
                        // resp.timestamp is in seconds. The long literal keeps the product in long
                        // arithmetic: 3,000,000 becomes 3,000,000,000 ms, which is above the int
                        // maximum of 2,147,483,647.
                        holder.timeText.setText(format.format(new Date(resp.timestamp * 1000L)));
                    }
                }
                Logger.debug("info.status:" + info.status);
                // Codes 4, 5, 7 and 8 (send failed, expired, receive failed and cancelled, per
                // getStatusText) show their label with the filed icon. Every other code sets the
                // text and color but hides the label and shows the doing icon.
                switch (info.status) {
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                        holder.statusText.setText(getStatusText(getContext(), info.status));
                        holder.statusText.setTextColor(getStatusColor(getContext(), info.status));
                        holder.icon.setImageResource(R.mipmap.filed);
                        holder.statusText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.statusText.setText(getStatusText(getContext(), info.status));
                        holder.statusText.setTextColor(getStatusColor(getContext(), info.status));
                        holder.statusText.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.mipmap.doing);
                        break;
                }
                // Replaced on every bind, so a recycled row opens the task it now shows. The whole
                // TaskDBInfo goes to the detail screen as JSON under DETAILINFO.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                        intent.putExtra("DETAILINFO", new Gson().toJson(info));
                        startActivity(intent);
                        // Reports the click to the analytics SDK after the detail screen is
                        // started.
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transfer_record_task_item, viewGroup, false);
            return new TaskViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return tasks.length;
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_transfer_record_tasks;
    }

    /**
     * Maps a status code to its label; any code without a case, such as 0, 1 or 2, gets the
     * default string.
     */
    public static String getStatusText(Context context, int status) {
        switch (status) {
            case 3:
                return context.getResources().getString(R.string.task_status_sent);
            case 4:
                return context.getResources().getString(R.string.task_status_send_failed);
            case 5:
                return context.getResources().getString(R.string.task_status_expired);
            case 6:
                return context.getResources().getString(R.string.task_status_received);
            case 7:
                return context.getResources().getString(R.string.task_status_receive_failed);
            case 8:
                return context.getResources().getString(R.string.task_status_cancelled);
            default:
                return context.getResources().getString(R.string.task_status_in_progress);
        }
    }
    /**
     * Codes 3 and 6 (sent and received) use colorPrimary, and all others use grey. The Integer is
     * unboxed in the comparisons, so a null status throws. getColor with a theme argument needs
     * API 23, the level the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static int getStatusColor(Context context, Integer status) {
        if (status == 3 || status == 6) {
            return context.getResources().getColor(R.color.colorPrimary, null);
        } else {
            return context.getResources().getColor(R.color.color_999999, null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without an attached activity nothing loads, and a later onResume while visible covers
        // that case.
        if (isVisibleToUser && getActivity() != null) {
            loadTasks();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible also requires the fragment to be added and its view shown, so a hidden or
        // background page does not query.
        if (getUserVisibleHint() && isVisible()) {
            loadTasks();
        }
    }

    @Override
    public void initInjector() {
        fragmentComponent.inject(this);
    }



    @Override
    public void initViews(View view) {
        emptyView = view.findViewById(R.id.empty_usercenter);
        loadingIcon = (ImageView) view.findViewById(R.id.triangle_arrow);
        loadingView = view.findViewById(R.id.container_loading);
        // Rotates 0 to 360 degrees about the icon's own center (0.5 of its width and height).
        spinAnimation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );

        final LinearInterpolator interpolator = new LinearInterpolator();
        spinAnimation.setInterpolator(interpolator);
        // One turn every 500 ms at constant speed, repeating forever until loadTasks cancels it.
        spinAnimation.setDuration(500L);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setFillAfter(false);
        spinAnimation.setStartOffset(0L);

        // Attaches the animation without starting it. loadTasks starts it with startNow.
        loadingIcon.setAnimation(spinAnimation);

        // hide the built-in refresh spinner of SwipeRefreshLayout
        try {
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            // swipeRefresh is assigned before the reflection, so it stays set for the listener
            // below even if the field lookup fails. Any failure is ignored, and the built-in
            // indicator then stays visible.
            Field mCircleViewField = swipeRefresh.getClass().getDeclaredField("mCircleView");
            mCircleViewField.setAccessible(true);
            ImageView mCircleView = (ImageView) mCircleViewField.get(swipeRefresh);
            mCircleView.setAlpha(0f);
        } catch (Exception ignore) { }
        recyclerView = (RecyclerView) view.findViewById(R.id.transfer_record_tasks);
        RecyclerView.LayoutManager layoutMgr = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutMgr);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts with whatever tasks holds, which is empty until the first load finishes.
        adapter = new TaskAdapter(activity, tasks.toArray(new TaskDBInfo[0]));
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // swipe refresh is performed, reload the task list
                loadTasks();
            }
        });
    }

    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void initListeners() {

    }

    /**
     * Looks up the row's views once per row inflated from transfer_record_task_item, so binding
     * needs no findViewById calls.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView statusText;
        TextView timeText;
        TextView sizeText;
        ImageView icon;

        public TaskViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.pcname);
            statusText = (TextView) itemView.findViewById(R.id.item_file_status);
            sizeText = (TextView) itemView.findViewById(R.id.item_file_size);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            timeText = (TextView) itemView.findViewById(R.id.item_time);
        }
    }
}
