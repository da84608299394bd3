/*
 * A dialog anchored to the bottom of the screen for adding a schedule entry to one supervision
 * matter: the user enters a title and description and may pick up to 4 photos. Submitting first
 * posts the title, description and supervise id. If photos were picked, each one is then uploaded
 * against the result of that call, and finished uploads are counted in completedCount until all
 * have reported. The fragment closes when every upload has finished, or at once when there are no
 * photos and the server status is "1". OnSubmitListener is notified from the success paths.
 */
package com.veltarex.artemis04.ui._home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._home.UPSupervise;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.photo.PhotoSelectGridView;
import com.veltarex.sdl.listeners.ItemSelectListener;
import com.veltarex.service.dr._store.UPStore;
import com.veltarex.service.ui.views.MyDetailEditView;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.StringBean;

import g.api.tools.StringUtils;
import g.api.tools.ghttp.JsonWrappers;

import java.util.List;

public class UpdateScheuleFragment extends DialogFragment implements View.OnClickListener, ItemSelectListener {

    @BindView(R.id.et_schedule_title)
    EditText etScheduleTitle;
    @BindView(R.id.et_schedule_description)
    MyDetailEditView etScheduleDescription;
    @BindView(R.id.gv_photo_select)
    PhotoSelectGridView gvPhotoSelect;
    @BindView(R.id.tv_schedule_submit)
    TextView tvScheduleSubmit;
    @BindView(R.id.tv_schedule_cancel)
    TextView tvScheduleCancel;

