/*
 * An ArrayAdapter of RecordBean that adds only a constructor taking the row layout resource.
 */
package com.example.irtemperature;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MeasureRecordAdapter extends ArrayAdapter<RecordBean> {
    public MeasureRecordAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
