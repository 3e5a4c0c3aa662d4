/*
 * Shows the detail of one transfer record. initViews decodes the JSON in the "DETAILINFO" extra
 * into a TaskDBInfo. It then parses the nested info string in a shape chosen by task type, fills
 * in the title, total size and succeeded size, and collects the per-file array. That array is
 * replaced by an empty one when nothing could be read. It feeds both the succeeded-of-total count
 * and FileAdapter, which lists each file with an icon, hint and status label and opens the file
 * through a FileProvider when tapped. Statuses 1 and 3 are the only values counted or coloured as
 * success.
 */
package com.cydalin.transmore.ui.record;

import app.format.DialogUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TaskInfoResponseFileInfo;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.ui.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.FileIconLoader;

public class TaskDetailActivity extends BaseActivity {


  private static final String TAG = "TaskDetailActivity";
  @BindView(R.id.iv_cover)
  ImageView iv_cover;

  @BindView(R.id.tv_task_title)
  TextView tv_task_title;
  @BindView(R.id.tv_total_size)
  TextView tv_total_size;

  @BindView(R.id.tv_total_num)
  TextView tv_total_num;

  @BindView(R.id.tv_succeed_size)
  TextView tv_succeed_size;

  @BindView(R.id.tv_time)
  TextView tv_time;


  @BindView(R.id.iv_close)
  ImageView mIvClose;
  @BindView(R.id.rv_files)
  RecyclerView mRecyclerView;

  /**
   * Decoded in initViews. Its type selects how info is parsed, and its timestamp supplies the
   * shown date.
   */
  TaskDBInfo taskInfo;

  String detailInfo;


  /**
   * Uses the device's default locale and time zone.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

  /**
   * Counts files with status 1 or 3 and fills the string resource with that count and the total.
   * For example, statuses 1, 2 and 3 give 2 and 3. The caller must pass a non-null array, which
   * initViews ensures.
   */
  private String formatFileCount(TaskInfoResponseFileInfo[] files) {
    int succeededCount = 0;
    for (TaskInfoResponseFileInfo file : files) {
      int status = file.status;
      if (status == 1 || status == 3) {
        succeededCount++;
      }
    }
    String str = getBaseContext().getString(R.string.transfer_success_x_item_x);

    return String.format(str, succeededCount, files.length);
  }

  /**
   * Sums the size strings of succeeded files, and null or empty input gives 0. For example, "100"
   * with status 1, "50" with status 4 and "20" with status 3 give 120. A size that is not a
   * decimal number makes Long.parseLong throw to the caller.
   */
  private long getSucceedSize(TaskInfoResponseFileInfo[] files) {
    long succeededSize = 0;

    if (files != null && files.length > 0) {

      for (TaskInfoResponseFileInfo file : files) {
        int status = file.status;
        if (status == 1 || status == 3) {
          succeededSize = succeededSize + Long.parseLong(file.size);
        }
      }

    }
    return succeededSize;

  }

  @Override
  protected void initData() {

  }

