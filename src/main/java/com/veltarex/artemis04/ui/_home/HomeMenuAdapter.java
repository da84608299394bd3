/*
 * Shows the home menu as a grid of entries, each a font-icon glyph on a colored rounded background
 * above a name. The glyph and the tint come from resource ids carried by each menu bean and are
 * resolved through the holder's context at bind time. A holder is kept in each row view's tag and
 * rebound for the new position.
 */
package com.veltarex.artemis04.ui._home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.dr._home.HomeMenuListBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.tools.StringUtils;
import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.adapter.ViewHolder;

public class HomeMenuAdapter extends BaseListAdapter<HomeMenuListBean.MenuBean> {
    private DisplayImageOptions options;
    
    public HomeMenuAdapter(Context context) {
        super(context);
        options = RefreshBinder.createImageOptions();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        if (convertView == null) {
            holder = new MenuItemHolder(this.context, options);
            convertView = holder.getConvertView();
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    private static class MenuItemHolder extends ViewHolder {
        /**
         * Used in bind to resolve the string and color resources and to convert dp to pixels.
         */
        private Context hostContext;
        private DisplayImageOptions options;

        private LinearLayout llOutside;
        private ImageView ivMenu;
        private TextView tvFontIcon;
        private TextView tvName;

        public MenuItemHolder(Context context, DisplayImageOptions options) {
            super(context);
            this.options = options;
            this.hostContext = context;


            llOutside = findViewById(R.id.ll_outside);

            ivMenu = findViewById(R.id.iv_menu);
            tvFontIcon = findViewById(R.id.tv_menu_fonticon);
            tvName = findViewById(R.id.tv_menu);
            // Applies ServiceUtil's icon font to the glyph view so the string resource set in bind
            // is drawn in that font.
            ServiceUtil.setIconFont(context, tvFontIcon);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.share_grid_adapter_home_menu;
        }

        public void bind(HomeMenuListBean.MenuBean item) {
            // fontIcon and tintColor are resource ids, not literal values; an id that does not
            // exist makes the Resources lookup throw Resources.NotFoundException.
            tvFontIcon.setText(this.hostContext.getResources().getString(item.fontIcon));
            // A new drawable is made on each bind so every tile carries its own color.
            tvFontIcon.setBackground(createCircleBackground(
                    this.hostContext.getResources().getColor(item.tintColor)
            ));
            tvName.setText(item.name);
        }

        /**
         * Returns a filled rectangle whose corner radius is 45dp in pixels. GradientDrawable
         * limits the radius to half the smaller side, so any view up to 90dp on that side is fully
         * rounded, and a square one is drawn as a circle.
         */
        private Drawable createCircleBackground(int bgColor) {
            int size = StringUtils.dip2px(hostContext, 45);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(bgColor);//内部填充颜色
            drawable.setCornerRadius(size);
            return drawable;
        }
    }


}
