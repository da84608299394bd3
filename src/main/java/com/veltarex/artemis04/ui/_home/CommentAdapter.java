/*
 * Renders a list of comments where each row shows the author's avatar, a name built from
 * department, post and user name, a date, the text, and a nested list of replies. The outer
 * adapter recycles rows through a CommentItemHolder stored as the row view's tag. Each holder owns
 * its own ReplyAdapter attached to the row's child list and refills it on every bind. Reply rows
 * reuse the comment layout but hide their own child list and reply icon, so nesting stops at one
 * level. Taps on a comment's reply icon go to the OnReplyClickListener with that row's position.
 */
package com.veltarex.artemis04.ui._home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.dr._home.SupervisionMattersCommentListBean;
import com.veltarex.artemis04.ui.views.InnerMyPTRFatherSwipeListView;
import com.veltarex.service.util.ServiceUtil;

import g.api.tools.StringUtils;
import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.adapter.ViewHolder;

public class CommentAdapter extends BaseListAdapter<SupervisionMattersCommentListBean.DataBean> {
    private DisplayImageOptions options;
    /**
     * Receives reply-icon taps; it is invoked from the click handler that each comment row sets in
     * bind.
     */
    private OnReplyClickListener listener;
    /**
     * Fixed for the adapter's life and copied into each new holder, so recycled rows always agree
     * on whether the reply icon shows.
     */
    private boolean showReply;

    public CommentAdapter(Context context, OnReplyClickListener listener, boolean showReply) {
        super(context);
        // Avatar display options with the rounding parameter set to 15dp converted to pixels,
        // shared by every comment row.
        options = RefreshBinder.createRoundedImageOptions(StringUtils.dip2px(context, 15));
        this.listener = listener;
        this.showReply = showReply;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentItemHolder holder;
        if (convertView == null) {
            holder = new CommentItemHolder(this.context, showReply);
            convertView = holder.getConvertView();
            convertView.setTag(holder);
        } else {
            holder = (CommentItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position), options, position, getCount());
        return convertView;
    }

    /**
     * Static nested adapter with no reference to the outer listener, so reply rows get no click
     * handling.
     */
    private static class ReplyAdapter extends BaseListAdapter<SupervisionMattersCommentListBean.Reply> {
        private DisplayImageOptions options;

        public ReplyAdapter(Context context) {
            super(context);
            // Same rounded avatar options as comment rows, built per ReplyAdapter, so each comment
            // row view builds its own.
            options = RefreshBinder.createRoundedImageOptions(StringUtils.dip2px(context, 15));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyItemHolder holder;
            if (null == convertView) {
                holder = new ReplyItemHolder(this.context);
                convertView = holder.getConvertView();
                convertView.setTag(holder);
            } else {
                holder = (ReplyItemHolder) convertView.getTag();
            }
            holder.bind(getItem(position), options, position, getCount());
            return convertView;
        }


        /**
         * These field initializers run right after super(context) returns and before the
         * constructor body, so the lookups see the view the superclass has set up by then.
         */
        private class ReplyItemHolder extends ViewHolder {
            ImageView headerView = findViewById(R.id.iv_header);
            TextView nameView = findViewById(R.id.tv_name);
            TextView timeView = findViewById(R.id.tv_time);
            TextView contentView = findViewById(R.id.tv_content);
            TextView replyIcon = findViewById(R.id.tv_to_reply_font_icon);
            TextView shortLine = findViewById(R.id.tv_line);
            TextView longLine = findViewById(R.id.tv_line_long);
            InnerMyPTRFatherSwipeListView childList = findViewById(R.id.child_lv);

            public ReplyItemHolder(Context context) {
                super(context);
                // Replies use the comment layout, so its nested list is hidden to stop a further
                // level of replies from showing.
                childList.setVisibility(View.GONE);
                ServiceUtil.setIconFont(context, replyIcon);
            }

            @Override
            protected int onSetConvertViewResId() {
                return R.layout.item_sup_matters_comment;
            }

