/*
 * Lists the entries of activity.categoryItems, one row per entry, each showing an image and a
 * title. Count and row data are read from the activity's list on every call, so the adapter keeps
 * no copy of its own. Row views are inflated once and reused through a ViewHolder stored in the
 * view tag.
 */
package com.obvitra.enjoybook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitra.enjoybook.mingzhu.R;

import java.util.LinkedHashMap;

class AuthorListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    final EnjoyBookActivity activity;

    public AuthorListAdapter(EnjoyBookActivity activity, Context context) {
        super();
        this.activity = activity;
    	inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return activity.categoryItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
        	viewHolder = new ViewHolder(activity);
            convertView = inflater.inflate(R.layout.author_list_item, null);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.authorimage);
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.authortitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Both "img" and "title" must hold Integer resource ids. The image id becomes the row
        // background and the title id is resolved by setText(int), so a plain String under "title"
        // would fail the cast.
        viewHolder.imageView.setBackgroundResource(((Integer)((LinkedHashMap)activity.categoryItems.get(position)).get("img")).intValue());
        viewHolder.titleView.setText(((Integer)((LinkedHashMap)activity.categoryItems.get(position)).get("title")).intValue());

        return convertView;
    }
}
