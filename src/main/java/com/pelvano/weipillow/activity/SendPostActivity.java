/*
 * Lets the user write a post with a title, a body and zero to three cropped photos, then sends it
 * to a web service. Photos come from the camera or the gallery. Each one goes through the system
 * crop screen, which writes a square JPEG into the upload directory, and onActivityResult adds
 * that file path to dataList, which backs the photo grid. Publishing first uploads the chosen
 * files one at a time. Each success adds a returned URL to paths and starts the next upload. Only
 * after the last upload does sendPost run; it attaches those URLs and, on success, broadcasts a
 * refresh and closes the page.
 */
package com.pelvano.weipillow.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.SendPostPicAdapter;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.utils.DialogUtil;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SendPostActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Screen height in pixels, used only to give the text scroll area half the screen.
	 */
	private int screenHeight;
	/**
	 * Screen width in pixels; cropImg asks for a square crop of this size.
	 */
	private int screenWidth;
	private InputMethodManager imm;
	private EditText etTitle;
	private EditText etContent;
	private GridView mGridview;
	private SendPostPicAdapter adapter;
	/**
	 * Server URLs returned by image uploads, in the order the uploads finish; sendPost turns them
	 * into photos_url entries.
	 */
	private List<String> paths = new ArrayList<String>();
    /**
     * Local paths of the cropped images, shared with the grid adapter; each new entry is followed
     * by a handler message so the grid redraws.
     */
    private List<String> dataList =  new ArrayList<String>();
    private View llLoading;
	/**
	 * Set only by initFile; cropImg builds its output file inside it, so initFile must run before
	 * any crop.
	 */
	private File mFile;// 储存目录
	private String TEMP_DIRECTORY = Environment.getExternalStorageDirectory() + "/weipillow/upload/";
	/**
	 * Output file of the latest crop; it is replaced on each cropImg call and read back when the
	 * crop result arrives.
	 */
	private File saveFile;
	/**
	 * File the camera is asked to write its full photo into.
	 */
	private File tempFile;
    private String userId;
    /**
     * Copy of dataList taken when publishing; each successful upload removes one entry.
     */
    private List<String> tempList;

	/**
	 * Message 0 refreshes the photo grid; it is posted after a cropped image is added to dataList.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	/**
	 * Request codes that onActivityResult uses to tell the gallery, crop and camera results apart.
	 */
	private static final int REQUEST_OPEN_GALLERY = 0;
	private static final int REQUEST_CROP_RETURN = 1;
	private static final int REQUEST_TAKE_PICTURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_post);
		screenHeight = BaseUtil.getScreenHeight(this);
		screenWidth = BaseUtil.getScreenWidth(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initView uses imm, so imm must be fetched before initView runs.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name goes to onPageStart here and to onPageEnd in onPause, so the
		// analytics library can pair the two calls.
		MobclickAgent.onPageStart("发表帖子页");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发表帖子页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		TextView tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
		tvTitleBar.setText("发表帖子");
		TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
		tvRight.setText("发表");
		tvRight.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		etTitle = (EditText) findViewById(R.id.et_send_title);
		etContent = (EditText) findViewById(R.id.et_send_content);
        imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
        llLoading = findViewById(R.id.ll_loading);
        llLoading.setVisibility(View.GONE);
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll_send_post);
		// Fixes the scroll area to half the screen height, e.g. 960 px on a 1920 px tall screen.
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				screenHeight / 2));
		
		mGridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new SendPostPicAdapter(SendPostActivity.this, dataList);
		mGridview.setAdapter(adapter);
		mGridview.setOnItemClickListener(this);
        findViewById(R.id.iv_add_photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			this.finish();
			break;
		case R.id.tv_title_right:
			// The checks use TextUtils.isEmpty, so a title or body made only of spaces passes; the
			// title is checked first and only one toast shows.
			final String title = etTitle.getText().toString();
            final String contetn = etContent.getText().toString();
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(this, "标题不能为空哦", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(contetn)) {
                Toast.makeText(this, "内容不能为空哦", Toast.LENGTH_SHORT).show();
                return;
            }
            // userSP comes from BaseActivity; a missing id gives an empty string, which is still
            // sent.
            userId = userSP.getString("id", "");
            // These params are reused for every upload in the chain; each uploadImage call
            // replaces the upfile entry.
            final RequestParams imageParams = new RequestParams();
            imageParams.put("user_id", userId);
            imageParams.put("type","goodnight");
            try {
                tempList = new ArrayList<String>();
                // Clearing paths keeps URLs from an earlier, unfinished publish out of this post.
                paths.clear();
                for (String data : dataList) {
                    tempList.add(data);
                }
                // With no photos the post is sent at once; one to three photos start the upload
                // chain at the last photo; more than three sends nothing.
                switch (tempList.size()) {
                    case 0:
                        sendPost(userId);
                        break;
                    case 1:
                        uploadImage(imageParams, 1);
                        break;
                    case 2:
                        uploadImage(imageParams, 2);
                        break;
                    case 3:
                        uploadImage(imageParams, 3);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Catches the FileNotFoundException that uploadImage declares for a file that
                // cannot be read; in that case nothing is sent.
                e.printStackTrace();
            }
			break;
        case R.id.iv_add_photo:
            imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
            break;
		default:
			break;
		}

	}

    /**
     * Uploads the photo at dataList index position-1 and, on success, calls itself with
     * position-1, so the chain runs from the last photo down to the first. With three photos it
     * sends indices 2, 1, 0, and paths ends up in that reverse order. After position 1 succeeds,
     * sendPost runs.
     */
    private void uploadImage(final RequestParams imageParams, final int position) throws FileNotFoundException {
        imageParams.put("upfile", new File(dataList.get(position-1)));
        HttpUtil.post("http://api.postserver.example/index.php?m=list&a=uploadImg",
                imageParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        llLoading.setVisibility(View.GONE);
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject json  = JSON.parseObject(response);
                                String code = json.getString("errorCode");
                                // A code other than "0" shows the server message and ends the
                                // chain, so the post is not sent.
                                if("0".equals(code)){
                                    // The uploaded image URL is read from user_pic_url inside
                                    // new_member, which arrives as a JSON string and is parsed a
                                    // second time.
                                    String newMember = json.getString("new_member");
                                    JSONObject sonJson = JSON.parseObject(newMember);
                                    paths.add(sonJson.getString("user_pic_url"));
                                    tempList.remove(0);
                                    if (position==1) {
                                        sendPost(userId);
                                    } else if (position==2) {
                                        uploadImage(imageParams, 1);
                                    } else if (position==3) {
                                        uploadImage(imageParams, 2);
                                    }
                                }else{
                                    String msg = json.getString("errorMsg");
                                    Toast.makeText(SendPostActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts with a fixed term_id of 26 and the current text. It attaches one photos_url[i] and an
     * empty photos_alt[i] per uploaded URL; for example, two URLs give indices 0 and 1.
     */
    private void sendPost(String userId) {
        RequestParams params = new RequestParams();
        params.put("term_id", "26");
        params.put("user_id", userId);
        params.put("post_title", etTitle.getText().toString());
        params.put("post_content", etContent.getText().toString());
        // Only lists of one to three URLs attach photos; any other size attaches none.
        switch (paths.size()) {
            case 1:
                params.put("photos_url[0]", paths.get(0));
                params.put("photos_alt[0]", "");
                break;
            case 2:
                params.put("photos_url[0]", paths.get(0));
                params.put("photos_alt[0]", "");
                params.put("photos_url[1]", paths.get(1));
                params.put("photos_alt[1]", "");
                break;
            case 3:
                params.put("photos_url[0]", paths.get(0));
                params.put("photos_alt[0]", "");
                params.put("photos_url[1]", paths.get(1));
                params.put("photos_alt[1]", "");
                params.put("photos_url[2]", paths.get(2));
                params.put("photos_alt[2]", "");
                break;
            default:
                break;
        }
        HttpUtil.post("http://api.postserver.example/index.php?m=list&a=addGoodnightPost",
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject json = JSON.parseObject(response);
                                String code = json.getString("errorCode");
                                // On success the refresh broadcast lets any registered receiver
                                // reload before this page closes; other codes show nothing.
                                if("0".equals(code)){
                                    Toast.makeText(SendPostActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
                                    Intent it = new Intent("com.pelvano.refresh.nightbar");
                                    sendBroadcast(it);
                                    finish();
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

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap at the position just past the last picked image opens the chooser; taps on
		// lower positions do nothing. Option 0 takes a photo and option 1 picks from the gallery.
		if (position == dataList.size()) {
            DialogUtil.showAlert( 0, this ,"" , new String[]{"拍照","从手机相册选取"}, new DialogUtil.AlertDialogItemClickListener() {
                @Override
                public void onClick(int id) {
                    switch (id) {
                        case 0:// 拍照
                            // Both choices need external storage, for the camera file and for the
                            // crop output directory.
                            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                Toast.makeText(SendPostActivity.this, "SDcard不存在", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Creates the upload directory that cropImg writes into.
                            initFile();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Targets the package com.android.camera when it has a launch intent;
                            // otherwise any app that handles the capture action may answer.
                            Intent intent_camera = getPackageManager().getLaunchIntentForPackage("com.android.camera");
                            if(intent_camera!=null) {
                                intent.setPackage("com.android.camera");
                            }
                            // Named by the current time in milliseconds, so each shot gets its own
                            // file; onActivityResult reads it back.
                            tempFile = new File(Environment.getExternalStorageDirectory() +
                                    "/DCIM/Camera/", System.currentTimeMillis()+".jpg");
                            Uri imageUri = Uri.fromFile(tempFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                            break;
                        case 1:// 从相册获取
                            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                Toast.makeText(SendPostActivity.this, "SDcard不存在", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            initFile();
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, REQUEST_OPEN_GALLERY);
                            break;
                    }
                }
            });
		}
	}

	/**
	 * 创建相关文件
	 */
	private void initFile() {
		mFile = new File(TEMP_DIRECTORY);
		if (!mFile.exists())
			mFile.mkdirs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch (requestCode) {
		case REQUEST_TAKE_PICTURE:
			// Success is judged by the file: a capture that wrote nothing leaves it missing or
			// empty, and then nothing is cropped.
			if (tempFile.exists() && tempFile.length() > 0) {
				// The compressed copy returned by FileUtil, not the original shot, is what gets
				// cropped.
				File compressFile = FileUtil.compressFile(this, tempFile.getAbsolutePath(), -1);
				uri = Uri.fromFile(compressFile);
				cropImg(uri);
			}
			break;
		case REQUEST_OPEN_GALLERY:
			// A cancelled pick returns no intent.
			if (data == null)
				return;
			uri = data.getData();
			String imagePath = getChoosedPicturePath(uri, SendPostActivity.this);
			if (imagePath == null) {
				Toast.makeText(this, "从相册获取图片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			File f = new File(imagePath);
			uri = Uri.fromFile(f);
			cropImg(uri);
			break;
		case REQUEST_CROP_RETURN:
			// The path comes from the saveFile set by the latest cropImg call. A cancelled crop
			// wrote no file and adds nothing; a path already listed is not added twice.
			if (resultCode == RESULT_OK && !dataList.contains(saveFile.getAbsolutePath())) {
				dataList.add(saveFile.getAbsolutePath());
				handler.sendEmptyMessage(0);
			}
			break;
		}
	}


	/**
	 * Launches the system crop screen for a 1:1 crop scaled to screenWidth square, e.g. 1080 x
	 * 1080 on a 1080 px wide screen. With return-data false the image comes back only as the file
	 * saveFile, named by the current time inside mFile.
	 */
	public void cropImg(Uri uri) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenWidth);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		saveFile = new File(mFile, System.currentTimeMillis() +".jpg");
		Uri saveUrl = Uri.fromFile(saveFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUrl);
		startActivityForResult(intent, REQUEST_CROP_RETURN);
	}

	public String getChoosedPicturePath(Uri uri, Activity activity) {
		String localPath = "";
		if (uri == null)
			return localPath;
		if (uri.toString().startsWith("content://")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			localPath = cursor.getString(column_index);
		} else if (uri.toString().startsWith("file://"))
			localPath = uri.toString().substring("file://".length());
		else {
			localPath = uri.toString();
		}
		String targetPath = null;
		// The extension test ignores case, so IMG.JPG passes; an empty path or any other extension
		// returns null, with a toast only for a wrong extension.
		if (!TextUtils.isEmpty(localPath)) {
			String lowerPath = localPath.toLowerCase();
			if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png") || lowerPath.endsWith(".jpeg")) {
				targetPath = localPath;
			} else {
				Toast.makeText(this, "图片格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
		return targetPath;
	}
}
