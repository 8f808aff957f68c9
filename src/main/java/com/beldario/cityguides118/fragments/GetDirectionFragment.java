/*
 * Builds a route-entry panel with start and end buttons, a car or walking toggle and a generate
 * button, and hands every choice to the host activity through OnDirections. Tapping the start or
 * end button opens a bottom sheet with three sources (own location, search, favourites), and the
 * chosen row is sent to the host together with which side was being edited. The panel slides down
 * into view once the view is created. It slides back up before the host is asked to close the
 * fragment. The setters for title colour, status-bar height, button texts and history loading are
 * read only in onCreateView, so they take effect only when called before the view is built.
 */
package com.beldario.cityguides118.fragments;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.RouteInputAdapter;
import com.beldario.cityguides118.interfaces.OnDirections;
import com.beldario.cityguides118.listeners.RecyclerItemClickListener;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

public class GetDirectionFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = "GetDirectionFragment";
	/**
	 * Host activity, cast in onAttach; every row tap, swap, history load and generate request is
	 * delegated to it.
	 */
	private OnDirections onDirections;
	private ImageView carImage, footImage;
	private CoordinatorLayout coordinatorLayout;
	private BottomSheetBehavior<RecyclerView> bottomSheetBehavior;
	private LinearLayout linearLayout;
	private View blackFonView;
	/**
	 * Both values are used only in onCreateView, so setTitleColor and setStatusBarHeight must be
	 * called before the view exists.
	 */
	private int titleColor = 0;
	private int statusBarHeight = 0;
	/**
	 * isFrom records which button opened the sheet (true for start, false for end) and is passed
	 * to the host when a row is picked; isByCar holds the travel mode read through isByCar().
	 */
	private boolean isFrom = false, isByCar = true;
	private Button fromBtn, toBtn, generateBtn;
	/**
	 * 190dp converted to pixels in onCreateView, for example density 2.0 gives 380; used as the
	 * starting offset of the open animation.
	 */
	private int dp190 = 0;
	/**
	 * Applied once in onCreateView and only when non-empty; after the view exists, use
	 * setStartBtnTitle or setEndBtnTitle instead.
	 */
	private String textToStartBtn = "", textToEndBtn = "";
	private boolean isLoadHistory = true;


    @Override
    public void onAttach(Context context)
    {
    	Log.d(TAG, "onAttach");
    	super.onAttach(context);
    	try
        {
            // The host must implement OnDirections; otherwise attaching fails with a
            // ClassCastException.
            onDirections = (OnDirections) context;

        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnFavorite");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Required so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so linearLayout and dp190 are already set when the slide-in
        // animation reads them.
        openWithAnimate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.get_directions_drawer, container, false);

        rootView.findViewById(R.id.get_directions_drawer_close).setOnClickListener(this);

        blackFonView = rootView.findViewById(R.id.get_directions_drawer_black_fon);
        blackFonView.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.get_directions_drawer_rv);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
            	// Rows 0, 1 and 2 map to own location, search and favourites, each told which side
            	// (isFrom) is being filled.
            	if(position == 0)
            	{
            		onDirections.setMyLocation(isFrom);
            	}

                if(position == 1)
                {
                    onDirections.openSearchActivity(isFrom);
                }

                if(position == 2)
                {
                    onDirections.openFavorites(isFrom);
                }

                // The sheet closes after every tap, including taps on rows other than 0 to 2.
                hideBottomSheet();
            }

            @Override
            public void onLongItemClick(View view, int position)
            {

            }
        }));
        recyclerView.setAdapter(new RouteInputAdapter(getContext()));

        bottomSheetBehavior = BottomSheetBehavior.from(recyclerView);
        // With a peek height of 0, the collapsed state hides the sheet completely, so it appears
        // only when showBottomSheet expands it.
        bottomSheetBehavior.setPeekHeight(0);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.get_directions_drawer_rl);

        linearLayout = (LinearLayout)rootView.findViewById(R.id.get_directions_drawer_ll);
        // From API 19 the panel gets a top margin equal to statusBarHeight; on older versions no
        // margin is added.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) linearLayout.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0);
            linearLayout.setLayoutParams(params);
        }

        linearLayout.setBackgroundColor(titleColor);
        // Kept hidden until openWithAnimate has moved it above its place and made it visible.
        linearLayout.setVisibility(View.GONE);

        footImage = (ImageView) rootView.findViewById(R.id.get_directions_drawer_walk);

        carImage = (ImageView) rootView.findViewById(R.id.get_directions_drawer_car);
        carImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allocateCar();
            }
        });

        footImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allocateFoot();
            }
        });

        fromBtn = (Button) rootView.findViewById(R.id.get_directions_drawer_from);
        if (!textToStartBtn.isEmpty()) {
            fromBtn.setText(textToStartBtn);
        }

        toBtn = (Button) rootView.findViewById(R.id.get_directions_drawer_to);
        if (!textToEndBtn.isEmpty()) {
            toBtn.setText(textToEndBtn);
        }
        generateBtn = (Button) rootView.findViewById(R.id.get_directions_drawer_generate);
        ImageView changeImage = (ImageView) rootView.findViewById(R.id.get_directions_drawer_change);
        // The swap icon may be missing from the inflated layout, so its listener is attached only
        // when it is found.
        if(changeImage != null){
            changeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDirections.rotateDirection();
                }
            });
        }

        setStartClickListener();
        setEndClickListener();
        generateBtn.setOnClickListener(this);

        // Unless setLoadHistory(false) was called, the host is asked to load start and end history
        // each time the view is created.
        if (isLoadHistory) {
            onDirections.loadStartHistory();
            onDirections.loadEndHistory();
        }

        // Car mode is selected on every view creation, so an earlier walking choice is not kept
        // across view rebuilds.
        allocateCar();
    	
    	dp190 = (int) (getContext().getResources().getDisplayMetrics().density * 190);

    	return rootView;
    }

    public boolean isByCar()
    {
        return isByCar;
    }

    private void setRouteType(boolean byCar)
    {
        isByCar = byCar;
    }

    /**
     * Full opacity (255) marks the selected mode and 130 dims the other one.
     */
    private void allocateCar()
    {
        carImage.setAlpha(255);
        footImage.setAlpha(130);
        setRouteType(true);
        isByCar = true;
    }

    private void allocateFoot()
    {
        carImage.setAlpha(130);
        footImage.setAlpha(255);
        Log.d(TAG, "foot");
        setRouteType(false);
        isByCar = false;
    }

    /**
     * Stores the side being edited, hides the host's circles and shows the dark overlay; tapping
     * the overlay calls hideBottomSheet through onClick.
     */
    public void showBottomSheet(boolean isFrom)
    {
        this.isFrom = isFrom;
        onDirections.hideCircles();
        blackFonView.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reverses showBottomSheet; collapsing with a peek height of 0 hides the sheet entirely.
     */
    public void hideBottomSheet()
    {
        onDirections.showCircles();
        blackFonView.setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void addTip()
    {
        ToolTip tip = new ToolTip()
                .withText(getString(R.string.routing_get_directions))
                .withColor(Color.parseColor("#ff0000"))
                .withAnimationType(ToolTip.AnimationType.NONE);
        ToolTipView myToolTipView = new ToolTipView(getContext());


    }

    /**
     * Before onCreateView the button is null and the text is dropped; use setTextToEndBtn for text
     * that must survive view creation.
     */
    public void setEndBtnTitle(String s){
        if(toBtn != null)
            toBtn.setText(s);
    }

    public void setStartBtnTitle(String s){
        if(fromBtn != null)
            fromBtn.setText(s);
    }

    private void setEndClickListener() {

        toBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet(false);
            }
        });
    }

    private void setStartClickListener() {
        fromBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet(true);
            }
        });
    }

    /**
     * Slides the panel up by its own height over 250 ms, and tells the host to close the fragment
     * only when the animation ends.
     */
    public void closeWithAnimate()
    {

        linearLayout.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onDirections.closeDirectionFragment();
            }


            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).translationY(-linearLayout.getHeight());
    }

    public void openWithAnimate()
    {
        // Starts dp190 pixels above its place and animates to 0, for example 570 px above with
        // density 3.0.
        linearLayout.setTranslationY(-dp190);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).translationY(0);
    }
    
    public void setTitleColor(int titleColor)
    {
    	this.titleColor = titleColor;
    }

    public void setStatusBarHeight(int statusBarHeight)
    {
    	Log.d("Test", "statusBarHeight = " + statusBarHeight);
    	this.statusBarHeight = statusBarHeight;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The help menu replaces the existing menu only while this fragment is visible; when
        // hidden, the menu is left unchanged.
        if(!isHidden())
        {
            menu.clear();
            inflater.inflate(R.menu.help, menu);
        }
    }

    @Override
    public void onClick(View v)
    {
        // One handler serves the overlay, the close icon and the generate button, told apart by
        // view id.
        if(v.getId() == R.id.get_directions_drawer_black_fon)
            hideBottomSheet();

        if(v.getId() == R.id.get_directions_drawer_close)
            closeWithAnimate();

        if(v.getId() == R.id.get_directions_drawer_generate) {
            // If the host returns false from clickAtGenerateButton the panel slides out; if it
            // returns true the panel stays open.
            if (!onDirections.clickAtGenerateButton()) {
                closeWithAnimate();
            }
        }

    }

    /**
     * Read only in onCreateView; must be set before the view is created.
     */
    public void setTextToStartBtn(String textToStartBtn) {
        this.textToStartBtn = textToStartBtn;
    }

    public void setTextToEndBtn(String textToEndBtn) {
        this.textToEndBtn = textToEndBtn;
    }

    /**
     * Checked only in onCreateView; false skips both history loads.
     */
    public void setLoadHistory(boolean loadHistory) {
        this.isLoadHistory = loadHistory;
    }
}
