/*
 * Loads data for the main screen off the main thread and hands it to the menu helper and the view
 * holder. updateAttractions picks one of two RxJava pipelines by category count. Three or more
 * categories build a list of category menus, and fewer build a flat list of top-rated attractions.
 * Each result is stored in a field that the getters return. refresh starts the sync service and
 * reloads favorites three seconds later, and installFunnelRequest posts an install event to a
 * server. All subscriptions are collected in one CompositeDisposable.
 */
package com.beldario.cityguides118.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.beldario.cityguides118.MainMenuHelper;
import com.beldario.cityguides118.MainViewHolder;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.billing.AccessHelper;
import com.beldario.cityguides118.helper.LogUtils;
import com.beldario.cityguides118.helper.ModelHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.helpers.MarkersHelper;
import com.beldario.cityguides118.objects.AttrCat;
import com.beldario.cityguides118.objects.AttrMenu;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.services.SyncService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainModel {

    private static final String TAG = "MainModel";

    private Context context;
    private MarkersHelper markersHelper;
    private MainMenuHelper mainMenuHelper;
    private CompositeDisposable disposables = new CompositeDisposable();
    private MainViewHolder viewHolder;
    /**
     * Holds the last flat attraction list delivered to the view. It starts empty and each load
     * replaces it rather than merging into it.
     */
    private ArrayList<Attraction> currentAttractions = new ArrayList<>();
    private ArrayList<AttrMenu> currentAttrMenus = new ArrayList<>();

    public MainModel(Context context, MainMenuHelper mainMenuHelper, MainViewHolder viewHolder) {
        this.context = context;
        markersHelper = new MarkersHelper(this.context);
        this.mainMenuHelper = mainMenuHelper;
        this.viewHolder = viewHolder;
    }

    /**
     * Fetches favorites for appId on an IO thread. Back on the main thread it hands them to the
     * menu helper and stops the pull-to-refresh spinner. refresh calls this after its delay.
     */
    public void updateFavoritesMenu(final String appId) {
        final ModelHelper modelHelper = new ModelHelper(context);
        Observable favoritesObservable = Observable
                .just(true)
                .subscribeOn(Schedulers.io())
                .flatMap(data -> modelHelper.getFavorites(appId))
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(favoritesObservable.subscribe(new Consumer<ArrayList>() {
            @Override
            public void accept(ArrayList favorites) throws Exception {
                mainMenuHelper.updateFavorites(favorites);
                viewHolder.refreshLayout.setRefreshing(false);
            }
        }));
    }

    /**
     * Sends the install funnel event with status 0 on an IO thread. The boolean that funnelRequest
     * returns is discarded by the empty subscribe.
     */
    public void installFunnelRequest(final String appId) {
        LogUtils.debug(TAG, "zeroFunnelRequest");
        Observable<Boolean> observable = Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return funnelRequest("http://mt.cityguide.example/api/installeventguide", 0, appId);
                    }
                });

        disposables.add(observable.subscribe());
    }

    /**
     * Posts a form with the stored UUID, device language, app version, appId, the status as p, a
     * paid flag and the stored price. The call blocks until the response arrives, so it must run
     * off the main thread. It returns false without sending when no UUID is stored, or when the
     * call throws IOException. Otherwise it returns true, whatever the HTTP status.
     */
    private boolean funnelRequest(String url, int status, String appId) {
        OkHttpClient client = new OkHttpClient();

        String UUID = Prefs.getUUID();
        if (UUID.isEmpty()) return false;

        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
        AccessHelper accessHelper = new AccessHelper();
        String paid;
        // paid is "1" when the access helper reports that the buy alert should be shown, and "0"
        // otherwise.
        if (accessHelper.isNeedShowBuyAlert(myPreferencesManager)) {
            paid = "1";
        } else {
            paid = "0";
        }

        FormBody formBody = new FormBody.Builder()
                .add("id", UUID)
                .add("lang", Locale.getDefault().getLanguage())
                .add("v", "1.79")
                .add("d", "0")
                .add("appId", appId)
                .add("p", String.valueOf(status))
                .add("paid", paid)
                .add("price", Prefs.getPrice())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // The response body is read only for the debug log.
            LogUtils.debug(TAG, "Response: " + response.body().string());
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    public void updateAttractions(final String cityId, String appId) {

        // attrCats is read synchronously on the calling thread, and its size decides which of the
        // two pipelines below is subscribed. The other pipeline is built but never subscribed, so
        // its steps never run.
        final ArrayList<AttrCat> attrCats = markersHelper.getAttrCats(cityId, appId);


        // The first map has no subscribeOn, so the start-loading call runs on the subscribing
        // thread. observeOn then moves the menu building to IO and delivers the result on the main
        // thread.
        Observable<ArrayList<AttrMenu>> chargeAttrMenus = Observable
                .just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return mainMenuHelper.startLoadAttractionsWithCats();
                    }
                })
                .observeOn(Schedulers.io()).
                        map(new Function<Boolean, ArrayList<AttrMenu>>() {
                            @Override
                            public ArrayList<AttrMenu> apply(Boolean aBoolean) throws Exception {
                                return mainMenuHelper.getDefAttrMenu();
                            }
                        }).map(new Function<ArrayList<AttrMenu>, ArrayList<AttrMenu>>() {
                    @Override
                    public ArrayList<AttrMenu> apply(ArrayList<AttrMenu> attrMenus) throws Exception {
                        // Appends one menu entry per non-empty category to the default menu list.
                        return inflateAttrMenu(attrMenus, attrCats, cityId, appId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());


        Observable<ArrayList<Attraction>> chargeAttractions = Observable
                .just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return mainMenuHelper.startLoadAttractionsNoCats();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, ArrayList<Attraction>>() {
                    @Override
                    public ArrayList<Attraction> apply(Boolean aBoolean) throws Exception {
                        return markersHelper.getAttractions(appId, cityId, null);
                    }
                })
                .map(new Function<ArrayList<Attraction>, ArrayList<Attraction>>() {
                    @Override
                    public ArrayList<Attraction> apply(ArrayList<Attraction> attractions) throws Exception {
                        // Attractions are sorted highest rating first before inflateAttractions
                        // trims the list, so the trimmed list keeps the best-rated ones.
                        return sortAttractionsByRating(attractions);
                    }
                })
                .map(new Function<ArrayList<Attraction>, ArrayList<Attraction>>() {
                    @Override
                    public ArrayList<Attraction> apply(ArrayList<Attraction> attractions) throws Exception {
                        return inflateAttractions(attractions);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());


        // With three or more categories the categorized menu is used. With two, for example, the
        // flat attraction list is used instead.
        if (attrCats.size() >= 3) {
            disposables.add(chargeAttrMenus.subscribe(new Consumer<ArrayList<AttrMenu>>() {
                @Override
                public void accept(ArrayList<AttrMenu> attrMenus) throws Exception {
                    // The view may be gone by the time the result arrives. In that case the result
                    // is dropped and the stored list keeps its old value.
                    if (viewHolder.newMenuAttrView != null) {
                        currentAttrMenus = attrMenus;
                        viewHolder.newMenuAttrView.updateAdapter(attrMenus);
                    }
                }
            }));
        } else {
            disposables.add(chargeAttractions.subscribe(new Consumer<ArrayList<Attraction>>() {
                @Override
                public void accept(ArrayList<Attraction> attractions) throws Exception {
                    if (viewHolder.menuAttractionsView != null) {
                        currentAttractions = attractions;
                        viewHolder.menuAttractionsView.updateAdapter(attractions);
                    }
                }
            }));
        }


    }

    /**
     * Optionally shows a syncing snackbar, starts SyncService and reloads favorites 3000 ms later.
     * The delay is fixed and is not tied to the service finishing. The Handler binds to the
     * calling thread's looper, so the caller must be on a thread that has one.
     */
    public void refresh(final String appId, boolean showSyncMessage) {
        if (showSyncMessage) mainMenuHelper.showSnack(context.getString(R.string.syncing) + "...", 0);
        context.startService(new Intent(context, SyncService.class));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFavoritesMenu(appId);
            }
        }, 3000);
    }

    public ArrayList<AttrMenu> getCurrentAttrMenus() {
        return currentAttrMenus;
    }

    public ArrayList<Attraction> getCurrentAttractions() {
        return currentAttractions;
    }

    /**
     * Sorts the list in place by rating, highest first, and returns the same list. For example,
     * ratings 3.5, 4.8, 4.1 become 4.8, 4.1, 3.5.
     */
    private ArrayList<Attraction> sortAttractionsByRating(ArrayList<Attraction> attractions) {
        Collections.sort(attractions, Collections.reverseOrder(new Comparator<Attraction>() {
            @Override
            public int compare(Attraction o1, Attraction o2) {
                return Double.compare(o1.getRating(), o2.getRating());
            }
        }));
        return attractions;
    }

    /**
     * With more than four attractions, puts two entries first, things to do and photo gallery,
     * then at most the first ten attractions. For example, 7 attractions give 9 entries and 15
     * give 12. Four or fewer give an empty list.
     */
    private ArrayList<Attraction> inflateAttractions(ArrayList<Attraction> attractions) {
        ArrayList<Attraction> newAttractions = new ArrayList<>();
        if (attractions.size() > 4) {
            newAttractions.add(new Attraction(context.getString(R.string.things_to_do), 0, 0, "", ""));
            newAttractions.add(new Attraction(context.getString(R.string.photo_gallery), 0, 0, "", ""));
            int count;
            if (attractions.size() < 10) count = attractions.size();
            else count = 10;
            for (int i = 0; i < count; i++) newAttractions.add(attractions.get(i));
        }
        return newAttractions;
    }

    /**
     * For each category, looks up its server ids and attractions and appends a menu entry built
     * from the first attraction's icon and server id. The input list is therefore changed and
     * returned. Categories with no attractions are logged and skipped. This runs on the IO thread,
     * which the thread-name log confirms.
     */
    private ArrayList<AttrMenu> inflateAttrMenu(ArrayList<AttrMenu> attrMenus, ArrayList<AttrCat> attrCats, String cityId, String appId) {
        Log.d("ThreadTest", "inflateAttrMenu: " + Thread.currentThread().getName());
        for (AttrCat attrCat : attrCats) {
            String[] catServerIds = markersHelper.getCatServerIds(attrCat.catId, appId, cityId);
            ArrayList<Attraction> catAttractions = markersHelper.getAttractions(appId, cityId, catServerIds);
            if (catAttractions.size() > 0) {
                AttrMenu attrMenu = new AttrMenu(attrCat.catName, catServerIds, catAttractions.get(0).getIconUrl(), catAttractions.get(0).getServerId());
                attrMenus.add(attrMenu);
            } else {
                Log.e("MainModel", "No attractions in cat: " + attrCat.catName);
            }
        }
        return attrMenus;
    }
}