  @Override
  public void initViews() {

    detailInfo = getIntent().getStringExtra("DETAILINFO");

    taskInfo = new Gson().fromJson(detailInfo, TaskDBInfo.class);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(layoutManager);
    // With change animations off, rows that are rebound are not cross-faded. The cast holds
    // because the default animator is a SimpleItemAnimator.
    RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    // Stays null unless a parse succeeds, and is replaced by an empty array after the try.
    TaskInfoResponseFileInfo[] files = null;

    try {
      // Types "1" and "3" hold an object with a "file_list" object. The title is taken from its
      // "name", or else from "upload_client_name".
      if ("1".equals(taskInfo.type.toString()) || "3".equals(taskInfo.type.toString())) {
        try {
          JSONObject object = new JSONObject(taskInfo.info);
          JSONObject fileList = object.getJSONObject("file_list");
          if (fileList.has("name")) {
            tv_task_title.setText(fileList.getString("name"));
          } else if (fileList.has("upload_client_name")) {
            tv_task_title.setText(fileList.getString("upload_client_name"));
          }
          tv_total_size.setText(DialogUtil.formatSize(fileList.getLong("total_size")));
          // getString gives the JSON text of the "files" value, which Gson then decodes into the
          // file array.
          files = new Gson().fromJson(fileList.getString("files").toString(), TaskInfoResponseFileInfo[].class);

          tv_succeed_size.setText(DialogUtil.formatSize(getSucceedSize(files)));

        } catch (Exception e) {
          e.printStackTrace();
          // fall back to the plain task response format
          TaskInfoResponse taskInfoResponse = new Gson().fromJson(taskInfo.info, TaskInfoResponse.class);
          if (taskInfo != null) {
            tv_task_title.setText(taskInfoResponse.data.upload_client_name);
            tv_total_size.setText(DialogUtil.formatSize(taskInfoResponse.data.total_size));
            files = taskInfoResponse.data.files;
            tv_succeed_size.setText(DialogUtil.formatSize(getSucceedSize(files)));
          }
        }
      } else if (1005 == taskInfo.type.intValue()) {
        try {
          MyLinkInfo linkInfo = new Gson().fromJson(taskInfo.info, MyLinkInfo.class);
          if (linkInfo != null) {
            tv_total_size.setText(DialogUtil.formatSize(Long.parseLong(linkInfo.getFiles_size())));
            tv_task_title.setText(linkInfo.getUpload_client_name());
          }
          JSONObject object = new JSONObject(taskInfo.info);
          files = new Gson().fromJson(object.getString("upload_files").toString(), TaskInfoResponseFileInfo[].class);


          tv_succeed_size.setText(DialogUtil.formatSize(getSucceedSize(files)));


        } catch (Exception e) {
          e.printStackTrace();
          // fall back to the plain task response format
          TaskInfoResponse taskInfoResponse = new Gson().fromJson(taskInfo.info, TaskInfoResponse.class);
          if (taskInfo != null) {
            tv_task_title.setText(taskInfoResponse.data.upload_client_name);
            tv_total_size.setText(DialogUtil.formatSize(taskInfoResponse.data.total_size));
            files = taskInfoResponse.data.files;
            tv_succeed_size.setText(DialogUtil.formatSize(getSucceedSize(files)));
          }
        }
      } else {
        // Every other type is read directly as a TaskInfoResponse.
        TaskInfoResponse taskInfoResponse = new Gson().fromJson(taskInfo.info, TaskInfoResponse.class);
        if (taskInfo != null) {
          tv_task_title.setText(taskInfoResponse.data.upload_client_name);
          tv_total_size.setText(DialogUtil.formatSize(taskInfoResponse.data.total_size));
          files = taskInfoResponse.data.files;
          tv_succeed_size.setText(DialogUtil.formatSize(getSucceedSize(files)));
        }
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
    // Guarantees a non-null array for formatFileCount and the adapter, whatever happened above.
    if (files == null) {
      files = new TaskInfoResponseFileInfo[0];
    }
    // The timestamp is treated as milliseconds since the epoch.
    tv_time.setText(dateFormat.format(new Date(taskInfo.timestamp)));
    tv_total_num.setText(formatFileCount(files));
    adapter = new FileAdapter(files);
    mRecyclerView.setAdapter(adapter);


  }

  @Override
  public void initListeners() {
    mIvClose.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

      }
    });

  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_task_detail;
  }

  @Override
  public void initInjector() {
    appComponent.inject(this);


  }

  private FileAdapter adapter;

  /**
   * Adapter over a fixed array, where each position indexes the array directly and each row is
   * inflated from item_file2.
   */
  class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    TaskInfoResponseFileInfo[] files;

    public FileAdapter(TaskInfoResponseFileInfo[] fileList) {
      files = fileList;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
      // Errors are caught per row, so one bad entry does not stop the rest of the list from
      // binding.
      try {
        final TaskInfoResponseFileInfo info = files[position];
        holder.nameView.setText(info.getDisplayName());


        // The cover is loaded using info.name as the file path, with the resource id that
        // AppUtils.fileIconResId picks for the display name.
        FileIconLoader.INSTANCE.load(holder.coverView, info.name,
            AppUtils.fileIconResId(info.getDisplayName()));
        holder.hintView.setText(info.getDisplayHint());
        holder.statusView.setText(getStatusText(TaskDetailActivity.this.getBaseContext(), info.status));
        holder.statusView.setTextColor(getStatusColor(TaskDetailActivity.this.getBaseContext(), info.status));

        // A listener is set on every bind and replaces any previous one on a recycled holder, so a
        // tap opens the file of the row's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View v) {
            try {
              Intent intent = new Intent();
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.setAction(Intent.ACTION_VIEW);
              // The authority must match a provider declared by the app, and the path must lie
              // under its configured roots. Otherwise getUriForFile throws, and the catch below
              // takes that, as it does a missing viewer app.
              Uri data = FileProvider.getUriForFile(TaskDetailActivity.this.getBaseContext(), "com.cydalin.transmore.provider", new File(info.name));
              // The read grant lets the receiving viewer open the content URI.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              intent.setData(data);
              startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file2, parent, false);
      return new FileViewHolder(root);
    }

    /**
     * Status 1 or 3 uses the theme color; everything else is red.
     */
    public int getStatusColor(Context context, int status) {
      int color = Color.RED;
      if (status == 1 || status == 3) {
        color = ContextCompat.getColor(context, R.color.theme_color_transmore_normal);
      }
      return color;
    }

    /**
     * Status 1 maps to success, 2 to removed, 3 to finished and 4 to cancelled. Any other value,
     * including 0 or a negative number, shows the error text.
     */
    public String getStatusText(Context context, int status) {
      String text = null;
      switch (status) {
        case 1:
          text = context.getResources().getString(R.string.upload_file_phone_success);
          break;
        case 2:
          text = context.getResources().getString(R.string.upload_file_phone_file_removed);
          break;
        case 3:
          text = context.getResources().getString(R.string.upload_file_phone_finish);
          break;
        case 4:
          text = context.getResources().getString(R.string.upload_file_phone_cancel);
          break;
        default:
          text = context.getResources().getString(R.string.upload_file_phone_error);
      }

      return text;
    }

    @Override
    public int getItemCount() {
      // A null array is treated as an empty list.
      return files == null ? 0 : files.length;
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not repeat findViewById.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
      TextView nameView;
      TextView hintView;
      TextView statusView;
      ImageView coverView;

      public FileViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_title);
        hintView = itemView.findViewById(R.id.tv_hint);
        statusView = itemView.findViewById(R.id.tv_status);
        coverView = itemView.findViewById(R.id.iv_cover);
      }
    }
  }
}
