/*
 * Builds a custom action bar with a title, a back image and an optional extract button, and hides
 * the soft keyboard when a touch starts outside the focused text field. Subclasses call one
 * onCreate overload from their own onCreate. The longer overloads run the shortest one first, then
 * adjust the views it found. The back image and the back key close the screen with the same slide
 * transition.
 */
package com.fenriro.dailyenglish;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class TitleSherlockActivity extends SherlockActivity {

	/**
	 * Cast to Activity when the back image is clicked, so any other Context throws
	 * ClassCastException on that click.
	 */
	Context context;
	String title;
	 TextView extratButton  ;
	 ImageView imgback ;
	
	
	
	/**
	 * Not an override of onCreate(Bundle): it calls super.onCreate itself. If the custom view
	 * lacks abTitle, btnExtract or btnBack, findViewById returns null and the next call on that
	 * view throws.
	 */
	protected void onCreate(Bundle savedInstanceState, Context _context,String _title ) {
	    super.onCreate(savedInstanceState);
	    context=_context;
	    title=_title;

	    this.setTheme( R.style.MyThemeNoHome );
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    getSupportActionBar().setCustomView(R.layout.actionbar_title);
	    TextView txtTitle = (TextView)findViewById(R.id.abTitle);
	    txtTitle.setText(title) ;

	    extratButton  =(TextView)findViewById(R.id.btnExtract);
	    imgback  =(ImageView)findViewById(R.id.btnBack);
	    
	    imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((Activity)context).finish();
			    // overridePendingTransition exists from API 5 (ECLAIR); called after finish, it
			    // makes the screen slide out to the right.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			    }
			}
		});
	}
	
	protected void onCreate(Bundle savedInstanceState, Context _context,String _title,boolean _showBack,View.OnClickListener clickExtrctListenr) {
		this.onCreate(savedInstanceState,_context,_title);
	    imgback.setVisibility(_showBack? View.VISIBLE:View.GONE);
	    // A null listener hides the extract button, and any listener shows it.
	    extratButton.setVisibility(clickExtrctListenr==null? View.GONE:View.VISIBLE);
	    extratButton.setOnClickListener(clickExtrctListenr);
	}
	
	protected void onCreate(Bundle savedInstanceState, Context _context,String _title,boolean _showBack,View.OnClickListener clickExtrctListenr,int resid) {
		this.onCreate(savedInstanceState,_context,_title);
	    imgback.setVisibility(_showBack? View.VISIBLE:View.GONE);
	    imgback.setBackgroundResource(R.drawable.hw_return);
	    // Turns the extract button from text into an icon: its text is emptied and resid becomes
	    // its background.
	    extratButton.setText("");
	    extratButton.setBackgroundResource(resid);
	    extratButton.setVisibility(clickExtrctListenr==null? View.GONE:View.VISIBLE);
	    extratButton.setOnClickListener(clickExtrctListenr);
	}


	
	@Override
	public void onBackPressed () {
		super.onBackPressed() ;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
	    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	    }
	}
	
	////////////////////////////////////////////////////////
	/// onTouch 事件
	////////////////////////////////////////////////////////
	/** 
	* 
	* Notice that we have to return the super class's dispatchTouchEvent() method, although we have  
	* overwritten dispatchTouchEvent() method 
	*/  
	
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev)  
	{  
	    // Only a down event checks focus, so the keyboard is hidden at most once per gesture, and
	    // the event still goes through super as usual.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN)  
	    {  
	        View v = getCurrentFocus();  
	  
	        if (isShouldHideInput(v, ev))  
	        {  
	  
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            if (imm != null)  
	            {  
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	            }  
	        }  
	        return super.dispatchTouchEvent(ev);  
	    }  
	    // 必不可少，否则所有的组件都不会有TouchEvent了  
	    if (getWindow().superDispatchTouchEvent(ev))  
	    {  
	        return true;  
	    }  
	    // Other events skip super: the window's views get them first, and onTouchEvent only sees
	    // those that none of them consumed.
	    return onTouchEvent(ev);  
	}  




	/** 
	 * Returns true when the focused view is an EditText and the touch lies outside its bounds.
	 */  
	public boolean isShouldHideInput(View v, MotionEvent event)  
	{  
	    if (v != null && (v instanceof EditText))  
	    {  
	        int[] leftTop =  { 0, 0 };  
	        v.getLocationInWindow(leftTop);  
	        // For an EditText at (10,100) sized 200x50, right is 210 and bottom 150. A down at
	        // (50,120) returns false, while (50,160) or a point exactly on an edge such as x = 10
	        // returns true.
	        int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left  
	                + v.getWidth();  
	        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)  
	        {  
	            return false;  
	        }  
	        else  
	        {  
	            return true;  
	        }  
	    }  
	    return false;  
	}  
	
	
}
