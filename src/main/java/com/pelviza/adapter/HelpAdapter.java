/*
 * Binds GestureBean items to list rows showing an image resource, name and document text, and
 * picks the row layout from the type given at construction. Rows are reused through a ViewHolder
 * stored in the row's tag, and the list is read by reference on every call.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.bean.GestureBean;
import com.pelviza.vegarena.R;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter{
    private List<GestureBean> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The two-argument constructor leaves this as the empty string, which selects the help layout.
     */
    private String type = "";

    public HelpAdapter(List<GestureBean> list, Context context) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    public HelpAdapter(List<GestureBean> list, Context context,String type) {
        this.list = list;
        this.context = context;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Only the exact string "set" picks the settings layout; any other value, including
            // null, falls back to item_help. Because type never changes after construction,
            // recycled rows always come from the same layout.
            if("set".equals(type)){
                convertView = mInflater.inflate(R.layout.item_introduce_setting, null);
            }else{
                convertView = mInflater.inflate(R.layout.item_help, null);
            }
            holder = new ViewHolder();
            // Both layouts must define these three ids, since the binding below uses each view
            // without a null check.
            holder.img = (ImageView) convertView.findViewById(R.id.item_gesture_img);
            holder.txtName = (TextView) convertView.findViewById(R.id.item_gesture_name);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.item_gesture_doc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GestureBean bean = list.get(position);
        holder.img.setImageResource(bean.getImg());
        holder.txtName.setText(bean.getName());
        holder.txtDesc.setText(bean.getDocument());
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView txtName;
        TextView txtDesc;
    }
}
