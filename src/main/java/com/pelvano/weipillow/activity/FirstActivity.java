/*
 * Entry screen that decides which mode the app opens in. Tapping ll_content calls checkDay, which
 * asks the server for the forbidden flag. It stores the flag under "isForbidden" in the user
 * preferences, the value BaseActivity later compares against. A "1" opens DayActivity with the
 * first post's audio url and alt text; any other value opens MainActivity. Either way this screen
 * finishes, and a loading view covers the request.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.RadioData;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.List;

import org.apache.http.Header;

public class FirstActivity extends BaseActivity implements View.OnClickListener
{
	private View llLoading;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_first );
		
		findViewById( R.id.ll_content ).setOnClickListener( this );
		llLoading = findViewById( R.id.ll_loading );
		// Hidden until a request starts; onStart and onFinish toggle it.
		llLoading.setVisibility( View.GONE );
	}
	
	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.ll_content:
			checkDay();
			break;
		}
	}

	protected void checkDay()
	{
		
		HttpUtil.get( "http://api.nightcast.example/index.php?m=list&a=getForbiddenTime", new JsonHttpResponseHandler(){
			
			@Override
			public void onStart()
			{
				llLoading.setVisibility( View.VISIBLE );
			}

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
							// Saved before branching, so BaseActivity always has the value the
							// user entered with.
							userSP.edit().putString( "isForbidden", isForbidden ).commit();
							if( "1".equals( isForbidden ) )
							{
								String post = jsonObject.getString( "post" );
								List<RadioData> dataList = JSON.parseArray( post, RadioData.class );
								// Same extraction chain as BaseActivity: the first post's smeta,
								// then its "audio" array, then the first entry; a failure is
								// caught and nothing opens.
								String smeta = dataList.get( 0 ).getSmeta();
								String audioJson = JSON.parseObject( smeta ).getString( "audio" );
								List<CommonData> audioList = JSON.parseArray( audioJson, CommonData.class );
								String audioUrl = audioList.get( 0 ).getUrl();
								String alt = audioList.get( 0 ).getAlt();
								
								Intent intent = new Intent( FirstActivity.this ,DayActivity.class );
								intent.putExtra( "url", audioUrl );
								intent.putExtra( "alt", alt );
								FirstActivity.this.startActivity( intent );
								FirstActivity.this.overridePendingTransition( R.anim.push_left_in, R.anim.alpha_discover_in );
								FirstActivity.this.finish();
							}
							else
							{
								// Any value other than "1", including a missing one, leads to
								// MainActivity.
								Intent intent = new Intent( FirstActivity.this ,MainActivity.class );
								FirstActivity.this.startActivity( intent );
								FirstActivity.this.overridePendingTransition( R.anim.push_left_in, R.anim.alpha_discover_in );
								// Finishing removes this screen, so Back from the next one does
								// not return here.
								FirstActivity.this.finish();
							}
						}
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish()
			{
				llLoading.setVisibility( View.GONE );
			}
		} );
	}
}
