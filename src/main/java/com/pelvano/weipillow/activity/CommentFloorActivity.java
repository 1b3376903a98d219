/*
 * Shows one comment with its sub-comments and lets the user reply to it. onCreate reads "position"
 * and "commentData" from the intent. initView builds a list header from commentData and binds the
 * adapter to dataList. getData then fetches the sub-comments by post_id and parentid and appends
 * them. Sending a reply posts it as a child of this comment, then clears dataList and calls
 * getData to reload. The header takes list row 0, so tapped rows map to dataList at position minus
 * one.
 */
package com.pelvano.weipillow.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.CommentFloorAdapter;
import com.pelvano.weipillow.bean.CommentData;
import com.pelvano.weipillow.bean.SubCommentData;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;
import com.pelvano.weipillow.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentFloorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView mListView;
	private int position;
	private View llLoading;
	private CommentData commentData;
	private List<SubCommentData> dataList = new ArrayList<SubCommentData>();
	private CommentFloorAdapter adapter;
	private EditText edComment;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_comment_floor );
		
		// Falls back to -1 when absent, which makes the title show 0.
		position = getIntent().getIntExtra( "position", -1 );
		// initView and getData dereference this object without a check, so callers must always
		// pass it.
		commentData = (CommentData) getIntent().getSerializableExtra( "commentData" );
		imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		
		initView();
		getData();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics page tracking; the matching onPageEnd and onPause calls are in onPause.
		MobclickAgent.onPageStart("楼层页");
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("楼层页");
		MobclickAgent.onPause(this);
	}
	
	private void initView()
	{
		TextView tvTitle = ( (TextView) findViewById( R.id.tv_title_bar ) );
		// position is zero-based, so position 2 is titled with 3.
		tvTitle.setText( ( position + 1 ) + "楼" );
		TextView tvRight = (TextView) findViewById( R.id.tv_title_right );
		tvRight.setText( "举报" );
		tvRight.setVisibility( View.VISIBLE );
		findViewById( R.id.iv_title_back ).setOnClickListener( this );
		llLoading = findViewById( R.id.ll_loading );
		
		View headerView = View.inflate( CommentFloorActivity.this, R.layout.activity_commentfloor_header, null );
		CircleImageView ivUserIcon = (CircleImageView) headerView.findViewById( R.id.iv_user_floor );
		TextView tvUserName = (TextView) headerView.findViewById( R.id.tv_user_name_floor );
		TextView tvPostTime = (TextView) headerView.findViewById( R.id.tv_post_time_floor );
		TextView tvPostcontent = (TextView) headerView.findViewById( R.id.tv_post_content_floor );
		
		// The stored picture name is appended to the head-image path; user_center shows while
		// loading and if loading fails.
		picasso.load( "http://api.nightcast.example/data/user_head_img/" + commentData.getUser_pic_url() )
				.placeholder( R.drawable.user_center )
				.error( R.drawable.user_center )
				.into( ivUserIcon );
		tvUserName.setText( commentData.getUser_login_name() );
		String date = commentData.getCreatetime();
		int indexOf = date.indexOf( "-" );
		int lastIndexOf = date.lastIndexOf( ":" );
		// Keeps the text after the first '-' and before the last ':', so a value shaped yyyy-MM-dd
		// HH:mm:ss is shown as MM-dd HH:mm.
		date = date.substring( indexOf + 1, lastIndexOf );
		tvPostTime.setText( date );
		tvPostcontent.setText( commentData.getContent() );
		
		mListView = (ListView) findViewById( R.id.lv_comment_floor );
		// The header is added before setAdapter, and it shifts every data row down by one.
		mListView.addHeaderView( headerView );
		// The adapter shares the dataList instance, so addAll or clear followed by
		// notifyDataSetChanged refreshes the list.
		adapter = new CommentFloorAdapter( this, dataList );
		mListView.setAdapter( adapter );
		mListView.setOnItemClickListener( this );
		
		edComment = (EditText) findViewById( R.id.ed_comment );
		imm.showSoftInput( edComment, 0 );
		findViewById( R.id.tv_send ).setOnClickListener( this );
	}
	
	private void getData()
	{
		RequestParams params = new RequestParams();
		// The sub-comments are selected by the post and by this comment's id as their parent.
		params.put( "post_id", commentData.getPost_id());
		params.put( "parentid", commentData.getId() );
		HttpUtil.get( "http://api.nightcast.example/index.php?m=list&a=querySubComments", params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart()
			{
				// onStart and onFinish bracket the request, so the loading view hides after both
				// success and failure.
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
							String strData = jsonObject.getString( "sub_comments" );
							if( !TextUtils.isEmpty( strData ) )
							{
								// Appends rather than replaces, so a reload must clear dataList
								// first.
								dataList.addAll( JSON.parseArray( strData, SubCommentData.class ) );
								adapter.notifyDataSetChanged();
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
	
	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.tv_send:
			String content = edComment.getText().toString();
			// Empty text is rejected with a toast and no request is sent.
			if( TextUtils.isEmpty( content ) )
			{
				Toast.makeText( this, "评论的内容不能为空哦", Toast.LENGTH_SHORT ).show();
			}
			else
			{
				RequestParams params = new RequestParams();
				// Empty when no user is logged in; this path sends it as it is.
				String userId = userSP.getString( "id", "" );
				params.put( "user_id", userId );
				params.put( "post_id", commentData.getPost_id() );
				params.put( "content", edComment.getText().toString() );
				// Addressing the reply to this comment's author, with this comment's id as
				// parentid, files it as a sub-comment of this floor.
				params.put( "to_uid", commentData.getUid() );
				params.put( "parentid", commentData.getId() );
				
				HttpUtil.post( "http://api.nightcast.example/index.php?m=list&a=addGoodnightComment", params, new JsonHttpResponseHandler(){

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
									Toast.makeText( CommentFloorActivity.this, "评论成功", Toast.LENGTH_SHORT ).show();
									edComment.setText( "" );
									// Hides the keyboard after a successful send, once the field
									// has been cleared.
									imm.hideSoftInputFromWindow( edComment.getWindowToken(), 0 );
									// Clearing first is needed because getData appends; without it
									// the old replies would appear twice.
									dataList.clear();
									getData();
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
			break;
		case R.id.iv_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		String userId = userSP.getString( "id", "" );
		// An empty stored id means not logged in, so the login screen opens instead of preparing a
		// reply.
		if( TextUtils.isEmpty( userId ) )
		{
			Toast.makeText( this, "请您先登录哦", Toast.LENGTH_SHORT ).show();
			IntentUtil.startActivity( this, LoginActivity.class );
		}
		else
		{
			// Row 0 is the header and is ignored; tapping row 3 picks dataList index 2.
			if( position != 0 )
			{
				SubCommentData data = dataList.get( position - 1);
				// Pre-fills the reply field with a prefix that names the tapped sub-comment's
				// author.
				edComment.setText( "回复" + data.getFull_name() + ":" );
				imm.showSoftInput( edComment, 0 );
			}
		}
		
	}
}
