/*
 * Base screen for the app's activities that tracks when the user leaves with Home and reacts when
 * the app comes back. onCreate registers the activity in GlobalParams.activities, loads the "user"
 * preferences, screen size and a Picasso instance, and sets up a HomeKeyWatcher. A Home press sets
 * a static flag, and the next onResume of any subclass clears it and calls onAppBringToFront. That
 * method asks the server for the forbidden flag and switches to DayActivity or MainActivity when
 * it differs from the stored one. The watcher runs only between onResume and onPause.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.RadioData;
import com.pelvano.weipillow.global.GlobalParams;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.utils.HomeKeyWatcher;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.List;

import org.apache.http.Header;

public class BaseActivity extends FragmentActivity
{
	/**
	 * Static, so a Home press seen by one activity is picked up by whichever BaseActivity resumes
	 * next.
	 */
	private static boolean IS_GO_BACKGROUND = false;
	protected Picasso picasso;
	protected int screenWidth, screenHeight;
	protected SharedPreferences userSP;
	private HomeKeyWatcher homeKeyWatcher;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// The registry lets DayActivity's exit path finish every open screen; onDestroy removes
		// the entry again.
		GlobalParams.activities.add( this );
		userSP = getSharedPreferences( "user", MODE_PRIVATE );
		screenWidth = BaseUtil.getScreenWidth( this );
		screenHeight = BaseUtil.getScreenHeight( this );
		picasso = Picasso.with( this );
		
		homeKeyWatcher = new HomeKeyWatcher( this );
		
		homeKeyWatcher.setOnHomePressedListener( new HomeKeyWatcher.OnHomeKeyPressedListener() {

			@Override
			public void onHomePressed()
			{
				// The flag is set before the hook runs, so the return is detected even if a
				// subclass's hook does nothing.
				IS_GO_BACKGROUND = true;
				onAppGoBackground();
			}

			@Override
			public void onHomeLongPressed()
			{
				
			}
		} );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if( IS_GO_BACKGROUND )
		{
			IS_GO_BACKGROUND = false;
			onAppBringToFront();
		}
		
		// Paired with stopWatch in onPause, so Home presses are only observed while this activity
		// is in front.
		homeKeyWatcher.startWatch();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GlobalParams.activities.remove( this );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		homeKeyWatcher.stopWatch();
	}
	
	protected void onAppBringToFront()
	{
		// Runs on every return from background and compares the server's "isForbidden" with the
		// stored copy that FirstActivity or this method last wrote.
		HttpUtil.get( "http://api.nightcast.example/index.php?m=list&a=getForbiddenTime", new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess( int statusCode, Header[] headers, String responseBody )
			{
				try
				{	
					if( !TextUtils.isEmpty( responseBody ) )
					{
						JSONObject jsonObject = JSON.parseObject( responseBody );
						String code = jsonObject.getString( "errorCode" );
						if( "0".equals( code ) )
						{
							String isForbidden= jsonObject.getString( "isForbidden" );
							
							// Defaults to "" when nothing was stored, so neither branch fires
							// until a value has been saved.
							String storeForbiden = userSP.getString( "isForbidden", "" );
							// Only a change acts: server "1" with stored "0" opens DayActivity,
							// and server "0" with stored "1" opens MainActivity; equal values
							// leave the current screen alone.
							if( "1".equals( isForbidden ) && "0".equals( storeForbiden ) )
							{
								String post = jsonObject.getString( "post" );
								List<RadioData> dataList = JSON.parseArray( post, RadioData.class );
								// The audio comes from the first post's smeta JSON, then its
								// "audio" array, then that array's first entry; any parse or index
								// failure falls into the catch and nothing switches.
								String smeta = dataList.get( 0 ).getSmeta();
								String audioJson = JSON.parseObject( smeta ).getString( "audio" );
								List<CommonData> audioList = JSON.parseArray( audioJson, CommonData.class );
								String audioUrl = audioList.get( 0 ).getUrl();
								String alt = audioList.get( 0 ).getAlt();
								
								Intent intent = new Intent( BaseActivity.this ,DayActivity.class );
								intent.putExtra( "url", audioUrl );
								intent.putExtra( "alt", alt );
								BaseActivity.this.startActivity( intent );
								BaseActivity.this.overridePendingTransition( R.anim.push_left_in, R.anim.alpha_discover_in );
								BaseActivity.this.finish();
								
								// Saving the new value makes the next return see equal values and
								// not switch again.
								userSP.edit().putString( "isForbidden", "1" ).commit();
							}
							else if( "0".equals( isForbidden ) && "1".equals( storeForbiden) )
							{
								Intent intent = new Intent( BaseActivity.this ,MainActivity.class );
								BaseActivity.this.startActivity( intent );
								BaseActivity.this.overridePendingTransition( R.anim.push_left_in, R.anim.alpha_discover_in );
								BaseActivity.this.finish();
								
								userSP.edit().putString( "isForbidden", "0" ).commit();
							}
						}
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		} );
	}
	
	/**
	 * Empty hook for subclasses, called from the Home listener right after the flag is set.
	 */
	protected void onAppGoBackground()
	{
		
	}

	@Override
	public void finish()
	{
		super.finish();
		// Every finish of a subclass plays this exit animation unless it is overridden, as
		// DayActivity does.
		overridePendingTransition( R.anim.alpha_discover_out, R.anim.slide_right_out );
	}

}
