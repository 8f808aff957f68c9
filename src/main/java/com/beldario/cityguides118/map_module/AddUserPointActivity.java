/*
 * Edits the name and description of a stored user point identified by the "id" intent extra.
 * onCreate reads both columns from UserTable to prefill the form, then wires Add to write the
 * edited texts back to the same id and Cancel to finish without writing. Each button sends an
 * analytics event and sets a result code before finishing, so the caller can tell whether a change
 * was saved. Pressing Done in either text field hides the soft keyboard.
 */
package com.beldario.cityguides118.map_module;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.DbManager;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.SubActivity;

import java.util.HashMap;

public class AddUserPointActivity extends SubActivity {

    static final String TAG = "AddUserPointActivity";

    /**
     * Hands this class's tag to the SubActivity field of the same name, which the static TAG here
     * hides.
     */
    @Override
    public void setTag() {
        super.TAG = AddUserPointActivity.TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_add_user_point);
        // Key of the UserTable row that is both read below for prefilling and updated when Add is
        // pressed.
        final String id = getIntent().getStringExtra("id");
        final EditText name = (EditText) findViewById(R.id.map_add_user_point_name_edittext);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, after hiding the keyboard; returning false for
                // other actions leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        final EditText description = (EditText) findViewById(R.id.map_add_user_point_description_edittext);
        description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        Button add = (Button) findViewById(R.id.map_add_user_point_add);
        Button cancel = (Button) findViewById(R.id.map_add_user_point_cancel);

        UserTable ut = new UserTable(this);
        String whereClause = "id=?";
        // Reads only name and description for rows whose id matches; the result maps integer keys
        // to column-name maps, and the form is prefilled from the entry at key 0.
        SparseArray<HashMap<String, String>> user_points = ut.select(new String[]{"name", "description"}, whereClause, new String[]{id});
        // The database is closed right after this read, before any button can be pressed, which is
        // why Add opens its own UserTable.
        ut.closeDatabase();
        // With no matching row the fields stay empty and Add still issues its update for this id.
        if(user_points.size()>0){
            HashMap<String, String> map = user_points.get(0);
            name.setText(map.get("name"));
            description.setText(map.get("description"));
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddUserPointActivity.this.sendEvent("contact page","edit point button","press");
                // A new table instance is needed because the one used for the read was already
                // closed.
                DbManager dm = new UserTable(AddUserPointActivity.this);
                ContentValues cv = new ContentValues();
                cv.put("name",name.getText().toString());
                cv.put("description", description.getText().toString());
                // Writes both edited texts to the row with this id; the database is closed before
                // RESULT_OK is set, so the result is reported only after the write has run.
                dm.update(cv, "id=?", new String[]{id});
                dm.closeDatabase();
                setResult(RESULT_OK);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing; the caller receives RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                AddUserPointActivity.this.sendEvent("contact page","cancel point button","press");
                finish();
            }
        });
    }

    @Override
    public void setBarParams() {
    }
}
