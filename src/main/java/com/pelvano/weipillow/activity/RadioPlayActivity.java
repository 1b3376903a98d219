/*
 * Streams a list of audio tracks, each shown with a spinning cover image, and works through the
 * list in order. Playback starts only once the first cover has loaded or failed: that listener
 * starts the rotation and calls playAudio, which creates the single MediaPlayer and prepares it
 * asynchronously. MyPreparedListener then sizes the seek bar, starts playback and launches a
 * ticker thread that posts message 0 to the handler once a second to refresh the progress on the
 * main thread. MyCompletionListener moves to the next index in audioUrls by reusing the same
 * player through playNext, or releases it after the last track and closes the screen. The flags
 * isAnimStarting, isAudioPaused and isMediaStoped are shared by the play button, the listeners and
 * finish, and mediaPlayer is null whenever no player exists.
 */
package com.pelvano.weipillow.activity;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RadioPlayActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Prefix joined with the relative cover and audio paths taken from the intent and the lists.
	 */
	private static final String BASE_UPLOAD_URL = "http://api.sleepradio.example/data/upload/";

	private TextView tvTitle;
	private ImageView ivPlay;
	private String audioUrl;
	private String imageUrl;
	private SeekBar playSB;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	/**
	 * The only player instance; null before the first cover load ends and after it is released, so
	 * every user checks for null first.
	 */
	public MediaPlayer mediaPlayer;
	private ImageLoader imageLoader;
	private Bitmap loadingBitmap;
	private CircleImageView ivRatate;
	private ObjectAnimator animator;
	private MyAnimatorUpdateListener updateListener;
	// 标记音频是否停止
	private boolean isMediaStoped;
	private List<String> audioUrls;
	/**
	 * Keyed by track index; element 1 of each array is used as that track's cover path.
	 */
	private Map<Integer, String[]> imageUrls;
	private String[] titles;
	private CheckBox mCheckBox;
	/**
	 * Set only when the play button pauses a playing player, so the next tap knows it may call
	 * start.
	 */
	private boolean isAudioPaused;
	/**
	 * True while the cover should be spinning; the play button reads it to choose between pausing
	 * and resuming.
	 */
	private boolean isAnimStarting;
	/**
	 * Volatile so that the ticker's check against this field sees the newest thread assigned on
	 * the main thread.
	 */
	private volatile Thread thread;
	private MyPhoneStateListener phoneListener;

	private static final String TAG = "RadioPlayActivity";

	/**
	 * Message 0 comes from the ticker thread, so the player and the views are only touched here on
	 * the main thread; the update is skipped while the user holds the seek bar so it does not jump
	 * away from the finger.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mediaPlayer != null && mediaPlayer.isPlaying() && !playSB.isPressed()) {
					playSB.setProgress(mediaPlayer.getCurrentPosition());
					Date date = new Date(mediaPlayer.getCurrentPosition());
					// Milliseconds are formatted as a GMT clock so no zone offset is added: 125000
					// ms gives "00:02:05", and a zero hour is cut to "02:05".
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String time = sdf.format(date);
					if("00".equals(time.subSequence(0, 2))){
						tvCurrentTime.setText(time.substring(3));
					}else{
						tvCurrentTime.setText(time);
					}
				}
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full lists are used only to find the next track; the current one arrives separately
		// and is read in initView.
		audioUrls = (List<String>) getIntent().getSerializableExtra("audioUrls");
		imageUrls = (Map<Integer, String[]>) getIntent().getSerializableExtra("imageUrls");
		titles = getIntent().getExtras().getStringArray("titles");
		setContentView(R.layout.activity_radio_play);
		updateListener = new MyAnimatorUpdateListener();
		// 电话状态监听
		TelephonyManager mTm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneStateListener();
		// Lets ringing calls pause playback; it is unregistered again in finish.
		mTm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("音频播放页");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("音频播放页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		audioUrl = getIntent().getStringExtra("audioUrl");
		imageUrl = getIntent().getStringExtra("imageUrl");
		String title = getIntent().getStringExtra("title");
		mCheckBox = (CheckBox) findViewById(R.id.check_box);
		mCheckBox.setOnCheckedChangeListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_play_title);
		tvTitle.setText(title);
		playSB = (SeekBar) findViewById(R.id.sb_play);
		findViewById(R.id.iv_play_back).setOnClickListener(this);
		ivPlay = (ImageView) findViewById(R.id.iv_play_detail);
		ivPlay.setImageResource(R.drawable.music_zanting);
		ivPlay.setOnClickListener(this);
		ivRatate = (CircleImageView) findViewById(R.id.iv_play_rotate);
		loadingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.moren);
		imageLoader = ImageLoader.getInstance();
		// Audio waits for this load: both the success and failure paths start the rotation and the
		// player.
		imageLoader.displayImage(BASE_UPLOAD_URL + imageUrl, ivRatate,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// without its cover the track still plays, over the default picture
						onLoadingComplete(imageUri, view, loadingBitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ivRatate.setImageBitmap(loadedImage);
						setRotateAnimation(ivRatate);
						isAnimStarting = true;
						playAudio();
						isMediaStoped = false;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ivRatate.setImageBitmap(loadingBitmap);
					}
				});
		tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
		tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
	}

	protected void setRotateAnimation(View view) {
		// The old animator is cancelled so two rotations never drive the same view.
		if (animator != null) {
			animator.cancel();
		}
		// One full turn every 30 seconds at constant speed, repeating forever; updateListener adds
		// pause support.
		animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(30 * 1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(updateListener);
		animator.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play_back:
			finish();
			break;
		case R.id.iv_play_detail:
			// A tap either freezes the rotation and pauses a playing player, or resumes both;
			// audio is restarted only if this button paused it.
			if (isAnimStarting) {
				updateListener.pause();
				isAnimStarting = false;
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					isAudioPaused = true;
				}
			} else {
				updateListener.play();
				isAnimStarting = true;
				if (mediaPlayer != null && isAudioPaused) {
					mediaPlayer.start();
				}
			}
			// The icon follows the player's real state after the toggle: music_bofang when not
			// playing, music_zanting when playing.
			if (mediaPlayer != null) {
				ivPlay.setImageResource(!mediaPlayer.isPlaying() ? R.drawable.music_bofang
						: R.drawable.music_zanting);
			} else {
				ivPlay.setImageResource(R.drawable.music_zanting);
			}
			// Once the last track has released the player, a tap builds a new one and replays the
			// current audioUrl from the start.
			if (mediaPlayer == null && isMediaStoped) {
				setRotateAnimation(ivRatate);
				playAudio();
				isMediaStoped = false;
			}
			break;
		}
	}

	private void playAudio() {
		try {
			// A null player is created and prepared asynchronously, and playback starts in
			// MyPreparedListener; an existing player is just toggled.
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(BASE_UPLOAD_URL + audioUrl);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MyPreparedListener());
				mediaPlayer.setOnCompletionListener(new MyCompletionListener());
			}else{
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}else{
					mediaPlayer.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleSeekBar() {
		// The seek bar works in the player's milliseconds, so a progress value can be passed
		// straight to seekTo.
		playSB.setMax(mediaPlayer.getDuration());
		Date date = new Date(mediaPlayer.getDuration());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String time = sdf.format(date);
		if("00".equals(time.subSequence(0, 2))){
			tvTotalTime.setText(time.substring(3));
		}else{
			tvTotalTime.setText(time);
		}
		// Each prepared track gets its own ticker; once the field points at the newer thread, the
		// older loop ends on its next check.
		thread = new Thread() {
			public void run() {
				// Asks the main thread, where the player lives, for the progress once a second,
				// until the player is gone or the next track has started its own thread.
				while (mediaPlayer != null && thread == this) {
					handler.sendEmptyMessage(0);
					SystemClock.sleep(1000);
				}
			};
		};
		if (thread.isAlive()) {
			thread.stop();
		}
		thread.start();

		playSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar mySeekBar) {
				// Seeks only when the drag is released; while dragging, onProgressChanged just
				// updates the time text.
				mediaPlayer.seekTo(playSB.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Date date = new Date(seekBar.getProgress());
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				String time = sdf.format(date);
				if("00".equals(time.subSequence(0, 2))){
					tvCurrentTime.setText(time.substring(3));
				}else{
					tvCurrentTime.setText(time);
				}
			}
		});
	}

	/**
	 * Attached after each prepareAsync, both for the first track and for every track queued by
	 * playNext.
	 */
	private class MyPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			handleSeekBar();
			// Started only here, because calling start before preparation has finished is not
			// allowed.
			mediaPlayer.start();
			ivPlay.setImageResource(R.drawable.music_zanting);
			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
						}
					});
		}
	}

	private class MyCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playSB.setProgress(0);
			// With three tracks and the current one at index 1, playNext(2) runs, then audioUrl
			// becomes audioUrls[2] and later lookups return 2. An audioUrl not found in the list
			// gives -1, which moves on to track 0.
			if (getIndex(audioUrl) < audioUrls.size() - 1) {
				playNext(getIndex(audioUrl) + 1);
				audioUrl = audioUrls.get(getIndex(audioUrl) + 1);
				imageUrl = imageUrls.get(getIndex(audioUrl))[1];
				tvTitle.setText(titles[getIndex(audioUrl)]);
				changeNextPic(imageUrl);
				// When checked, the screen closes after the current track even though the next one
				// was already queued; finish then releases the player.
				if(mCheckBox.isChecked()){
					finish();
				}
			} else {
				// The last track has ended: release the player, reset the controls and close.
				mediaPlayer.stop();
				isMediaStoped = true;
				mediaPlayer.release();
				mediaPlayer = null;
				playSB.setProgress(0);
				ivPlay.setImageResource(R.drawable.music_bofang);
				animator.end();
				isAnimStarting = false;
				finish();
			}
		}

	}

	/**
	 * Pauses the rotation without cancelling it. On the first frame after pause it records the
	 * play time and fraction and sets an interpolator that always returns that fraction, so the
	 * angle stays put; play clears both flags and the null interpolator brings back linear motion.
	 */
	private class MyAnimatorUpdateListener implements
			ValueAnimator.AnimatorUpdateListener {
		/**
		 * isPause is the request from the button; isPaused marks that the frozen position has
		 * already been recorded.
		 */
		private boolean isPause = false;
		private boolean isPaused = false;
		private float fraction = 0;
		private long mCurrentPlayTime = 0;

		public boolean isPause() {
			return isPause;
		}

		public void pause() {
			isPause = true;
		}

		public void play() {
			isPause = false;
			isPaused = false;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (isPause) {
				if (!isPaused) {
					mCurrentPlayTime = animation.getCurrentPlayTime();
					fraction = animation.getAnimatedFraction();
					animation.setInterpolator(new TimeInterpolator() {

						@Override
						public float getInterpolation(float input) {
							return fraction;
						}
					});
					isPaused = true;
				}
				// Every paused frame schedules a reset to the recorded play time one frame later,
				// so elapsed time does not build up and resuming continues from the frozen angle.
				new CountDownTimer(ValueAnimator.getFrameDelay(),
						ValueAnimator.getFrameDelay()) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						animator.setCurrentPlayTime(mCurrentPlayTime);
					}
				}.start();

			} else {
				animation.setInterpolator(null);
			}
		}
	};

	/**
	 * Unlike the first cover load, this never starts audio, because playNext has already queued
	 * it; a failed load only shows the default image.
	 */
	public void changeNextPic(String url) {
		imageLoader.displayImage(BASE_UPLOAD_URL + url, ivRatate,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ivRatate.setImageBitmap(loadingBitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ivRatate.setImageBitmap(loadedImage);
						setRotateAnimation(ivRatate);
						isAnimStarting = true;
						isMediaStoped = false;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ivRatate.setImageBitmap(loadingBitmap);
					}
				});
	}

	/**
	 * Reuses the existing player, so mediaPlayer must not be null; reset puts it back in the idle
	 * state so that a new data source can be set. The local audioUrl hides the field, which the
	 * caller updates afterwards.
	 */
	public void playNext(int position) {
		String audioUrl = audioUrls.get(position);
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(BASE_UPLOAD_URL + audioUrl);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MyPreparedListener());
			mediaPlayer.setOnCompletionListener(new MyCompletionListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search that returns the first match, or -1 when absent; a null argument throws on
	 * equals.
	 */
	public int getIndex(String audioUrl) {
		int index = -1;
		for (int i = 0; i < audioUrls.size(); i++) {
			if (audioUrl.equals(audioUrls.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * flag records whether audio was playing when the phone rang, so that idle resumes only
	 * playback that the call interrupted.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		private boolean flag;

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (mediaPlayer != null && flag == true) {
					mediaPlayer.start();
					flag = !flag;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (mediaPlayer != null) {
					flag = mediaPlayer.isPlaying();
					mediaPlayer.pause();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Stops a cover load still in progress, so its listener cannot start a new player after
		// the screen has closed.
		imageLoader.cancelDisplayTask(ivRatate);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		// The player may already have been released and set to null by the last completion.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			Toast.makeText(this, "播放完后关闭", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "设定已取消", Toast.LENGTH_SHORT).show();
		}
	}

}
