/*
 * Binds the eight views from TaskDetailActivity's layout into its annotated fields, taken from a
 * root view, and clears them on unbind, which may be called only once. Each lookup throws when the
 * id is missing or the view has another type, and names the field in the message. initViews and
 * initListeners dereference these fields, so they must run after this constructor.
 */
package com.cydalin.transmore.ui.record;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class TaskDetailActivity_ViewBinding implements Unbinder {
  private TaskDetailActivity target;

  public TaskDetailActivity_ViewBinding(TaskDetailActivity target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_files, "field 'mRecyclerView'", RecyclerView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_task_title = Utils.findRequiredViewAsType(source, R.id.tv_task_title, "field 'tv_task_title'", TextView.class);
    target.tv_total_size = Utils.findRequiredViewAsType(source, R.id.tv_total_size, "field 'tv_total_size'", TextView.class);
    target.tv_total_num = Utils.findRequiredViewAsType(source, R.id.tv_total_num, "field 'tv_total_num'", TextView.class);
    target.tv_succeed_size = Utils.findRequiredViewAsType(source, R.id.tv_succeed_size, "field 'tv_succeed_size'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
  }

  @Override
  public void unbind() {
    // Uses the same once-only guard: the field is nulled before clearing, so a repeated call
    // throws.
    TaskDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so no code may touch them until a new
    // binding is made.
    target.mIvClose = null;
    target.mRecyclerView = null;
    target.iv_cover = null;
    target.tv_task_title = null;
    target.tv_total_size = null;
    target.tv_total_num = null;
    target.tv_succeed_size = null;
    target.tv_time = null;
  }
}
