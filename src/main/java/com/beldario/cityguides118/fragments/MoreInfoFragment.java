/*
 * Builds the restaurant's info list in code from the Restaurant passed as the "restaurant"
 * argument, one SimpleAdapter row for each non-empty field, each row holding a label, a shown
 * value and a link. Position 0 of the ListView is the header view, so a tap there goes to the
 * page's header handler and any other tap maps to rows[position - 1]. Scroll events go unchanged
 * to the listener the page sets, and nothing is forwarded until it is set.
 */
package com.beldario.cityguides118.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.objects.Restaurant;
import com.evrotro.hotels.views.OnMyScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The "Info" tab of a restaurant: address, phone, website, menu and price level, each row only
 * when the restaurant has it. The list starts with a see-through header over the page's header,
 * and its scroll is handed to the page.
 */
public class MoreInfoFragment extends Fragment implements AbsListView.OnScrollListener {
    private OnMyScrollListener onMyScrollListener;

    public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {
        this.onMyScrollListener = onMyScrollListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a Restaurant under "restaurant", and its text fields must be
        // non-null, since addRow calls isEmpty on them.
        Restaurant restaurant = (Restaurant) getArguments().getSerializable("restaurant");
        final ArrayList<Map<String, String>> rows = new ArrayList<>();
        addRow(rows, getString(R.string.foursquare_address), restaurant.getAddress(), "");
        // The phone row links with the tel: scheme so the tap handler opens the dialer instead of
        // a viewer.
        addRow(rows, getString(R.string.contact_page_telephone), restaurant.getPhone(), "tel:" + restaurant.getPhone());
        addRow(rows, getString(R.string.contact_page_site), restaurant.getSite(), restaurant.getSite());
        addRow(rows, getString(R.string.foursquare_menu), restaurant.getMenu(), restaurant.getMenu());
        if (restaurant.getPrice() > 0) {
            // A new char array of length price holds only '\0' characters, and replacing them with
            // '$' turns price 3 into "$$$".
            addRow(rows, getString(R.string.foursquare_price), new String(new char[restaurant.getPrice()]).replace('\0', '$'), "");
        }

        ListView listView = new ListView(getContext());
        // The header is added before setAdapter, because older ListView versions reject a header
        // added after the adapter is set.
        listView.addHeaderView(createHeader(listView));
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (onMyScrollListener != null) {
                        onMyScrollListener.onHeaderClick();
                    }
                    return;
                }
                // The minus one skips the header: position 2 is the second added row.
                String link = rows.get(position - 1).get("link");
                if (link.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link)));
                } else if (!link.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        });
        listView.setOnScrollListener(this);
        return listView;
    }

    /**
     * An empty value skips the row entirely, so row indices depend on which fields the restaurant
     * has.
     */
    private void addRow(ArrayList<Map<String, String>> rows, String label, String value, String link) {
        if (value.isEmpty()) {
            return;
        }
        Map<String, String> row = new HashMap<>();
        row.put("label", label);
        row.put("value", value);
        row.put("link", link);
        rows.add(row);
    }

    /**
     * The see-through first row of the restaurant lists, as high as the page's header.
     */
    static View createHeader(ListView listView) {
        View header = new View(listView.getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) listView.getResources().getDimension(R.dimen.foursquare_list_header)));
        return header;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onMyScrollListener != null) {
            onMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }
}
