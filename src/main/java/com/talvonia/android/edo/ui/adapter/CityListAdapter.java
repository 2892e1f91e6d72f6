/*
 * Shows provinces as groups and their cities as children, and filters them by typed text.
 * allGroups and allChildren keep the full data. groups and children are what the list shows, and
 * publishResults swaps them. Both pairs are parallel arrays: the cities of groups[i] are
 * children[i]. The filter builds a new pair on the Filter's worker thread, then publishResults
 * installs it and expands or collapses every group.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities. The filter keeps the cities whose name contains the typed text
 * (all cities of a province whose name contains it) and expands the provinces that are left;
 * an empty text shows everything, collapsed.
 */
public class CityListAdapter extends BaseExpandableListAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final ExpandableListView listView;
    private final String[] allGroups;
    private final String[][] allChildren;
    /**
     * groups starts as the same array as allGroups, and children as allChildren, until a filter
     * result replaces them.
     */
    private String[] groups;
    private String[][] children;
    private Filter filter;

    public CityListAdapter(Context context, ExpandableListView listView, String[] groups, String[][] children) {
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.allGroups = groups;
        this.allChildren = children;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and filtering changes which item sits at a position, so they cannot
        // be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Both views use stock layouts, each showing one line in android.R.id.text1.
        return text(android.R.layout.simple_expandable_list_item_1, groups[groupPosition], convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, children[groupPosition][childPosition], convertView, parent);
    }

    private View text(int layout, String text, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and kept, so repeated calls share one filter and its queue of
        // pending requests.
        if (filter == null) {
            filter = new CityFilter();
        }
        return filter;
    }

    private class CityFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The text is trimmed, so "  " acts like empty text. contains("") is true for every
            // name, so empty text keeps the full data.
            String text = constraint == null ? "" : constraint.toString().trim();
            List<String> keptGroups = new ArrayList<String>();
            List<String[]> keptChildren = new ArrayList<String[]>();
            for (int i = 0; i < allGroups.length; i++) {
                // A matching province keeps all its cities unfiltered. Example: text "Gu" matches
                // "Guangdong", so all of its cities stay even if none contain "Gu".
                if (allGroups[i].contains(text)) {
                    keptGroups.add(allGroups[i]);
                    keptChildren.add(allChildren[i]);
                    continue;
                }
                // Otherwise only the cities that contain the text are kept. A province with none
                // of them is dropped. Matching is case-sensitive.
                List<String> cities = new ArrayList<String>();
                for (String city : allChildren[i]) {
                    if (city.contains(text)) {
                        cities.add(city);
                    }
                }
                if (!cities.isEmpty()) {
                    keptGroups.add(allGroups[i]);
                    keptChildren.add(cities.toArray(new String[cities.size()]));
                }
            }
            FilterResults results = new FilterResults();
            // The new groups and children go back as one Object[] so that publishResults can
            // unpack them together. count is the number of provinces kept.
            results.values = new Object[]{keptGroups.toArray(new String[keptGroups.size()]),
                    keptChildren.toArray(new String[keptChildren.size()][])};
            results.count = keptGroups.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Object[] values = (Object[]) results.values;
            // publishResults runs on the UI thread, so swapping the arrays here cannot race with
            // the list's getters.
            groups = (String[]) values[0];
            children = (String[][]) values[1];
            notifyDataSetChanged();
            // The text is trimmed and tested the same way as in performFiltering. Any text expands
            // every remaining province so the matches show, and empty text collapses them all.
            boolean expand = constraint != null && constraint.toString().trim().length() > 0;
            // The loop runs after notifyDataSetChanged and uses the new groups length, so it only
            // touches indices the list now has.
            for (int i = 0; i < groups.length; i++) {
                if (expand) {
                    listView.expandGroup(i);
                } else {
                    listView.collapseGroup(i);
                }
            }
        }
    }
}
