/*
 * Feeds a grid from a list of file path strings, building a fresh cell for each position that
 * shows the path as an image and wires three buttons. Share sends the file through an ACTION_SEND
 * chooser. Delete asks for confirmation, then removes the file from disk and its entry from the
 * list. Preview opens COM_TECHTOD_PreviewActivity with the path and finishes the current screen.
 * The list is the caller's own reference, so removals made here show up in the caller's list too.
 */
package com.galtarex.indianselfiecamera.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_MainActivity;
import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_PreviewActivity;
import com.galtarex.indianselfiecamera.R;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Constant;

import java.io.File;
import java.util.ArrayList;

public class COM_TECHTOD_GridAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list object, so both sides share
     * one list.
     */
    ArrayList<String> imageList = new ArrayList<>();
    int layoutResourceId;

    public COM_TECHTOD_GridAdapter(Context context, int layoutResourceId, ArrayList<String> imageList) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // The count tracks the live list size, so once delete removes an entry the grid shows one
        // cell fewer on its next refresh.
        return imageList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position, e.g. the third cell gets id 2.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call with no parent, so the passed-in view is never
        // reused.
        View rowView = inflater.inflate(R.layout.com_techtod_layout_grid, null);

        ImageView imageView = rowView.findViewById(R.id.image);
        // Sizes the image container and the three buttons through SetUILinear, using fixed values.
        COM_TECHTOD_MainActivity.SetUILinear(context, rowView.findViewById(R.id.layout_img), 497, 475, 0);
        ImageView share = rowView.findViewById(R.id.share);
        ImageView del = rowView.findViewById(R.id.delete);
        ImageView preview = rowView.findViewById(R.id.view);

        COM_TECHTOD_MainActivity.SetUILinear(context, share, 46, 69, 0);
        COM_TECHTOD_MainActivity.SetUILinear(context, del, 46, 69, 0);
        COM_TECHTOD_MainActivity.SetUILinear(context, preview, 46, 69, 0);

        // The stored path string is parsed straight into a URI to load the thumbnail.
        imageView.setImageURI(Uri.parse(imageList.get(position)));

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String imagePath = imageList.get(position);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(imagePath).getAbsolutePath()));
                sharingIntent.setType("video/*");
                // If no app can take the share, the exception is caught and the tap has no visible
                // effect.
                try {
                    context.startActivity(sharingIntent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is built and passed on with its path.
                DeleteVieo(imageList.get(position), position);
            }
        });

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, COM_TECHTOD_PreviewActivity.class);
                i.putExtra("imagePath", imageList.get(position));
                // Sets a shared static flag before launching the preview.
                COM_TECHTOD_Constant.previewSource = 1;
                context.startActivity(i);
                ((Activity) context).finish();
            }
        });
        notifyDataSetChanged();
        return rowView;
    }

    /**
     * Nothing changes until the user confirms with "yes".
     */
    private void DeleteVieo(final String filePath, final int position) {

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);

        deleteDialog.setMessage("Are you sure,You want to Delete?");

        deleteDialog.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(filePath);
                        // Each of the three outcomes (deleted, delete failed, file missing) shows
                        // its own long toast.
                        if (file.exists()) {

                            if (file.delete()) {
                                Toast.makeText(context, "Video Deleted", Toast.LENGTH_LONG).show();
                                // The entry is removed only after the file delete succeeds. For
                                // example, removing position 2 from five entries leaves four, and
                                // the later paths shift down by one.
                                imageList.remove(position);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "Error while deleting video", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "Sorry,Video not Exist", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        deleteDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" only dismisses the dialog, leaving both the file and the list
                        // unchanged.
                        dialog.dismiss();
                    }
                });
        deleteDialog.create().show();

    }
}
