/*
 * Shows the title of each entry in the activity's current book list as one ListView row. getCount
 * and getView read activity.bookItems on every call, so when MainHandler swaps bookItems and calls
 * notifyDataSetChanged the rows follow the new list. Each row view is inflated once and then
 * reused through a ViewHolder stored in its tag.
 */
package com.obvitra.enjoybook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvitra.enjoybook.mingzhu.R;

import java.util.LinkedHashMap;

class ArticleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    final EnjoyBookActivity activity;

    public ArticleListAdapter(EnjoyBookActivity activity, Context context) {
        super();
        this.activity = activity;
    	inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return activity.bookItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are read straight from activity.bookItems by position rather than through getItem. Each
     * entry must be a LinkedHashMap with a String under "title", or the casts fail.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(activity);
            convertView = inflater.inflate(R.layout.article_list_item, null);
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.articletitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.titleView.setText((String)((LinkedHashMap)activity.bookItems.get(position)).get("title"));
        return convertView;
    }
}
