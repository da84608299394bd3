/*
 * Binds the five view fields of UpdateScheuleFragment by id and clears them again;
 * ButterKnife.bind in the fragment's onCreateView builds it from the inflated layout. Construction
 * fails in findRequiredViewAsType if any id is missing or has another type. unbind sets the fields
 * to null so the views can be released.
 */
package com.veltarex.artemis04.ui._home;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltarex.artemis04.R;
import com.veltarex.photo.PhotoSelectGridView;
import com.veltarex.service.ui.views.MyDetailEditView;

public class UpdateScheuleFragment_ViewBinding implements Unbinder {
    private UpdateScheuleFragment target;

    public UpdateScheuleFragment_ViewBinding(UpdateScheuleFragment target, View source) {
        this.target = target;

        // Each lookup requires the view to exist and match the given class; the quoted field name
        // appears in the error raised otherwise.
        target.etScheduleTitle = Utils.findRequiredViewAsType(source, R.id.et_schedule_title, "field 'etScheduleTitle'", EditText.class);
        target.etScheduleDescription = Utils.findRequiredViewAsType(source, R.id.et_schedule_description, "field 'etScheduleDescription'", MyDetailEditView.class);
        target.gvPhotoSelect = Utils.findRequiredViewAsType(source, R.id.gv_photo_select, "field 'gvPhotoSelect'", PhotoSelectGridView.class);
        target.tvScheduleSubmit = Utils.findRequiredViewAsType(source, R.id.tv_schedule_submit, "field 'tvScheduleSubmit'", TextView.class);
        target.tvScheduleCancel = Utils.findRequiredViewAsType(source, R.id.tv_schedule_cancel, "field 'tvScheduleCancel'", TextView.class);
    }

    @Override
    public void unbind() {
        UpdateScheuleFragment target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etScheduleTitle = null;
        target.etScheduleDescription = null;
        target.gvPhotoSelect = null;
        target.tvScheduleSubmit = null;
        target.tvScheduleCancel = null;
    }
}