            /**
             * The name joins department, post and user name with no separator and skips empty
             * parts, e.g. "Ops", "" and "Li" give "OpsLi"; item.creater must be non-null.
             */
            public void bind(SupervisionMattersCommentListBean.Reply item, DisplayImageOptions options, int position, int count) {
                ImageLoader.getInstance().displayImage(item.creater.header, headerView, options);
                StringBuffer nameBuffer = new StringBuffer();
                if (!TextUtils.isEmpty(item.creater.depaterment)) {
                    nameBuffer.append("" + item.creater.depaterment);
                }
                if (!TextUtils.isEmpty(item.creater.post)) {
                    nameBuffer.append("" + item.creater.post);
                }
                if (!TextUtils.isEmpty(item.creater.uname)) {
                    nameBuffer.append(item.creater.uname);
                }
                nameView.setText(nameBuffer.toString());
                // Parsed with the day-only pattern and passed to formatDate with null as the first
                // format, the same as the comment rows.
                timeView.setText(
                        StringUtils.formatDate(
                                StringUtils.parseDate(item.createtime,
                                        "yyyy-MM-dd"
                                ),
                                null,
                                "yyyy-MM-dd"
                        )
                );
                contentView.setText(item.content);
                // Replies cannot be replied to, so the icon is hidden here whatever the outer
                // showReply is.
                replyIcon.setVisibility(View.GONE);
                // Every reply except the last gets the short divider and the last gets the long
                // one; with 3 replies, positions 0 and 1 are short and 2 is long.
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


    /**
     * Non-static so bind can reach the outer adapter's listener.
     */
    private class CommentItemHolder extends ViewHolder {
        ImageView headerView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView replyIcon;
        TextView shortLine;
        TextView longLine;
        InnerMyPTRFatherSwipeListView childList;
        ReplyAdapter replyAdapter;
        boolean showReply;

        public CommentItemHolder(Context context, boolean showReply) {
            super(context);
            this.showReply = showReply;
            headerView = findViewById(R.id.iv_header);
            nameView = findViewById(R.id.tv_name);
            timeView = findViewById(R.id.tv_time);
            contentView = findViewById(R.id.tv_content);
            replyIcon = findViewById(R.id.tv_to_reply_font_icon);
            shortLine = findViewById(R.id.tv_line);
            longLine = findViewById(R.id.tv_line_long);
            childList = findViewById(R.id.child_lv);
            ServiceUtil.setIconFont(context, replyIcon);
            // Visibility is set once per holder, not per bind, which holds because showReply never
            // changes after construction.
            if (showReply) {
                replyIcon.setVisibility(View.VISIBLE);
            } else {
                replyIcon.setVisibility(View.GONE);
            }
            // One ReplyAdapter per comment row view; bind swaps its data instead of creating a new
            // adapter, so a recycled row keeps the same child adapter.
            replyAdapter = new ReplyAdapter(context);
            childList.setAdapter(replyAdapter);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.item_sup_matters_comment;
        }

        public void bind(SupervisionMattersCommentListBean.DataBean item, DisplayImageOptions options, final int position, int count) {
            ImageLoader.getInstance().displayImage(item.creater.header, headerView, options);
            StringBuffer nameBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(item.creater.depaterment)) {
                nameBuffer.append("" + item.creater.depaterment);
            }
            if (!TextUtils.isEmpty(item.creater.post)) {
                nameBuffer.append("" + item.creater.post);
            }
            if (!TextUtils.isEmpty(item.creater.uname)) {
                nameBuffer.append(item.creater.uname);
            }
            nameView.setText(nameBuffer.toString());
            timeView.setText(
                    StringUtils.formatDate(
                            StringUtils.parseDate(item.createtime,
                                    "yyyy-MM-dd"
                            ),
                            null,
                            "yyyy-MM-dd"
                    )
            );
            contentView.setText(item.content);
            // The listener is replaced on each bind so the captured position is the row's current
            // one, not the one it had when the view was first created.
            replyIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onReplyClick(v, position);
                }
            });

            // The nested list shows only for a non-null, non-empty reply list.
            if (item.reply != null && item.reply.size() > 0) {
                childList.setVisibility(View.VISIBLE);
            } else {
                childList.setVisibility(View.GONE);
            }

            // Non-last rows use the short line. The last row uses the long line only when it has
            // no replies, because a visible reply list then follows and its own last row draws the
            // long line. E.g. count 3 at position 2 with 2 replies gives a short line here and a
            // long line on reply 1.
            if (position < (count - 1)) {
                shortLine.setVisibility(View.VISIBLE);
                longLine.setVisibility(View.GONE);
            } else {
                if (item.reply != null && item.reply.size() > 0) {
                    shortLine.setVisibility(View.VISIBLE);
                    longLine.setVisibility(View.GONE);
                } else {
                    shortLine.setVisibility(View.GONE);
                    longLine.setVisibility(View.VISIBLE);
                }

            }
            // Data is set even when null or empty; the visibility chosen above keeps the list
            // hidden then.
            replyAdapter.setDatas(item.reply);
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to receive the tapped view and the comment's position in this
     * adapter.
     */
    public interface OnReplyClickListener {
        public void onReplyClick(View v, int position);
    }
}
