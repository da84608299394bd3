/*
 * Renders each message-center row of the list: getView reuses a row view through its tag-held
 * ViewHolder, and showData fills that row from one data item. The icon's background color and text
 * come from the cached ConfigsInfoList entry whose functionid is "XXZX", read once when each
 * holder is built. The title falls back from name to title, the publish date shows only when
 * present, and the last row gets a long bottom divider instead of the short one.
 */
package com.veltarex.service.dr._commonfunction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.service.dr._html5.ConfigsInfoList;
import com.veltarex.service.util.ServiceUtil;

import g.api.tools.StringUtils;
import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.cache.CacheManager;

/**
 * 消息中心
 */
public class XXZXAdapter extends BaseListAdapter<FileCenterBeanList.Data> {

    private String mType;

    public XXZXAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row inflates the layout through the holder and stores the holder as the view's
        // tag, so a recycled convertView yields the same holder without repeating the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder(context);
            convertView = holder.getConvertView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item count is passed so showData can tell whether this row is the last one.
        holder.showData(getItem(position), position, getCount());

        return convertView;
    }

    private class ViewHolder extends g.api.tools.adapter.ViewHolder {
        private TextView tvTopLine;
        private TextView tvFileIcon;
        private LinearLayout llNameTime;
        private TextView tvFileTitle;
        private TextView tvFileBzdw;
        private TextView tvFileBzsj;
        private TextView tvBottomLineShort;
        private TextView tvBottomLineLong;

        private Context context;
        CacheManager cache;
        ConfigsInfoList infoList;

        /**
         * The config list is read from the cache here, not on each bind, so a holder keeps
         * whatever list was cached when its row was first inflated; a null list leaves the icon
         * gray and its text empty.
         */
        public ViewHolder(Context mContext) {
            super(mContext);
            this.context = mContext;
            cache = CacheManager.getInstance(mContext);
            infoList = (ConfigsInfoList) cache.getAsObject("ConfigsInfoList");

            tvTopLine = findViewById(R.id.tv_top_line);
            tvFileIcon = findViewById(R.id.tv_file_icon);
            llNameTime = findViewById(R.id.ll_name_time);
            tvFileTitle = findViewById(R.id.tv_file_title);
            tvFileBzdw = findViewById(R.id.tv_file_bzdw);
            tvFileBzsj = findViewById(R.id.tv_file_bzsj);
            tvBottomLineShort = findViewById(R.id.tv_bottom_line_short);
            tvBottomLineLong = findViewById(R.id.tv_bottom_line_long);
            ServiceUtil.setIconFont(mContext, tvFileIcon);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.item_view_file_center;
        }

        public void showData(FileCenterBeanList.Data data, final int position, int count) {
            String colorMark = "";
            String iconMark = "";
            if (infoList != null) {
                // There is no break, so if several entries carry the "XXZX" id, the last one's
                // color and icon win.
                for (ConfigsInfoList.Info info : infoList.list) {
                    if ("XXZX".equals(info.functionid)) {
                        colorMark = info.color;
                        iconMark = info.icon;
                    }
                }
            }
            tvFileIcon.setBackground(getDrawableShape(colorMark));
            // A non-empty iconMark is passed to ServiceUtil.getStringByName to get the text for
            // the icon-font view set up in the constructor; an empty mark clears the text.
            tvFileIcon.setText(TextUtils.isEmpty(iconMark) ? "" : ServiceUtil.getStringByName(context, iconMark));

            // An empty name falls back to title, so an item with only a title still shows a
            // heading.
            tvFileTitle.setText(TextUtils.isEmpty(data.content.name) ? data.content.title : data.content.name);
            tvFileBzdw.setText(data.content.bzdw);
            // An empty publishtime hides the date view, so a recycled row never shows the previous
            // item's date.
            if (!TextUtils.isEmpty(data.publishtime)) {
                tvFileBzsj.setVisibility(View.VISIBLE);
                // Parsing and re-formatting with the same yyyy-MM-dd pattern leaves only the date
                // part in the view.
                tvFileBzsj.setText(StringUtils.formatDate(StringUtils.parseDate(data.publishtime, "yyyy-MM-dd"), null, "yyyy-MM-dd"));
            } else {
                tvFileBzsj.setVisibility(View.GONE);
            }

            // With count 3, positions 0 and 1 get the short divider and position 2, the last, gets
            // the long one.
            if (position < count - 1) {
                tvBottomLineShort.setVisibility(View.VISIBLE);
                tvBottomLineLong.setVisibility(View.GONE);
            } else {
                tvBottomLineShort.setVisibility(View.GONE);
                tvBottomLineLong.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 获取带圆角背景的drawable
         */
        private Drawable getDrawableShape(String color) {
            // The 3dp corner radius is converted to pixels for the screen's density.
            int corner = StringUtils.dip2px(context, 3.0F);
            // Gray when no config entry gave a color; else a string Color.parseColor accepts, such
            // as "#RRGGBB" or "#AARRGGBB".
            int fillColor = TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color);

            // Color.parseColor throws IllegalArgumentException on a string it cannot read, and
            // that exception would surface from showData.
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(fillColor);
            gd.setCornerRadius(corner);
            return gd;
        }

    }

    public void setType(String type) {
        mType = type;
    }
}
