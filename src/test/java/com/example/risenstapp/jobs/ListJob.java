package com.example.risenstapp.jobs;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A job on a configured list view: what the stand-in was asked, what it holds, what a list shows. */
public abstract class ListJob extends JobTest {

    /** The last request to the stand-in that contains the text, or null. */
    protected String asked(String text) {
        String found = null;
        // The loop runs over a copy, so requests recorded meanwhile do not disturb it.
        for (String call : new ArrayList<String>(server.calls)) {
            // found keeps being overwritten, so the last matching request wins.
            found = call.contains(text) ? call : found;
        }
        return found;
    }

    /** The stand-in's rows of data/rows/NAME.json as they are now. */
    protected List<Map<String, String>> rows(String name) throws Exception {
        // A copy, so later changes on the server do not alter rows a test already holds.
        return new ArrayList<Map<String, String>>(server.rows(name));
    }

    /** The number of data rows of the list with that id on the top screen (headers and footers aside). */
    protected int rowCount(int id) {
        Adapter a = ((ListView) top().findViewById(id)).getAdapter();
        // A list with headers or footers wraps its adapter, whose count includes them. For
        // example, 7 rows plus a header give 8, while the wrapped adapter gives 7.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    protected boolean shown(int id) {
        return top().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
