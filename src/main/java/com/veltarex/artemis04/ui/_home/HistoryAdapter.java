/*
 * Displays history entries, each with its content text with "<br>" tags turned into line breaks,
 * the creating user, and the creation time. Row views are recycled by keeping a HistoryItemHolder
 * in each view's tag and rebinding it for the new position.
 */
package com.veltarex.artemis04.ui._home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._message.SupervisionMattersHistoryListBean;

import g.api.tools.StringUtils;
import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.adapter.ViewHolder;

public class HistoryAdapter extends BaseListAdapter<SupervisionMattersHistoryListBean.HistoryBean> {


    public HistoryAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryItemHolder holder;
        if (convertView == null) {
            holder = new HistoryItemHolder(this.context);
            convertView = holder.getConvertView();
            convertView.setTag(holder);
        } else {
            holder = (HistoryItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    private static class HistoryItemHolder extends ViewHolder {


        private TextView contentView;
        private TextView createUserView;
        private TextView createTimeView;

        public HistoryItemHolder(Context context) {
            super(context);
            this.context = context;
            contentView = findViewById(R.id.tv_history_content);
            createUserView = findViewById(R.id.tv_history_createuser);
            createTimeView = findViewById(R.id.tv_history_createtime);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.item_sup_matters_history;
        }

        public void bind(SupervisionMattersHistoryListBean.HistoryBean item) {
            // Null or empty content shows as an empty string; otherwise each "<br>" becomes a
            // newline, e.g. "Step 1<br>Step 2" shows on two lines.
            String content
                    = "";
            if (!TextUtils.isEmpty(item.content)) {
                if (item.content.contains("<br>")) {
                    content = item.content.replace("<br>", "\n");
                }else{
                    content = item.content;
                }
            }
            contentView.setText(content);
            createUserView.setText(item.createuser);
            // The raw value is parsed with a full date-time pattern, and formatDate receives both
            // the "HH:mm" pattern and a day pattern, where the comment rows pass null instead of
            // "HH:mm".
            createTimeView.setText(
                    StringUtils.formatDate(
                            StringUtils.parseDate(item.createtime,
                                    "yyyy-MM-dd HH:mm:ss"
                            ),
                            "HH:mm",
                            "yyyy-MM-dd"
                    )
            );
        }
    }
}
