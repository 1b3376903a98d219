package com.pelvano.weipillow.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.utils.DialogUtil;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;
import com.pelvano.weipillow.utils.util.FileUtil;
import com.pelvano.weipillow.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_OPEN_GALLERY = 0;
	private static final int REQUEST_CROP_RETURN = 1;
	private static final int REQUEST_TAKE_PICTURE = 2;
	private static final int LOGIN_CODE = 10;
	private static final int FOCUS_CODE = 11;
	private File tempFile;
	/** 标题 */
	private TextView tvTitle;
	/** 消息 */
	private View ivRight;
	/** 缩放的scrollview */
	private PullToZoomScrollViewEx scrollView;
	/** 用户名 */
	private TextView tvName;
	/** 用户头像 */
	private CircleImageView ivUser;
	/** 主体内容view */
	private View contentView;
	/** 加载框 */
	private View llLoading;
	private String userName;
	private String userPicUrl;
	private String from;
	/** 关注他 */
	private View tvAddFocus;
	/** 取消关注 */
	private View tvCancelFocus;
	/** 去登陆 */
	private View tvLogin;
	/** 退出登录 */
	private View tvLogout;
	/** 截取临时图片保存路径 */
	private File mFile;
	/** 截取图片保存文件 */
	private File saveFile;
	/** 手机屏幕宽度 */
	private int mScreenWidth;
	/** 手机屏幕高度 */
	private int mScreenHeight;
	/** 另一个人的id */
	private String uid;
	private String TEMP_DIRECTORY = Environment.getExternalStorageDirectory()
			+ "/weipillow/upload/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenHeight = BaseUtil.getScreenHeight(this);
		mScreenWidth = BaseUtil.getScreenWidth(this);
		setContentView(R.layout.activity_user_center);
		uid = getIntent().getStringExtra("post_author");
		initView();
	}

	/**
	 * 检查有没未查看的信息
	 * 
	 * @param userId
	 */
	private void checkUnReadMsg(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			HttpUtil.get("http://api.appserver.example/index.php?m=list&a=userHasUnreadMessage&uid=" + userId,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							try {
								if (!TextUtils.isEmpty(responseBody)) {
									JSONObject parseObject = JSON
											.parseObject(responseBody);
									String code = parseObject
											.getString("errorCode");
									if ("0".equals(code)) {
										String hasUnreadMessage = parseObject
												.getString("hasUnreadMessage");
										ivRight.setVisibility(View.VISIBLE);
										if ("0".equals(hasUnreadMessage)) {
											ivRight.setBackgroundResource(R.drawable.ball_hl);
										} else {
											ivRight.setBackgroundResource(R.drawable.ball);
										}
									} else {
										String msg = parseObject
												.getString("errorMsg");
										Toast.makeText(UserCenterActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户中心");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户中心");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		llLoading = findViewById(R.id.ll_loading);
		llLoading.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title_bar);
		ivRight = findViewById(R.id.iv_right);
		ivRight.setOnClickListener(this);
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scrollview_user_center);
		/** 主体view */
		contentView = null;
		/** 顶部view */
		View headView = LayoutInflater.from(this).inflate(
				R.layout.profile_head_view, null, false);
		headView.findViewById(R.id.iv_user_avarter).setOnClickListener(this);
		/** 要缩放的view */
		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.profile_zoom_view, null, false);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		tvName = (TextView) headView.findViewById(R.id.tv_user_name);
		ivUser = (CircleImageView) headView.findViewById(R.id.iv_user_avarter);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (mScreenHeight * 0.3f));
		scrollView.setHeaderLayoutParams(layoutParams);
		// 用户中心
		from = getIntent().getStringExtra("from");
		if ("nightbar".equals(from)) {
			userName = getIntent().getStringExtra("userName");
			userPicUrl = getIntent().getStringExtra("userPicUrl");
			tvTitle.setText("他的主页");
			tvName.setText(userName);
			picasso.load("http://api.appserver.example/data/user_head_img/" + userPicUrl)
					.placeholder(R.drawable.user_center)
					.error(R.drawable.user_center).into(ivUser);
			contentView = LayoutInflater.from(this).inflate(
					R.layout.content_view_othercenter, null, false);
			scrollView.setScrollContentView(contentView);
			contentView.findViewById(R.id.tv_sleep_record)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tv_sleep_amuse).setOnClickListener(
					this);
			contentView.findViewById(R.id.tv_in_nightbar).setOnClickListener(
					this);
			tvAddFocus = contentView.findViewById(R.id.tv_add_focus);
			tvAddFocus.setOnClickListener(this);
			tvAddFocus.setVisibility(View.VISIBLE);
			tvCancelFocus = contentView.findViewById(R.id.tv_cancel_focus);
			tvCancelFocus.setOnClickListener(this);
			tvCancelFocus.setVisibility(View.GONE);
			initFocusStatus();
		} else {
			tvTitle.setText("个人中心");
			checkUnReadMsg(userSP.getString("id", ""));
			contentView = LayoutInflater.from(this).inflate(
					R.layout.content_view_usercenter, null, false);
			contentView.findViewById(R.id.tv_my_focus).setOnClickListener(this);
			contentView.findViewById(R.id.tv_sleep_record_my)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tv_sleep_amuse_my)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tv_innightbar_mine)
					.setOnClickListener(this);
			tvLogin = contentView.findViewById(R.id.tv_user_login);
			tvLogin.setOnClickListener(this);
			tvLogout = contentView.findViewById(R.id.tv_user_logout);
			tvLogout.setVisibility(View.GONE);
			tvLogout.setOnClickListener(this);
			scrollView.setScrollContentView(contentView);
			initLoginStatus();
		}
	}

	/**
	 * 初始化关注状态
	 */
	private void initFocusStatus() {
		RequestParams params = new RequestParams();
		String userId = userSP.getString("id", "");
		String postAuthor = uid;
		params.put("user_id", userId);
		params.put("follow_user_id", postAuthor);
		HttpUtil.get("http://api.appserver.example/index.php?m=list&a=hasFollow", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						llLoading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						try {
							if (!TextUtils.isEmpty(responseBody)) {
								JSONObject parseObject = JSON
										.parseObject(responseBody);
								String code = parseObject
										.getString("errorCode");
								if ("0".equals(code)) {
									String isFollowed = parseObject
											.getString("isFollowed");
									if ("0".equals(isFollowed)) {
										tvAddFocus.setVisibility(View.VISIBLE);
										tvCancelFocus
												.setVisibility(View.GONE);
									} else if ("1".equals(isFollowed)) {
										tvAddFocus.setVisibility(View.GONE);
										tvCancelFocus
												.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						llLoading.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 初始化登录状态
	 */
	private void initLoginStatus() {
		String userName = userSP.getString("userName", "");
		String userPicUrl = userSP.getString("userPicUrl", "");
		if (TextUtils.isEmpty(userName)) {
			tvLogin.setVisibility(View.VISIBLE);
			tvLogout.setVisibility(View.GONE);
		} else {
			tvLogin.setVisibility(View.GONE);
			tvLogout.setVisibility(View.VISIBLE);
			tvName.setText(userName);
			picasso.load("http://api.appserver.example/data/user_head_img/" + userPicUrl)
					.placeholder(R.drawable.user_center)
					.error(R.drawable.user_center).into(ivUser);
		}
	}

	private void initFile() {
		mFile = new File(TEMP_DIRECTORY);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sleep_record:
			Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_sleep_amuse:
			Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_in_nightbar:
			IntentUtil.startActivity(this, InNightBarActivity.class, uid);
			break;
		case R.id.tv_add_focus:
			// 关注他
			String userId = userSP.getString("id", "");
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(this, "请您先登录哦", Toast.LENGTH_SHORT).show();
				IntentUtil.startActivityForResult(this, LoginActivity.class,
						FOCUS_CODE);
				return;
			}
			DialogUtil.showAlert(1, this,
					"关注该好友?", new String[] { "关注Ta" },
					new DialogUtil.AlertDialogItemClickListener() {
						@Override
						public void onClick(int id) {
							switch (id) {
							case 0:
								// 关注
								String userId = userSP.getString("id", "");
								String postAuthor = getIntent()
										.getStringExtra("post_author");
								RequestParams params = new RequestParams();
								params.put("user_id", userId);
								params.put("follow_user_id", postAuthor);
								HttpUtil.get("http://api.appserver.example/index.php?m=list&a=addFollow",
										params,
										new JsonHttpResponseHandler() {
											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable e,
													org.json.JSONObject errorResponse) {
												Toast.makeText(
														UserCenterActivity.this,
														"服务器忙，请稍后重试",
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String responseBody) {
												try {
													if (!TextUtils
															.isEmpty(responseBody)) {
														String code = JSON
																.parseObject(
																		responseBody)
																.getString(
																		"errorCode");
														if ("0".equals(code)) {
															Toast.makeText(
																	UserCenterActivity.this,
																	"关注成功",
																	Toast.LENGTH_SHORT)
																	.show();
															tvAddFocus
																	.setVisibility(View.GONE);
															tvCancelFocus
																	.setVisibility(View.VISIBLE);
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
								break;
							}

						}
					});
			break;
		case R.id.tv_cancel_focus:
			// 取消关注
			DialogUtil.showAlert(0, this,
					"取消关注该好友?", new String[] { "取消关注" },
					new DialogUtil.AlertDialogItemClickListener() {
						@Override
						public void onClick(int id) {
							switch (id) {
							case 0:
								RequestParams params = new RequestParams();
								String userId = userSP.getString("id", "");
								String postAuthor = getIntent()
										.getStringExtra("post_author");
								params.put("user_id", userId);
								params.put("follow_user_id", postAuthor);
								HttpUtil.get("http://api.appserver.example/index.php?m=list&a=cancelFollow",
										params,
										new JsonHttpResponseHandler() {
											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													String responseBody,
													Throwable e) {
												Toast.makeText(
														UserCenterActivity.this,
														"服务器忙，请稍后重试",
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String responseBody) {
												try {
													if (!TextUtils
															.isEmpty(responseBody)) {
														String code = JSON
																.parseObject(
																		responseBody)
																.getString(
																		"errorCode");
														if ("0".equals(code)) {
															Toast.makeText(
																	UserCenterActivity.this,
																	"取消关注成功",
																	Toast.LENGTH_SHORT)
																	.show();
															tvAddFocus
																	.setVisibility(View.VISIBLE);
															tvCancelFocus
																	.setVisibility(View.GONE);
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
								break;
							}

						}
					});
			break;
		case R.id.tv_my_focus:
			// 我的关注
			if (TextUtils.isEmpty(userSP.getString("id", ""))) {
				IntentUtil.startActivityForResult(this, LoginActivity.class,
						LOGIN_CODE);
			} else {
				IntentUtil.startActivity(this, MyFocusActivity.class);
			}
			break;
		case R.id.tv_sleep_record_my:
			// 睡眠记录
			IntentUtil.startActivity(this, SleepRecordActivity.class);
			break;
		case R.id.tv_sleep_amuse_my:
			// 闲暇消遣
			IntentUtil.startActivity(this, SleepAmuseActivity.class);
			break;
		case R.id.tv_innightbar_mine:
			if (TextUtils.isEmpty(userSP.getString("id", ""))) {
				IntentUtil.startActivityForResult(this, LoginActivity.class,
						LOGIN_CODE);
			} else {
				IntentUtil.startActivity(this, InNightBarActivity.class);
			}
			break;
		case R.id.tv_user_login:
			IntentUtil.startActivityForResult(this, LoginActivity.class,
					LOGIN_CODE);
			break;
		case R.id.tv_user_logout:
			// 退出登录
			DialogUtil.showAlert(0, this,
					"是否现在退出?", new String[] { "退出登录" },
					new DialogUtil.AlertDialogItemClickListener() {
						@Override
						public void onClick(int id) {
							switch (id) {
							case 0:
								userSP.edit().clear().commit();
								tvName.setText("未登录");
								ivUser.setImageResource(R.drawable.user_default);
								tvLogin.setVisibility(View.VISIBLE);
								tvLogout.setVisibility(View.GONE);
								ivRight.setVisibility(View.GONE);
								break;
							}

						}
					});

			break;
		case R.id.iv_user_avarter:
			// 头像点击
			if (TextUtils.isEmpty(userSP.getString("id", ""))) {
				Toast.makeText(this, "请您先登录哦", Toast.LENGTH_SHORT).show();
				IntentUtil.startActivityForResult(this, LoginActivity.class,
						LOGIN_CODE);
			} else {
				DialogUtil.showAlert(1, this, "",
						new String[] { "拍照", "从相册选择" },
						new DialogUtil.AlertDialogItemClickListener() {

							@Override
							public void onClick(int id) {
								switch (id) {
								case 0:
									// 拍照
									if (Environment.MEDIA_MOUNTED
											.equals(Environment
													.getExternalStorageState())) {
										// 创建存放头像文件夹
										initFile();
										// 开启拍照程序
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										Intent intent_camera = UserCenterActivity.this
												.getPackageManager()
												.getLaunchIntentForPackage(
														"com.android.camera");
										if (intent_camera != null) {
											intent.setPackage("com.android.camera");
										}
										tempFile = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/DCIM/Camera/",
												System.currentTimeMillis()
														+ ".jpg");
										Uri imageUri = Uri.fromFile(tempFile);
										// 拍照结果保存到imageUri对应的文件
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												imageUri);
										startActivityForResult(intent,
												REQUEST_TAKE_PICTURE);
									} else {
										Toast.makeText(
												UserCenterActivity.this,
												"SDcard不存在",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:
									// 从相册选择
									// 判断是否有存储卡
									if (Environment.MEDIA_MOUNTED
											.equals(Environment
													.getExternalStorageState())) {
										// 创建存放头像文件夹
										initFile();
										// 打开相册
										Intent galleryIntent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(galleryIntent,
												REQUEST_OPEN_GALLERY);
									} else {
										Toast.makeText(
												UserCenterActivity.this,
												"SDcard不存在",
												Toast.LENGTH_SHORT).show();
									}
									break;

								}
							}
						});
			}
			break;
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_right:
			IntentUtil.startActivity(this, NotifyActivity.class);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String userName = intent.getStringExtra("userName");
			tvName.setText(userName);
			String userPicUrl = intent.getStringExtra("userPicUrl");
			picasso.load("http://api.appserver.example/data/user_head_img/" + userPicUrl)
					.placeholder(R.drawable.user_center)
					.error(R.drawable.user_center).into(ivUser);
			tvLogin.setVisibility(View.GONE);
			tvLogout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;

		switch (requestCode) {
		case REQUEST_CROP_RETURN:
			// 裁剪结果，取消裁剪时没有文件可上传
			if (resultCode != RESULT_OK) {
				break;
			}
			System.out.println(saveFile.getAbsolutePath());
			// 请求上传
			RequestParams params = new RequestParams();
			params.put("user_id", userSP.getString("id", ""));
			try {
				params.put("upfile", saveFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			HttpUtil.post("http://api.appserver.example/index.php?m=list&a=uploadImg", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							llLoading.setVisibility(View.GONE);
							try {
								if (!TextUtils.isEmpty(responseBody)) {
									JSONObject parseObject = JSON
											.parseObject(responseBody);
									String code = parseObject
											.getString("errorCode");
									if ("0".equals(code)) {
										String newMember = parseObject
												.getString("new_member");
										String userPicUrl = JSON
												.parseObject(newMember)
												.getString("user_pic_url");
										userSP.edit()
												.putString("userPicUrl",
														userPicUrl).commit();
										Toast.makeText(UserCenterActivity.this,
												"上传头像成功", Toast.LENGTH_SHORT)
												.show();
										ivUser.setImageBitmap(BitmapFactory
												.decodeFile(saveFile
														.getAbsolutePath()));
									} else {
										Toast.makeText(UserCenterActivity.this,
												"上传头像失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case REQUEST_OPEN_GALLERY:
			// 图片选择结果
			if (data != null) {
				uri = data.getData();
				String path = getChoosedPicturePath(uri, this);
				if (null != path) {
					File f = new File(path);
					uri = Uri.fromFile(f);
					cropImg(uri);
				} else {
					Toast.makeText(this, "从相册获取图片失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_TAKE_PICTURE:
			// 拍照结果
			if (tempFile.exists() && tempFile.length() > 0) {
				File imgFile = FileUtil.compressFile(this,
						tempFile.getAbsolutePath(), -1);
				uri = Uri.fromFile(imgFile);
				cropImg(uri);
			}
			break;
		case LOGIN_CODE:
			// 登录回来
			if (data != null) {
				String userName = data.getStringExtra("userName");
				tvName.setText(userName);
				String userPicUrl = data.getStringExtra("userPicUrl");
				picasso.load("http://api.appserver.example/data/user_head_img/" + userPicUrl)
						.placeholder(R.drawable.user_center)
						.error(R.drawable.user_center).into(ivUser);
				tvLogin.setVisibility(View.GONE);
				tvLogout.setVisibility(View.VISIBLE);
				checkUnReadMsg(userSP.getString("id", ""));
			}
			break;
		case FOCUS_CODE:
			// 关注时登录回来
			if (data != null) {
				if (uid.equals(data.getStringExtra("id"))) {
					// 登录的就是该用户本人
					tvTitle.setText("个人中心");
					contentView = LayoutInflater.from(this).inflate(
							R.layout.content_view_usercenter, null, false);
					contentView.findViewById(R.id.tv_my_focus)
							.setOnClickListener(this);
					contentView.findViewById(R.id.tv_sleep_record_my)
							.setOnClickListener(this);
					contentView.findViewById(R.id.tv_sleep_amuse_my)
							.setOnClickListener(this);
					contentView.findViewById(R.id.tv_innightbar_mine)
							.setOnClickListener(this);
					tvLogin = contentView.findViewById(R.id.tv_user_login);
					tvLogin.setOnClickListener(this);
					tvLogout = contentView.findViewById(R.id.tv_user_logout);
					tvLogout.setVisibility(View.GONE);
					tvLogout.setOnClickListener(this);
					scrollView.setScrollContentView(contentView);
					initLoginStatus();
					String userName = data.getStringExtra("userName");
					tvName.setText(userName);
					String userPicUrl = data.getStringExtra("userPicUrl");
					picasso.load("http://api.appserver.example/data/user_head_img/" + userPicUrl)
							.placeholder(R.drawable.user_center)
							.error(R.drawable.user_center).into(ivUser);
					tvLogin.setVisibility(View.GONE);
					tvLogout.setVisibility(View.VISIBLE);
				} else {
					// 他人的主页
					String userName = getIntent().getStringExtra("userName");
					String userPicUrl = getIntent()
							.getStringExtra("userPicUrl");
					tvTitle.setText("他的主页");
					tvName.setText(userName);
					picasso.load("http://api.appserver.example/data/user_head_img/" + userPicUrl)
							.placeholder(R.drawable.user_center)
							.error(R.drawable.user_center).into(ivUser);
					contentView = LayoutInflater.from(this).inflate(
							R.layout.content_view_othercenter, null, false);
					scrollView.setScrollContentView(contentView);
					contentView.findViewById(R.id.tv_sleep_record)
							.setOnClickListener(this);
					contentView.findViewById(R.id.tv_sleep_amuse)
							.setOnClickListener(this);
					contentView.findViewById(R.id.tv_in_nightbar)
							.setOnClickListener(this);
					tvAddFocus = contentView.findViewById(R.id.tv_add_focus);
					tvAddFocus.setOnClickListener(this);
					tvAddFocus.setVisibility(View.VISIBLE);
					tvCancelFocus = contentView
							.findViewById(R.id.tv_cancel_focus);
					tvCancelFocus.setOnClickListener(this);
					tvCancelFocus.setVisibility(View.GONE);
					initFocusStatus();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri
	 *            裁剪图片的uri
	 */
	public void cropImg(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenWidth);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);// 关闭人脸检测
		// 裁剪以后的图片文件
		saveFile = new File(mFile, System.currentTimeMillis() + ".jpg");
		// 将生成文件的路径修改为保存路径
		Uri saveUrl = Uri.fromFile(saveFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUrl);

		startActivityForResult(intent, REQUEST_CROP_RETURN);
	}

	/**
	 * 得到选择的图片的路径
	 * 
	 * @param uri
	 *            选取图片后得到的uri
	 * @param ctxt
	 *            上下文
	 * @return 图片的路径；uri为空时返回空串，其余失败时返回null
	 */
	public String getChoosedPicturePath(Uri uri, Activity ctxt) {
		String picturePath = "";
		if (uri == null) {
			return picturePath;
		}
		if (uri.toString().startsWith("content://")) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = ctxt.managedQuery(uri, projection, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picturePath = cursor.getString(column_index);
		} else if (uri.toString().startsWith("file://")) {
			picturePath = uri.toString().substring("file://".length());
		} else {
			picturePath = uri.toString();
		}
		if (!TextUtils.isEmpty(picturePath)) {
			String lowerPath = picturePath.toLowerCase();
			if (!lowerPath.endsWith(".jpg") && !lowerPath.endsWith(".png")
					&& !lowerPath.endsWith(".jpeg")) {
				Toast.makeText(this, "图片格式不正确", Toast.LENGTH_SHORT).show();
				return null;
			}
			return picturePath;
		}
		return null;
	}

}
