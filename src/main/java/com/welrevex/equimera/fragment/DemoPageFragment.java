package com.welrevex.equimera.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrevex.equimera.R;
import com.welrevex.equimera.activity.DemoActivity;

/**
 * Index 1 to 4 selects the page layout. Any other value leaves the view null. The index is kept in
 * the arguments, so a fragment the system recreates through the no-argument constructor keeps it.
 */
@SuppressLint("ValidFragment")
public class DemoPageFragment extends Fragment{

	private int index;
    private DemoActivity activity;
	
	public DemoPageFragment(){}
	
	public DemoPageFragment(int index) {
		this.index = index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
	    View view = null;
	    if (getArguments() != null) index = getArguments().getInt("index");
	    
	    switch (index) {
		case 1:
			view = inflater.inflate(R.layout.fragment_demo_page1, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.fragment_demo_page2, container, false);
			break;
		case 3:
			view = inflater.inflate(R.layout.fragment_demo_page3, container, false);
			break;
		case 4:
			view = inflater.inflate(R.layout.fragment_demo_page4, container, false);
			break;

		default:
			break;
		}	    
	    
	    activity = (DemoActivity)getActivity();	    
	  
	    return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
}
