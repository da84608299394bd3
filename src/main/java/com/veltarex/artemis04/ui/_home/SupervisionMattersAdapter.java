/*
 * Lists supervision matters, each row showing a type icon, a remaining-days badge colored by
 * status, a progress percentage on a status background, a title and a creation date.
 * getItemViewType maps each item's delete, edit and close permissions to a numeric view type.
 * getView recycles a MatterItemHolder kept in the row view's tag and binds the item with its
 * position, which picks the bottom divider.
 */
package com.veltarex.artemis04.ui._home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.dr._home.SupervisionMattersListBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.tools.StringUtils;
import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.adapter.ViewHolder;

import g.api.views.textview.BadgeView;

public class SupervisionMattersAdapter extends BaseListAdapter<SupervisionMattersListBean.DataBean> {


    public SupervisionMattersAdapter(Context context) {
        super(context);
    }

    private DisplayImageOptions options;

    {
        // Instance initializer: it runs after super(context) and before the rest of the
        // constructor body, so options is set before any row is created.
        options = RefreshBinder.createImageOptions();
    }


    @Override
    public int getItemViewType(int position) {
        SupervisionMattersListBean.DataBean mBean = getItem(position);
        // 根据条目的操作权限返回类型
        if (mBean.opers.del) {
            return mBean.opers.edit ? (
                    mBean.opers.close ? 1 : 2
            ) : 6;
        } else {
            if (mBean.opers.edit) {
                return 5;
            } else {
                return 8;
            }
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MatterItemHolder holder;
        if (convertView == null) {
            holder = new MatterItemHolder(this.context, options);
            convertView = holder.getConvertView();

            convertView.setTag(holder);
        } else {
            holder = (MatterItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position, getCount());
        return convertView;
    }

    private static class MatterItemHolder extends ViewHolder {
        private Context hostContext;
        private DisplayImageOptions options;


        TextView iconView;
        BadgeView remainingDaysBadge;
        TextView progressView;
        TextView titleView;
        TextView timeView;
        TextView shortLine;
        TextView longLine;

        public MatterItemHolder(Context context, DisplayImageOptions options) {
            super(context);
            this.options = options;
            this.hostContext = context;

            iconView = findViewById(R.id.tv_sup_matter_icon);
            remainingDaysBadge = findViewById(R.id.tv_sup_matter_remaining_days);
            progressView = findViewById(R.id.tv_sup_matter_progress);
            titleView = findViewById(R.id.tv_sup_matter_title);
            timeView = findViewById(R.id.tv_sup_matter_time);
            shortLine = findViewById(R.id.tv_bottom_line_short);
            longLine = findViewById(R.id.tv_bottom_line_long);

            // Applies ServiceUtil's icon font so the icon strings set in bind draw in that font.
            ServiceUtil.setIconFont(context, iconView);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.item_supervision_matters;
        }

        public void bind(SupervisionMattersListBean.DataBean item, int position, int count) {
            // Switching on a String throws NullPointerException when typecode is null, so every
            // item must carry a typecode; "company" and "department" each choose a glyph string
            // and a background drawable.
            switch (item.typecode) {
                case "company":
                    iconView.setText(this.hostContext.getResources().getString(R.string.fa_cubes));
                    iconView.setBackgroundDrawable(this.hostContext.getResources().getDrawable(R.drawable.service_c_info_r2dp));
                    break;
                case "department":
                    iconView.setText(this.hostContext.getResources().getString(R.string.fa_cube));
                    iconView.setBackgroundDrawable(this.hostContext.getResources().getDrawable(R.drawable.service_c_department_r2dp));
                    break;

            }

            progressView.setBackgroundDrawable(ServiceUtil.getStatusDrawable(this.hostContext, item.status));
            // The badge radius is 16dp in pixels, set again on every bind.
            remainingDaysBadge.setBadgeRadius(StringUtils.dip2px(this.hostContext, 8 * 2));
            remainingDaysBadge.setBadgeBackgroundColor(ServiceUtil.getStatusColor(this.hostContext, item.status));
            // Appending "" turns the day count into text, e.g. 12 becomes "12".
            remainingDaysBadge.setText(item.daysremaining + "");
            titleView.setText(item.title);
            timeView.setText(
                    StringUtils.formatDate(
                            StringUtils.parseDate(item.createtime,
                                    "yyyy-MM-dd"
                            ),
                            null,
                            "yyyy-MM-dd"
                    )
            );
            // E.g. a progress of 40 shows as "40%".
            progressView.setText(item.progress + "%");

            // Only the last row gets the long divider; with 4 items, positions 0 to 2 get the
            // short one and 3 the long one.
            if (position < (count - 1)) {
                shortLine.setVisibility(View.VISIBLE);
                longLine.setVisibility(View.GONE);
            } else {
                shortLine.setVisibility(View.GONE);
                longLine.setVisibility(View.VISIBLE);
            }

        }
    }
}
