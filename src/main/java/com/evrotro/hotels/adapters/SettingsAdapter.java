/*
 * Lists currencies as rows of code, description and a radio button, one row per array element. The
 * radio button mirrors each Currency's isChecked value, so the selection lives in the Currency
 * objects and not in the views. setArray swaps the array for later rebinding.
 */
package com.evrotro.hotels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotro.hotels.Currency;
import com.evrotro.hotels.R;

public class SettingsAdapter extends BaseAdapter {
    static final String TAG = "SettingsAdapter";

    private Currency[] currencies;
    Context context;

    public SettingsAdapter(Context context, Currency[] currencies){
        this.context = context;
        this.currencies = currencies;
    }

    @Override
    public int getCount() {
        return currencies.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder vh;

        vh = new ViewHolder();
        if(convertView == null){
            convertView = inflater.inflate(R.layout.hotel_settings_adapter, parent, false);
        }

        vh.codeTv = (TextView)convertView.findViewById(R.id.hotel_settings_adapter_code);
        vh.descTv = (TextView)convertView.findViewById(R.id.hotel_settings_adapter_desc);
        vh.radioButton = (RadioButton)convertView.findViewById(R.id.hotel_settings_adapter_radio);

        Currency currency = currencies[position];

        vh.codeTv.setText(currency.getCode());
        vh.descTv.setText(currency.getDesc());
        // Every bind sets the checked state explicitly, so a recycled row never keeps the radio
        // state of the currency it showed before.
        vh.radioButton.setChecked(currency.isChecked());

        return convertView;
    }

    /**
     * Replaces only the reference; the caller must call notifyDataSetChanged before rows show the
     * new array.
     */
    public void setArray(Currency[] dbCurrencies) {
        currencies = dbCurrencies;
    }

    static class ViewHolder{
        TextView codeTv, descTv;
        RadioButton radioButton;
    }
}
