/*
 * Plays one audio clip whose path comes from the "url" extra. Tapping ll_play flips the label and
 * calls playAudio. The first call builds a MediaPlayer and prepares it asynchronously, and
 * MyPreparedListener starts playback; later calls pause or resume. On completion the player is
 * released and nulled, so the next tap builds a fresh one. A call-state listener pauses on ringing
 * and resumes on idle only if audio was playing. Two Back presses within 2 seconds finish all
 * registered activities and end the process.
 */
package com.pelvano.weipillow.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.global.GlobalParams;
import com.pelvano.weipillow.utils.BaseUtil;

public class DayActivity extends BaseActivity implements View.OnClickListener
{

	private LinearLayout llPlay;
	private TextView tvPlay;
	private String audioUrl;
	private MediaPlayer mediaPlayer;
	private boolean isMediaStoped, isPaused;
	/**
	 * Time of the last Back press that showed the toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long firstTime;
	private MyPhoneStateListener phoneListener;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_day );

		audioUrl = getIntent().getStringExtra( "url" );

		TelephonyManager tManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		phoneListener = new MyPhoneStateListener();
		// Registered here and unregistered in finish with LISTEN_NONE.
		tManager.listen( phoneListener, PhoneStateListener.LISTEN_CALL_STATE );

		initView();
	}

	private void initView()
	{
		tvPlay = (TextView) findViewById( R.id.tv_play );
		llPlay = (LinearLayout) findViewById( R.id.ll_play );
		llPlay.setOnClickListener( this );

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llPlay.getLayoutParams();
		int height = BaseUtil.getScreenHeight( this );
		// Places the play control at three fifths of the screen height; a 1920 px screen gives a
		// 1152 px top margin.
		params.setMargins( 0, height * 3 / 5, 0, 0 );
		llPlay.setLayoutParams( params );
	}

	private void playAudio()
	{
		try
		{
			// A null player means either the first tap or a completed clip, so a new one is built
			// and prepared.
			if( mediaPlayer == null )
			{
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );

				mediaPlayer.setDataSource( "http://api.nightcast.example/data/upload/" + audioUrl );
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener( new MyPreparedListener() );
				mediaPlayer.setOnCompletionListener( new MyCompletionListener() );
			}
			else
			{
				if( mediaPlayer.isPlaying() )
				{
					mediaPlayer.pause();
				}
				else
				{
					mediaPlayer.start();
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	// 来电话时暂停MediaPlayer
	private class MyPhoneStateListener extends PhoneStateListener
	{
		private boolean flag;

		@Override
		public void onCallStateChanged( int state, String incomingNumber )
		{
			switch( state )
			{
			// 来电等待时
			case TelephonyManager.CALL_STATE_RINGING:
				if( null != mediaPlayer )
				{
					// Records whether audio was playing, so the idle state only resumes playback
					// that ringing interrupted.
					flag = mediaPlayer.isPlaying();
					mediaPlayer.pause();
				}
				break;
			// 电话挂断时
			case TelephonyManager.CALL_STATE_IDLE:
				if( null != mediaPlayer && flag )
				{
					mediaPlayer.start();
					// Reset, so a later idle without a preceding ring does not restart audio.
					flag = false;
				}
				break;
			}
		}
	}

	// MediaPlayer准备好时
	private class MyPreparedListener implements MediaPlayer.OnPreparedListener
	{
		@Override
		public void onPrepared( MediaPlayer mp )
		{
			mediaPlayer.start();
			isMediaStoped = false;
			tvPlay.setText( "暂  停" );
			// Keeps isPaused true while the pause label is shown, matching what onClick expects.
			isPaused = true;

			mediaPlayer.setOnBufferingUpdateListener( new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate( MediaPlayer mp, int percent )
				{

				}
			} );
		}
	}

	// MediaPlayer播放完成后
	private class MyCompletionListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion( MediaPlayer mp )
		{
			mediaPlayer.stop();
			isMediaStoped = true;
			mediaPlayer.release();
			// Nulling makes the next playAudio call rebuild and re-prepare the player.
			mediaPlayer = null;
			tvPlay.setText( "收  听" );
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			long currentTime = System.currentTimeMillis();
			// A second press within 2000 ms of the first skips the toast and exits.
			if( currentTime - firstTime > 2000 )
			{
				Toast.makeText( this, "再按一次退出", Toast.LENGTH_SHORT ).show();
				firstTime = currentTime;
				return true;
			}
			else
			{
				MobclickAgent.onKillProcess( this );
				for( BaseActivity activity : GlobalParams.activities )
				{
					activity.finish();
				}
				// Ends the process after every registered activity has been asked to finish.
				System.exit( 0 );
			}
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.ll_play:
			// The label and isPaused flip before playAudio; isPaused starts false, so the first
			// tap shows the pause label.
			if( isPaused )
			{
				tvPlay.setText( "收  听" );
				isPaused = false;
			}
			else
			{
				tvPlay.setText( "暂  停" );
				isPaused = true;
			}
			playAudio();
			break;
		}
	}

	@Override
	public void finish()
	{
		( (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE ) ).listen( phoneListener, PhoneStateListener.LISTEN_NONE );
		// Releases the player so audio stops when this screen closes.
		if( mediaPlayer != null )
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.finish();
		// Runs after super.finish, so this animation replaces the one BaseActivity.finish set.
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
	}
}