    /**
     * Must be set before a submit completes, because both success paths call it directly.
     */
    private OnSubmitListener submitListener;
    /**
     * Read from the "superviseid" argument; stays null if the argument is absent.
     */
    private String superviseId;

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }


    public interface OnSubmitListener {
        public void onSubmitSuccess();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the bottom dialog style; the window is sized and placed in
        // onActivityCreated.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.bottom_dialog_style);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("superviseid")) {
                superviseId = bundle.getString("superviseid");

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog's window exists by this point. It is placed at the bottom, full width and
        // wrapping its height, with a transparent background so only the layout's own background
        // is drawn.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_sup_matters_add_schedule, container, false);
        // ButterKnife fills the @BindView fields from this view; initView relies on them being
        // set.
        ButterKnife.bind(this, StringUtils.removeFromParent(view));
        initView(view);
        return StringUtils.removeFromParent(view);
    }

    public void initView(View view) {
        etScheduleDescription.getEditText().setHint("描述");
        // Item width is a quarter of the screen width minus 60dp, less one pixel; e.g. a 1080px
        // screen where 60dp is 180px gives (1080-180)/4-1 = 224.
        gvPhotoSelect.setItemWidth(
                (
                        this.getResources().getDisplayMetrics().widthPixels
                                -
                                StringUtils.dip2px(this.getContext(), 20 * 3)
                ) / 4
                        - 1
        );
        gvPhotoSelect.setTotalNum(4);
        // The grid gets this fragment as its holder, and the fragment forwards onItemSelected and
        // onActivityResult to the grid below.
        gvPhotoSelect.setHolder(this);
        gvPhotoSelect.setIsAllowEdit(true);
        tvScheduleCancel.setOnClickListener(this);
        tvScheduleSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_schedule_submit://提交
                submit(v);
                break;
            case R.id.tv_schedule_cancel://取消
                dismiss();
                break;
        }
    }

    private void submit(View v) {
        // A blank or whitespace-only title stops submission with a toast; the description may be
        // empty.
        String title = etScheduleTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            StringUtils.showToast(v.getContext(), "请填写标题~");
            return;
        }
        String description = etScheduleDescription.getEditText().getText().toString().trim();
        JsonWrappers.SafeJsonObject jo = new JsonWrappers.SafeJsonObject();
        jo.put("superviseid", superviseId);
        jo.put("title", title);
        jo.put("description", description);
        // The photo list is read at submit time and handed to the add callback, which uploads the
        // photos after the entry is created.
        UPSupervise.getInstance().addSuperviseMattersExecute(
                getActivity(), jo,
                new MyGsonCallBack_Add(getActivity(), gvPhotoSelect.getDatas())
        );
    }


    @Override
    public void onItemSelected(CharSequence item, int position, int requestCode) {
        // The null check covers calls that arrive while the grid field is not bound.
        if (null != gvPhotoSelect) {
            gvPhotoSelect.onItemSelected(item, position, requestCode);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped entirely, including the call to super.
        if (resultCode == Activity.RESULT_OK) {
            if (null != gvPhotoSelect) {
                gvPhotoSelect.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Shared by every upload callback of one submit and reset to zero before the uploads start.
     */
    private int completedCount = 0;

    /**
     * 记录一次上传结束，达到总数时关闭对话框并返回 true
     */
    protected boolean onFileUploaded(Context context, int uploadCount) {
        // Successes and failures both count. With 3 uploads the first two calls return false and
        // the third dismisses and returns true. Dismiss is skipped when the fragment is no longer
        // attached to an activity.
        completedCount++;
        if (completedCount >= uploadCount) {
            if (getActivity() != null) {
                dismiss();
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * One instance per photo upload; each carries the total, so whichever callback finishes last
     * completes the batch.
     */
    protected class MyGsonCallBack_E extends GsonCallBack<JsonElementBean> {
        private int uploadCount = 0;

        public MyGsonCallBack_E(Context context, DialogFragment loadingDialog, int uploadCount) {
            super(context);
            // Reuses the loading dialog opened by the add callback so the last upload can close
            // it.
            loadingDialogFragment = loadingDialog;
            this.uploadCount = uploadCount;
        }

        @Override
        protected void onDoSuccess(JsonElementBean bean) {
            // Only the callback whose completion reaches the total notifies the listener and
            // closes the loading dialog.
            if (onFileUploaded(context, uploadCount)) {
                UpdateScheuleFragment.this.submitListener.onSubmitSuccess();
                dismissLoading();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            // A failed upload still counts toward the total; if it finishes last, it closes the
            // loading dialog without notifying the listener.
            if(onFileUploaded(context, uploadCount)){
                dismissLoading();
            }
        }
    }

    /**
     * Handles the response to creating the schedule entry and starts any photo uploads.
     */
    private class MyGsonCallBack_Add extends GsonCallBack<StringBean> {
        private List<String> photosPathList;
        private Context context;

        public MyGsonCallBack_Add(Context context, List<String> photosPathList) {
            super(context);
            this.context = context;
            this.photosPathList = photosPathList;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog stays up until the no-photo path or the final upload callback
            // dismisses it.
            showLoading(LoadingDialogFragment.newInstance("正在提交"), getFragmentManager());
        }

        @Override
        protected void onDoSuccess(StringBean bean) {
            // bean.result is passed to every addFiles call, and all uploads are started at once
            // without waiting for the previous one.
            if (photosPathList != null && photosPathList.size() > 0) {
                completedCount = 0;
                int totalCount = photosPathList.size();
                for (int i = 0; i < totalCount; i++) {
                    UPStore.getInstance().addFiles(
                            context, bean.result, photosPathList.get(i),
                            new MyGsonCallBack_E(context, loadingDialogFragment, totalCount)
                    );
                }
            } else {
                // With no photos, the server's reason is shown and the listener is notified
                // whatever the status is; the fragment itself closes only when the status is "1".
                StringUtils.showToast(context, bean.reason);
                dismissLoading();
                UpdateScheuleFragment.this.submitListener.onSubmitSuccess();
                if (bean.status.equals("1")) {
                    if (getActivity() != null) {
                        dismiss();
                    }
                }
            }

        }

        @Override
        public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            // The base callback handles the failure first, then the submit button is made
            // clickable.
            tvScheduleSubmit.setClickable(true);
        }
    }


}
