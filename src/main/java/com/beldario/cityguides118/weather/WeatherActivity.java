/*
 * Shows a five-day forecast screen built from temperature arrays and current readings passed in
 * the launching Intent, under a banner image whose URL comes from preferences. The unit mode is
 * read from the "is_f" preference into the isF field in onCreate before the first render, and
 * every temperature label is formatted from that field. Tapping the unit menu item flips both the
 * preference and the field, then invalidateOptionsMenu leads to onPrepareOptionsMenu, which swaps
 * the icon and re-renders all labels in the new unit. Daily values are handled as Celsius strings
 * and converted only when in Fahrenheit mode.
 */
package com.beldario.cityguides118.weather;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherActivity extends SubActivity {

    static final String TAG = "WeatherActivity";
    private boolean isF;                    // this var holds state: are we in F(farenheit) mode, or C (celsius)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather);
        ImageView iv = (ImageView) findViewById(R.id.weather_image);
        // Banner height is half the screen width, giving a 2:1 image area; for example, a 1080 px
        // wide screen gives a 540 px tall banner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, new Utils(this).getScreenWidth() / 2);
        iv.setLayoutParams(params);
        // An empty URL skips the Picasso load, so the ImageView keeps only its laid-out size.
        String topUrlImage = myPreferencesManager.loadStringPreferences("top_banner_url");
        if (!topUrlImage.equals("")) {
            Picasso.with(this).load(topUrlImage).into(iv);
        }
        // Must run before updateData, because it loads the saved unit into isF and the first
        // render depends on it.
        isF();
        updateData();

    }

    private void updateData() {
        // Both arrays must be present in the extras; if either is missing the method returns
        // before touching any view, leaving the layout's own text.
        String[] maxTemps = getIntent().getExtras().getStringArray("maxTemps");
        String[] minTemps = getIntent().getExtras().getStringArray("minTemps");
        if (maxTemps == null || minTemps == null) {
            return;
        }
        TextView week1 = findViewById(R.id.week_1);
        TextView week2 = findViewById(R.id.week_2);
        TextView week3 = findViewById(R.id.week_3);
        TextView week4 = findViewById(R.id.week_4);
        TextView week5 = findViewById(R.id.week_5);
        TextView day1 = findViewById(R.id.date_1);
        TextView day2 = findViewById(R.id.date_2);
        TextView day3 = findViewById(R.id.date_3);
        TextView day4 = findViewById(R.id.date_4);
        TextView day5 = findViewById(R.id.date_5);
        TextView max1 = findViewById(R.id.temp_1);
        TextView max2 = findViewById(R.id.temp_2);
        TextView max3 = findViewById(R.id.temp_3);
        TextView max4 = findViewById(R.id.temp_4);
        TextView max5 = findViewById(R.id.temp_5);
        TextView min1 = findViewById(R.id.temp_min_1);
        TextView min2 = findViewById(R.id.temp_min_2);
        TextView min3 = findViewById(R.id.temp_min_3);
        TextView min4 = findViewById(R.id.temp_min_4);
        TextView min5 = findViewById(R.id.temp_min_5);
        // All five column backgrounds share the title colour taken from preferences.
        int titleColor = new ColorsManager(this).getTitleColor(myPreferencesManager);
        LinearLayout llColumn1 = findViewById(R.id.weather_column1);
        LinearLayout llColumn2 = findViewById(R.id.weather_column2);
        LinearLayout llColumn3 = findViewById(R.id.weather_column3);
        LinearLayout llColumn4 = findViewById(R.id.weather_column4);
        LinearLayout llColumn5 = findViewById(R.id.weather_column5);
        llColumn1.setBackgroundColor(titleColor);
        llColumn2.setBackgroundColor(titleColor);
        llColumn3.setBackgroundColor(titleColor);
        llColumn4.setBackgroundColor(titleColor);
        llColumn5.setBackgroundColor(titleColor);

        TextView weather_current = findViewById(R.id.weather_current);

        // The current reading arrives already in both units, so it is picked rather than
        // converted, unlike the daily values below.
        String currentCelcius = getIntent().getStringExtra("currentC");
        String currentFarenheit = getIntent().getStringExtra("currentF");
        if (isF) {
            weather_current.setText(String.format("%s\u00B0F", currentFarenheit));
        } else {
            weather_current.setText(String.format("%s\u00B0C", currentCelcius));
        }

        // Columns show today and the next four days, and a single Calendar is advanced one day
        // before each later column, so these blocks must stay in this order. For example, starting
        // on 30 Dec the columns read 30 Dec, 31 Dec, 1 Jan, 2 Jan and 3 Jan, because DAY_OF_YEAR
        // rolls over into the next year.
        Calendar calendar = Calendar.getInstance();
        String week0 = getWeek(calendar);
        String day0 = getDay(calendar);
        String month0 = getMonth(calendar);
        week1.setText(week0);
        day1.setText(String.format("%s %s", day0, month0));
        // A column's temperatures are set only when both arrays reach that index, so shorter
        // arrays leave the later temperature labels unchanged instead of throwing.
        if (maxTemps.length > 0 && minTemps.length > 0) {
            max1.setText(getTemp(maxTemps[0]));
            min1.setText(getTemp(minTemps[0]));
        }

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String week = getWeek(calendar);
        String day = getDay(calendar);
        String month = getMonth(calendar);
        week2.setText(week);
        day2.setText(String.format("%s %s", day, month));
        if (maxTemps.length > 1 && minTemps.length > 1) {
            max2.setText(getTemp(maxTemps[1]));
            min2.setText(getTemp(minTemps[1]));
        }

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String weekName2 = getWeek(calendar);
        String dayNum2 = getDay(calendar);
        String month2 = getMonth(calendar);
        week3.setText(weekName2);
        day3.setText(String.format("%s %s", dayNum2, month2));
        if (maxTemps.length > 2 && minTemps.length > 2) {
            max3.setText(getTemp(maxTemps[2]));
            min3.setText(getTemp(minTemps[2]));
        }

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String weekName3 = getWeek(calendar);
        String dayNum3 = getDay(calendar);
        String month3 = getMonth(calendar);
        week4.setText(weekName3);
        day4.setText(String.format("%s %s", dayNum3, month3));
        if (maxTemps.length > 3 && minTemps.length > 3) {
            max4.setText(getTemp(maxTemps[3]));
            min4.setText(getTemp(minTemps[3]));
        }

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String weekName4 = getWeek(calendar);
        String dayNum4 = getDay(calendar);
        String month4 = getMonth(calendar);
        week5.setText(weekName4);
        day5.setText(String.format("%s %s", dayNum4, month4));
        if (maxTemps.length > 4 && minTemps.length > 4) {
            max5.setText(getTemp(maxTemps[4]));
            min5.setText(getTemp(minTemps[4]));
        }

    }

    /**
     * Month and weekday names use the device locale's long form, so the date labels follow the
     * user's language.
     */
    private String getMonth(Calendar calendar) {
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }

    private String getDay(Calendar calendar) {
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private String getWeek(Calendar calendar) {
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    /**
     * Runs after invalidateOptionsMenu. The icon shows the unit the user can switch to (the C icon
     * while in Fahrenheit), and updateData redraws every label using the current isF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_weather_1);
        if (isF) {
            item.setIcon(R.drawable.ic_c);
        } else {
            item.setIcon(R.drawable.ic_f);
        }
        updateData();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_weather_1:
                // isF() rereads the preference before deciding. The opposite value is saved and
                // the field is then negated, which keeps the field and the stored preference in
                // step.
                if (isF()) {
                    myPreferencesManager.saveBooleanPreferences("is_f", false);
                } else {
                    myPreferencesManager.saveBooleanPreferences("is_f", true);
                }
                isF = !isF;
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isF() {
        isF = myPreferencesManager.loadBooleanPreferences("is_f");
        return isF;
    }

    /**
     * In Fahrenheit mode, a value that does not parse as an integer becomes just "°F" with no
     * number, because toF returns an empty string.
     */
    private String getTemp(String valueC) {
        return isF ? String.format("%s\u00B0F", toF(valueC)) : String.format("%s\u00B0C", valueC);
    }

    /**
     * Computes F = 32 + C × 1.8 and formats it with at most one decimal and no trailing zero: "21"
     * gives "69.8", "10" gives "50" and "-40" gives "-40". Only integer input parses, so "21.5"
     * returns an empty string. DecimalFormat follows the default locale, so the decimal separator
     * may be a comma.
     */
    private String toF(String valueC) {
        int val;
        String value_F = "";
        try {
             val = Integer.parseInt(valueC);
        } catch (NumberFormatException e) {
            return value_F;
        }
        double value_F_dbl = 32 + val * 1.8;
        value_F = new DecimalFormat("#.#").format(value_F_dbl);
        return value_F;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weather, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Enables the up button, colours the bar with titleColor, sets the weather title and removes
     * the elevation shadow.
     */
    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            actionBar.setTitle(getString(R.string.weather));
            actionBar.setElevation(0);
        }
    }

    @Override
    public void setTag() {
        super.TAG = "WeatherActivity";
    }

}
