/*
 * Shows a swipeable pager of contact pages for markers that a subclass supplies through
 * getAllMarkers. onCreate reads map_id, id and server_id from the intent, gets the current
 * location, and has MapHelper sort the markers by it into sortedData. It then opens the pager at
 * the page whose id or server_id matches. The adapter builds a ContactPageFragment per page and
 * records each instantiated fragment, updates currentPosition and starts a download of that
 * marker's more_info_url. Subclasses read mapId, itemId and serverId inside getAllMarkers, so
 * onCreate sets those fields before calling it.
 */
package com.beldario.cityguides118.map_module.contact_page;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.fragments.ContactPageFragment;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.helper.TipLeftRightActivity;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.map_module.MapHelper;
import com.beldario.cityguides118.map_module.MarkersSorted;
import com.beldario.cityguides118.map_module.MyLocationManager;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.views.SignInSnackBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class ContactPageActivity extends SubActivity implements OnEventSend, OnNoSignIn, ViewPager.OnPageChangeListener {

	final String LOG_TAG = "ContactPageActivity";
    /**
     * Holds the fragment most recently built by getItem, which need not be the page on screen.
     */
    public ContactPageFragment cpf;

    ViewPager mPager;
    String mainDbFileName;

    public String mapId = "";
    public String serverId = "";
    public int itemId = 0;
    int currentPosition = 0;
    public int currentVersion = 0;
    Location currentLocation = null;
    /**
     * Only this weak reference holds the manager, so get() can return null once it is collected.
     * onStop checks for that.
     */
    WeakReference<MyLocationManager> myLocationManagerWeakReference;

    private RelativeLayout rootLayout;

    /**
     * Markers in the order MapHelper sorted them relative to currentLocation. Every pager position
     * is an index into this array.
     */
    MarkersSorted[] sortedData;
    /**
     * Pager positions mapped to live fragments. Entries are added in instantiateItem and removed
     * in destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_page);

        // Set actionbar parameters
        setBarParams();

        String appId = new Settings().getAppId(this);
        mainDbFileName = new Settings().getDbFileName(this, appId, LOG_TAG);

        // Read the requested map id, item id and server id
		mapId 		= getIntent().getStringExtra("map_id");
        // Falls back to 0 when the extra is absent. Only an explicit -1 makes the page selection
        // go by server_id.
        itemId 		= getIntent().getIntExtra("id", 0);
        serverId	= getIntent().getStringExtra("server_id");

        // The anonymous subclass ignores location updates. Only the one-off getLocation result
        // below feeds the sorting.
        myLocationManagerWeakReference = new WeakReference<>(new MyLocationManager(this) {
            @Override
            public void onLocationAvailable(Location location) {

            }
        });

        currentLocation = myLocationManagerWeakReference.get().getLocation();

		rootLayout = (RelativeLayout) findViewById(R.id.contact_page_rl);

        SparseArray<HashMap<String, String>> markersList = getAllMarkers();
		// The tip is offered only when there are at least two pages, because a single page cannot
		// be swiped.
		if(markersList != null && markersList.size() > 1) {
			// Show tip if there is more than one contact page
			showTip();
		}

		// Init for sorted list
		MapHelper mapHelper = new MapHelper(myPreferencesManager);
		sortedData = mapHelper.sortData(currentLocation, markersList);
	
		// The pager is set up only when there are markers. Otherwise mPager stays null and nothing
		// is shown.
		if(markersList != null && markersList.size() > 0) {
			mPager = (ViewPager)findViewById(R.id.contact_page_pager);
			
			ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
			mPager.setOnPageChangeListener(this);
			mPager.setAdapter(mPagerAdapter);

			// For example, id 42 opens the page whose "id" is 42. An id of -1 with server_id "abc"
			// opens the page whose server_id is "abc". With no match, either lookup returns 0, the
			// first page.
			if(itemId != -1){
				
	    		currentPosition = getPositionById(itemId);
			} else {
				
	    		currentPosition = getPositionByServerId(serverId);
			}
			
			Log.d(LOG_TAG,"currentPosition= "+currentPosition);
			// Called after setAdapter so the adapter can resolve the position.
			mPager.setCurrentItem(currentPosition);

			ColorsManager colorsManager = new ColorsManager(this);

			PagerTabStrip pagerTabStrip = (PagerTabStrip) mPager.findViewById(R.id.contact_page_strip);
			pagerTabStrip.setDrawFullUnderline(true);
			pagerTabStrip.setTabIndicatorColor(colorsManager.getTitleColor(myPreferencesManager));
			pagerTabStrip.setBackgroundColor(Color.WHITE);
			pagerTabStrip.setNonPrimaryAlpha(0.5f);
			pagerTabStrip.setTextColor(colorsManager.getTitleColor(myPreferencesManager));
			pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
	}

    /**
     * Must return markers whose maps carry a numeric "id" and may carry "server_id", "name" and
     * "more_info_url". onCreate checks for null before it reads the size.
     */
    protected abstract SparseArray<HashMap<String, String>> getAllMarkers();


    @Override
    public void showNoEnterSnackBar() {
        Helper helper = new Helper(this);
        SignInSnackBar signInSnackBar = new SignInSnackBar();
        signInSnackBar.createAndShowSnack(rootLayout, helper);
    }
    
    public void setActionBarTitle(String  title) {
    	ActionBar actionBar = getSupportActionBar();
    	if(actionBar != null) {
	        actionBar.setTitle(title);
    	}
    }
    
    /*Get position by id for opening a particular contact page*/
    private int getPositionById(int id) {
		for(int i = 0; i < sortedData.length; i++) {
			// Integer.valueOf throws if an item's "id" is missing or not numeric, so every marker
			// has to supply a numeric id.
			if(Integer.valueOf(sortedData[i].item.get("id")) == id) {
				return i;
			}
		}
		
		return 0;
	}
    
    /*Get position by server id for opening a particular contact page*/
    private int getPositionByServerId(String server_id) {
		for(int i = 0; i < sortedData.length; i++) {
			String serverId = sortedData[i].item.get("server_id");
			// Items without a server_id are skipped, and a null argument never matches because
			// equals is called on the stored value.
			if(serverId != null && serverId.equals(server_id)) {
				return i;
			}
		}
		
		return 0;
	}

    
    /**
     * Returns null for positions whose fragment is not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
    
    @Override
	public void onResume() {
		super.onResume();
        Log.d(LOG_TAG, "onResume");
	}

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

        	// A fresh fragment is built on every call and replaces the one in cpf.
        	cpf = new ContactPageFragment();

			Marker current = new Marker(sortedData[position].item);
        	Bundle bundle = new Bundle();
  		    bundle.putSerializable("marker",current);
		    bundle.putInt("position",position);
  		    cpf.setArguments(bundle);
		    cpf.setCurrentLocation(currentLocation);
		    cpf.setDbFileName(mainDbFileName);

			return cpf;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may hand back a restored fragment without calling getItem,
            // so the fragment is recorded here to cover both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);

			// The pager also instantiates neighbouring pages, so currentPosition ends up at the
			// last page instantiated, and downloadJSON reads that index.
			currentPosition = position;

			downloadJSON();

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
        
        @Override
		public int getCount() {
			return sortedData.length;
		}
        
        @Override
        public CharSequence getPageTitle(int position) {
 
        	// Titles count from 1, so position 0 shows the contact_page_position text followed by
        	// " 1".
        	return getString(R.string.contact_page_position)+" "+(position+1);
        }
        
    }

    private void downloadJSON() {

        String json_url = sortedData[currentPosition].item.get("more_info_url");

        // The task is built in every case but runs only for a non-empty more_info_url.
        MyTaskGet mtd = new MyTaskGet(this, LOG_TAG, currentPosition, null);
        if(json_url != null && !json_url.equals("")) {
            mtd.execute(json_url);
        }
    }

    @Override
	public void onStop() {
		super.onStop();
        if(myLocationManagerWeakReference.get() != null) {
            myLocationManagerWeakReference.get().disconnectClient();
        }
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "requestCode= "+requestCode);

        // Request 799 carries a picked image. Its URI is resolved to a path through getPath.
        if (requestCode == 799) {
            Log.d(LOG_TAG, "resultCode= "+resultCode);
            if (resultCode == RESULT_OK) {
                Log.d(LOG_TAG, "data= "+data);
            	Uri selectedImageUri = data.getData();
            	
            	this.getPath(selectedImageUri);
            }
		} else if (requestCode == 5644) {
            // Without markers no pager was set up, so there is no page to refresh.
            if (resultCode == RESULT_OK && mPager != null) {
                Log.d(LOG_TAG, "RESULT_OK");

                sortedData = new MapHelper(myPreferencesManager).sortData(currentLocation, getAllMarkers());
                mPager.getAdapter().notifyDataSetChanged();

                // The page on screen, not the last one the adapter built (a neighbour).
                ContactPageFragment page = (ContactPageFragment) getRegisteredFragment(mPager.getCurrentItem());
                if (page != null) {
                    page.refreshText();
                }
            }
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// The action bar title follows the selected page's "name".
		setActionBarTitle(sortedData[position].item.get("name"));
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Reads the MediaStore DATA column for the URI and returns its first row. When the query gives
     * no cursor, no row or no such column, it falls back to the URI's own path. A null URI returns
     * null.
     */
    public String getPath(Uri uri) {
           // just some safety built in
           if( uri == null ) {
               return null;
           }
           // try to retrieve the image path from the media store first
           String[] projection = { MediaStore.Images.Media.DATA };
           Cursor cursor = managedQuery(uri, projection, null, null, null);
           if( cursor != null ){
               int column_index = cursor
               .getColumnIndex(MediaStore.Images.Media.DATA);
               if (column_index != -1 && cursor.moveToFirst()) {
                   return cursor.getString(column_index);
               }
           }
           // this is our fallback here
           return uri.getPath();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}

	//Here we check from pref manager if the contact page tip was not shown yet
	//if so we launch TipLeftRightActivity
	private void showTip() {
		
		MyPreferencesManager pm = new MyPreferencesManager(this);
		// The tip opens while the stored value is 0.
		int tip = pm.loadIntPreferences("tip_contact_page");
		
		if(tip == 0) {
			Intent intent = new Intent(this,TipLeftRightActivity.class);
			intent.putExtra("tip_key", 0);
			startActivity(intent);
		}
	}

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // titleColor is inherited from SubActivity.
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            String title = getIntent().getStringExtra("title");
            if(title != null) {
                actionBar.setTitle(title);
            }

            // Remove actionbar's shadow
            actionBar.setElevation(0);
        }
    }
}
