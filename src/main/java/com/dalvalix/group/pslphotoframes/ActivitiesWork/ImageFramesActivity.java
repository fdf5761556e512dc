/*
 * Lets the user pick a frame from a three-column grid that is built in code, with no layout file.
 * The anonymous adapter takes its size and images from Constant.imageGallery and shows each
 * drawable in a recycled ImageView. A tap hands the tapped position back to the caller through
 * setResult and then finishes.
 */
package com.dalvalix.group.pslphotoframes.ActivitiesWork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvalix.group.pslphotoframes.Constants.Constant;

/** Shows the frames; a tap returns the frame's index as the string extra "result". */
public class ImageFramesActivity extends Activity implements AdapterView.OnItemClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter()
        {
            public int getCount()
            {
                return Constant.imageGallery.length;
            }

            public Object getItem(int position)
            {
                return Constant.imageGallery[position];
            }

            public long getItemId(int position)
            {
                // The position doubles as the id, so the id passed to onItemClick equals the index
                // in imageGallery.
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Reuses a recycled cell when the grid offers one, since every cell is a plain
                // ImageView; only first-time cells are created.
                final ImageView image = convertView != null ? (ImageView) convertView : new ImageView(ImageFramesActivity.this);
                // Each cell fills its column and is fixed at 160 pixels high, whatever the frame's
                // proportions.
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
                image.setImageResource(Constant.imageGallery[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The index travels as a string, so the receiver gets the number back by parsing it.
        setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
        finish();
    }
}
