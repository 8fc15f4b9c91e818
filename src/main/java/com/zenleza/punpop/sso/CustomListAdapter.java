/*
 * Adapts parallel arrays to a list of rows: entry i of topic and entry i of date fill row i.
 */
package com.zenleza.punpop.sso;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] topic;
    private final String[] date;
    private final String[] id;

    /**
     * Only topic is given to the superclass, so the row count equals topic.length. The date array
     * must be at least that long, or getView throws ArrayIndexOutOfBoundsException.
     */
    public CustomListAdapter(Activity context, String[] topic, String[] date, String[] id) {
        super(context, R.layout.news_lists_adapter, topic);
        this.context = context;
        this.topic = topic;
        this.date = date;
        this.id = id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.news_lists_adapter, null, true);
        TextView topicText = (TextView) rowView.findViewById(R.id.topicText);
        TextView dateText = (TextView) rowView.findViewById(R.id.dateText);

        topicText.setText(topic[position]);
        dateText.setText(date[position]);

        return rowView;
    }

}
