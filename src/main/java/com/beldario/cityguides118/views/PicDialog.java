/*
 * Builds an AlertDialog describing a picture, using the pic_dialog layout: its owner, its
 * description and a link to the original. Each of these is hidden when its text is null or empty.
 * The builder is prepared in the constructor and show displays it.
 */
package com.beldario.cityguides118.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldario.cityguides118.R;

public class PicDialog {
    private AlertDialog.Builder alert;

    public PicDialog(Context context, String own, String descr, String orig) {
        Log.d("Pic", "description = " + descr);
        Log.d("Pic", "original = " + orig);
        alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pic_dialog, null, false);
        TextView owner = (TextView) view.findViewById(R.id.pic_dialog_owner);
        if (own != null && !own.isEmpty()) owner.setText(own);
        else owner.setVisibility(View.GONE);
        TextView description = (TextView) view.findViewById(R.id.pic_dialog_description);
        if (descr != null && !descr.isEmpty()) description.setText(descr);
        else description.setVisibility(View.GONE);
        TextView original = (TextView) view.findViewById(R.id.pic_dialog_original);
        // The original URL becomes the href of an anchor with fixed link text, and
        // LinkMovementMethod makes that link tappable.
        if (orig != null && !orig.isEmpty()){
            original.setText(Html.fromHtml("<a href="+orig+">Wikimedia.org"));
            original.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else original.setVisibility(View.GONE);
        alert.setView(view);
        // The OK handler is empty; the button only closes the dialog.
        alert.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }

    /**
     * Each call creates and shows a new dialog from the same builder.
     */
    public void show(){
        alert.show();
    }
}
