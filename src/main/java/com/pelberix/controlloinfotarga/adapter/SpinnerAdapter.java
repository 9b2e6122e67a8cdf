/*
 * Shows an array of StringPair values in a spinner and displays each pair's second string. The
 * closed spinner shows a centered light-blue label, and the open list shows black labels with
 * padding. Every call builds a new TextView and ignores convertView. getItem returns the
 * StringPair itself.
 */
package com.pelberix.controlloinfotarga.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelberix.controlloinfotarga.model.StringPair;

public class SpinnerAdapter extends ArrayAdapter {

    private Context context;
    private StringPair items[];

    public SpinnerAdapter(Context context, int resource, StringPair[] items) {
        super(context, resource, items);
        this.context=context;
        this.items=items;
    }

    public StringPair getItemAt(int position){
        return items[position];
    }

    @Override
    public int getCount(){
        // Counts the array given to the constructor, so the superclass's copy of the items is not
        // consulted.
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView=new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        textView.setPadding(8,8,8,8);
        textView.setText(items[position].getSecond());

        return  textView;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are stable only while the array is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView=new TextView(context);
        textView.setTextColor(Color.parseColor("#BBDEFB"));
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(items[position].getSecond());

        return  textView;
    }
}
