/*
 * Adapter for file-center list entries, using the same row layout as the other file-center
 * adapters. The icon's colour and glyph come from the cached ConfigsInfoList entry with functionid
 * "FLFG". The title shows the content name only, with no fallback. Each row view keeps its holder
 * in its tag for reuse.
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

public class FLFGAdapter extends BaseListAdapter<FileCenterBeanList.Data> {

    public FLFGAdapter(Context context) {
        super(context);
    }

    /**
     * A reused convertView is assumed to carry this adapter's ViewHolder as its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context);
            convertView = holder.getConvertView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.showData(getItem(position), position,getCount());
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
         * The cached config list is fetched once, when the holder is built, and shared by every
         * later bind of that row.
         */
        public ViewHolder(Context context) {
            super(context);
            this.context = context;

            cache = CacheManager.getInstance(context);
            infoList = (ConfigsInfoList) cache.getAsObject("ConfigsInfoList");

            tvTopLine = findViewById(R.id.tv_top_line);
            tvFileIcon = findViewById(R.id.tv_file_icon);
            llNameTime = findViewById(R.id.ll_name_time);
            tvFileTitle = findViewById(R.id.tv_file_title);
            tvFileBzdw = findViewById(R.id.tv_file_bzdw);
            tvFileBzsj = findViewById(R.id.tv_file_bzsj);
            tvBottomLineShort = findViewById(R.id.tv_bottom_line_short);
            tvBottomLineLong = findViewById(R.id.tv_bottom_line_long);
            ServiceUtil.setIconFont(context, tvFileIcon);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.item_view_file_center;
        }

        /**
         * If several entries match "FLFG", the last one wins. When none match, empty strings leave
         * a gray icon with no glyph. The publish date is hidden when empty; otherwise it is shown
         * in yyyy-MM-dd form. Only the final position, count - 1, gets the long bottom line; for
         * example, with 3 items only row 2 does.
         */
        public void showData(final FileCenterBeanList.Data data, int position, int count) {
            String color = "";
            String icon = "";
            if (infoList != null) {
                for (ConfigsInfoList.Info info: infoList.list) {
                    if ("FLFG".equals(info.functionid)) {
                        color = info.color;
                        icon = info.icon;
                    }
                }
            }
            tvFileIcon.setBackground(getDrawableShape(color));
            tvFileIcon.setText(TextUtils.isEmpty(icon) ? "" : ServiceUtil.getStringByName(context, icon));
            tvFileTitle.setText(data.content.name);
            tvFileBzdw.setText(data.content.bzdw);
            if (!TextUtils.isEmpty(data.publishtime)) {
                tvFileBzsj.setVisibility(View.VISIBLE);
                tvFileBzsj.setText(StringUtils.formatDate(StringUtils.parseDate(data.publishtime,"yyyy-MM-dd"),null,"yyyy-MM-dd"));
            } else {
                tvFileBzsj.setVisibility(View.GONE);
            }
            if (position < count -1) {
                tvBottomLineShort.setVisibility(View.VISIBLE);
                tvBottomLineLong.setVisibility(View.GONE);
            } else {
                tvBottomLineShort.setVisibility(View.GONE);
                tvBottomLineLong.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The corner radius is 3dp in pixels. An empty colour falls back to Color.GRAY, and a
         * malformed one makes Color.parseColor throw.
         */
        private Drawable getDrawableShape(String color) {
            int corner = StringUtils.dip2px(context,3.0F);
            int fillColor = TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setCornerRadius(corner);
            return gradientDrawable;
        }
    }

}
