/*
 * Binds a list of GestureBean items to rows inflated from item_gesture_document, showing each
 * item's image resource, name and document text. The list passed to the constructor is held by
 * reference, so getCount and getView read whatever it holds at call time. getView reuses rows
 * through a ViewHolder stored in the row's tag.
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

public class GestureAdapter extends BaseAdapter{
    private List<GestureBean> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public GestureAdapter(List<GestureBean> list,Context context) {
        this.list = list;
        this.context = context;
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
        // Uses the position itself as the id, so ids stay stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a freshly inflated row runs the findViewById lookups; a recycled row gets its
        // cached holder back from the tag, which works because every row is tagged here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gesture_document, null);
            holder = new ViewHolder();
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
