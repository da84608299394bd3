/*
 * Inflates a layout once per holder and uses view tags to tell whether a view already shows a
 * given item.
 */
package g.api.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewHolder {

    protected Context context;

    public ViewHolder(Context context) {
        this.context = context;
        // This runs before the subclass constructor body and its field initializers, so the
        // returned id should not depend on subclass fields; 0 leaves convertView null until
        // setConvertView is called.
        int convertViewId = onSetConvertViewResId();
        if (convertViewId != 0) {
            convertView = LayoutInflater.from(context).inflate(convertViewId, null);
        }
    }

    private View convertView;

    public void setTag(Object tag, View view) {
        if (view != null)
            view.setTag(tag);
    }

    public Object getTag(View view) {
        return view != null ? view.getTag() : null;
    }

    /**
     * 判断是否更换tag
     *
     * @param tag
     * @param view
     * @return true 不一样需要刷新， false 一样不需要刷新
     */
    public boolean isDifferentTag(Object tag, View view) {
        // A null tag always reports true and is stored; an equal tag returns false without
        // touching the view.
        if (tag == null || !(tag).equals(getTag(view))) {
            setTag(tag, view);
            return true;
        } else {
            return false;
        }
    }

    public View getConvertView() {
        return convertView;
    }

    protected void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    protected abstract int onSetConvertViewResId();

    protected <T extends View> T findViewById(int id) {
        return convertView.findViewById(id);
    }
}
