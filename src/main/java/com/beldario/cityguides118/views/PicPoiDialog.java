/*
 * Builds an AlertDialog crediting a point-of-interest picture: the constructor fills the
 * pic_dialog layout and prepares the builder, and show displays it. Each of the three fields is
 * hidden when its value is null or empty, so a picture with only an owner shows a single line
 * above the OK button.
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

/**
 * Reuses the pic_dialog layout: the owner's name, the licence and the link to the original, the
 * last two as HTML.
 */
public class PicPoiDialog {
    private AlertDialog.Builder alert;

    /**
     * The license text fills the layout's description slot, which is why the log line labels it as
     * the description.
     */
    public PicPoiDialog(Context context, String ownerName, String license, String originalLink) {
        Log.d("Pic", "description = " + license);
        Log.d("Pic", "original = " + originalLink);
        alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pic_dialog, null, false);
        TextView owner = (TextView) view.findViewById(R.id.pic_dialog_owner);
        if (ownerName != null && !ownerName.isEmpty()) owner.setText(ownerName);
        else owner.setVisibility(View.GONE);
        TextView descript = (TextView) view.findViewById(R.id.pic_dialog_description);
        if (license != null && !license.isEmpty()) {
            // Both license and originalLink are parsed as HTML, so any links they contain become
            // tappable through LinkMovementMethod.
            descript.setText(Html.fromHtml(license));
            descript.setMovementMethod(LinkMovementMethod.getInstance());
        } else descript.setVisibility(View.GONE);
        TextView original = (TextView) view.findViewById(R.id.pic_dialog_original);
        // The whole link text comes from originalLink, so it becomes tappable only if it already
        // contains its own anchor markup.
        if (originalLink != null && !originalLink.isEmpty()){
            original.setText(Html.fromHtml(originalLink));
            original.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else original.setVisibility(View.GONE);
        alert.setView(view);
        // The OK handler does nothing; pressing the button only closes the dialog.
        alert.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }

    /**
     * Every call builds and shows a fresh dialog from the same builder.
     */
    public void show(){
        alert.show();
    }
}
