/*
 * Button that acts on an offline map for whichever screen hosts it, in a mode chosen by a string.
 * setType stores the mode and sets the label, and setMyOnClickListener ties the click to the host
 * screen and a map file. A click then does one of four things: it asks before deleting the file,
 * starts a download, cancels one, or deletes the file and downloads again. After a delete or
 * cancel it calls the host's refresh method, which may call setType again. setType must run before
 * the first click, because the click reads the mode.
 */
package com.beldario.cityguides118.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.map_module.RoutingActivity;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.preferences.SettingsActivity;

import java.io.File;
import java.util.Random;

public class DownloadButton extends AppCompatButton{
    final String LOG_TAG ="DownloadButton";
    String oldType;
    /**
     * Current mode. setType labels "startDownload", "cancel" and "update" and labels any other
     * value as delete, but the click only reacts to "delete" and to those three.
     */
    String type;

    public DownloadButton(Context context) {
        super(context);

    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Binds the click handler. parent is only tested against SettingsActivity, and activity only
     * against SuperMapActivity and RoutingActivity. fileForDelete is what delete and update
     * remove.
     */
    public void setMyOnClickListener(final Activity activity, final Object parent, final File fileForDelete){
       setOnClickListener(new OnClickListener() {
            // These host references are filled on each click and keep their values across clicks.
            // Each click sets at most one of them.
            RoutingActivity routingActivity = null;
            SuperMapActivity superMapActivity = null;
            SettingsActivity settingsActivity = null;

            @Override
            public void onClick(View v) {
                Log.d("Test", "Click");
                // SettingsActivity is tested on parent first, so a settings host wins even when
                // activity is also a map screen.
                if(parent instanceof SettingsActivity) settingsActivity = (SettingsActivity)parent;
                else if(activity instanceof SuperMapActivity) superMapActivity = (SuperMapActivity)activity;
                else if(activity instanceof RoutingActivity) routingActivity = (RoutingActivity)activity;

                if (type.equals("delete")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The spinner sits hidden inside the dialog and is only shown once OK is
                    // pressed. The delete then runs in the same dialog callback.
                    final ProgressBar myProgressbar = new ProgressBar(activity);
                    myProgressbar.setVisibility(View.GONE);
                    builder.setMessage(activity.getString(R.string.map_delete_offline_map));
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            myProgressbar.setVisibility(View.VISIBLE);
                            renameAndDelete(fileForDelete);

                            // After deleting, the refresh call that runs depends on which host
                            // reference was set above; each host has its own method.
                            if(settingsActivity !=null) {
                                settingsActivity.checkVectorButton();
                            } else if(superMapActivity !=null) {
                                superMapActivity.checkDownloadButton();
                            } else if(routingActivity !=null) {
                                routingActivity.checkVectorButton();
                            }
                        }
                    });
                    builder.setView(myProgressbar);
                    builder.setNegativeButton(activity.getString(R.string.default_cancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else if (type.equals("startDownload")) {
                    if(settingsActivity !=null) {
                        settingsActivity.startVectorMapDownload();
                    } else if(superMapActivity !=null) {
                        superMapActivity.startDownload();
                        // Only the map screen shows a toast naming the folder the download goes
                        // to.
                        Toast.makeText(superMapActivity, "Download map to "+new Helper(superMapActivity).getZenrafenFolder(), Toast.LENGTH_LONG).show();
                    } else if(routingActivity !=null) {
                        routingActivity.startVectorMapDownload();
                    }
                } else if (type.equals("cancel")) {
                    if(settingsActivity !=null) {
                        // Settings and routing hosts stop through their downloadHelper with
                        // argument 0, while the map screen uses its own stopDownload.
                        settingsActivity.downloadHelper.stopDownload(0);
                    } else if(superMapActivity !=null) {
                        superMapActivity.stopDownload();
                    } else if(routingActivity !=null) {
                        routingActivity.downloadHelper.stopDownload(0);
                    }
                    // The refresh runs after the stop for every kind of host, so the host can move
                    // the button out of cancel mode.
                    if(settingsActivity !=null) {
                        settingsActivity.checkVectorButton();
                    } else if(superMapActivity !=null) {
                        superMapActivity.checkDownloadButton();
                    } else if(routingActivity !=null) {
                        routingActivity.checkVectorButton();
                    }
                } else if (type.equals("update")) {
                    // Update only reacts for a settings host: the old file is removed first and
                    // then a fresh download starts. For map hosts this click does nothing.
                    if(settingsActivity !=null) {
                        renameAndDelete(fileForDelete);
                        settingsActivity.startVectorMapDownload();
                    }
                }
            }
        });
    }

    /**
     * Builds a two-state background that shows normal_color normally and the LightBlue colour
     * resource while pressed. setBackground exists from Jelly Bean on, so older versions use
     * setBackgroundDrawable.
     */
    public void setBackGround(int normal_color){
        ColorDrawable normalColor = new ColorDrawable(normal_color);
        ColorDrawable pressedColor = new ColorDrawable(this.getResources().getColor(R.color.LightBlue));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedColor);
        // The wildcard state must come after the pressed state because StateListDrawable takes the
        // first match, so normal_color shows when not pressed and LightBlue when pressed.
        stateListDrawable.addState(StateSet.WILD_CARD, normalColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(stateListDrawable);
        } else {
            this.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Sets the mode and the label. downloadProgeress is only shown in cancel mode; for example, 42
     * gives the cancel text followed by " (42%)". Any mode other than the three named ones is
     * labelled as delete.
     */
    public void setType(String type, int downloadProgeress) {
        this.type = type;
        Log.d(LOG_TAG, "setType= "+this.type);
        if(this.type.equals("startDownload")) {
            setText(getResources().getString(R.string.default_download));
        } else if(this.type.equals("cancel")) {
            setText(getResources().getString(R.string.default_cancel) +" ("+downloadProgeress+"%)");
        } else if(this.type.equals("update")) {
            setText(getResources().getString(R.string.renew));
        } else {
            setText(getResources().getString(R.string.default_delete));
        }
    }

    /**
     * Renames the target to a sibling with an underscore prefix and a random suffix from 0 to 99,
     * so "maps" might become "_maps57". The original path is then free before the recursive delete
     * walks the renamed tree.
     */
    private void renameAndDelete(File fileForRname) {
        File renamed = new File(fileForRname.getParent()+File.separator+"_"+fileForRname.getName()+new Random().nextInt(100));
        // If the name is taken (a leftover of an earlier delete), the original is deleted in place.
        if (!fileForRname.renameTo(renamed)) {
            renamed = fileForRname;
        }
        deleteRecursive(renamed);
    }

    /**
     * Deletes children depth first, because File.delete only removes a directory once it is empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
