/*
 * Feeds an expandable list with question rows that open to show their answer rows, both drawn with
 * Android's plain one-line text layouts. Both lists are read in place by index, so the question at
 * index i must have its answers at index i of answers. setInflater must be called before the list
 * draws any row.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Questions are the groups; answers.get(group) is the list of answer strings shown under it.
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<String> questions;
    /**
     * Each element must be an ArrayList<String>; any other type fails the casts below.
     */
    private ArrayList<Object> answers;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * The lists are kept as given, not copied, so changing them outside changes what the adapter
     * reports.
     */
    public MyExpandableAdapter(ArrayList questions, ArrayList answers) {
        this.questions = questions;
        this.answers = answers;
    }

    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws once a group is counted that has no entry in answers, for example when answers is
        // shorter than questions.
        return ((ArrayList<String>) answers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ArrayList<String>) answers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group, which the list accepts because hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; the cast below relies on the platform layout
        // being a single TextView.
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are plain text, so tapping one does nothing.
        return false;
    }
}
