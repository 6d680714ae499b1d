/*
 * Collects a user's profile text and two cropped photos, one front and one back, then uploads
 * them. Each photo comes from the camera (request 11111 or 11112, which leads to crop 11113 or
 * 11114) or from a cropping gallery pick that returns 11113 or 11114 directly. The activity shares
 * cameraFile between launching the camera and handling its result, and the frontPicked and
 * backPicked flags gate submission. On submit the two bitmaps are joined side by side, PNG-encoded
 * and converted to Base64. UploadTask sends the data off the main thread, and ResultHandler passes
 * the reply back to handleUploadResult.
 */
package com.draranex.pocketoffice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivity;
import com.draranex.pocketoffice.domain.http.HttpUserProfileDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.IdCardUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class userProfileActivity extends BaseActivity {
	
	private TitleBarHolder titleBar;
	
	private EditText userNameInput;
	private EditText idNumberInput;
	private ImageView frontImageView;
	private ImageView backImageView;
	private TextView userNumberView;
	private TextView idTypeView;
	private EditText addressInput;
	private TextView samplePicturesView; 

	private String logTag ="userProfileActivity";
	private String userId ="";
	private String imageBase64 = "";
	/**
	 * Assigned just before the camera starts and read back in onActivityResult, so it must hold
	 * the file of the latest capture when the result arrives.
	 */
	private File cameraFile;
	/**
	 * Comes from the launching intent; submit refuses to proceed while it is empty.
	 */
	private String randomKey = "";
	private String userName ="";
	private String address ="";
	private String userNumber="";
	private String idType ="";
	private String idNumber ="";
	/**
	 * Each flag becomes true only after a crop result has been put into its image view, and submit
	 * requires both.
	 */
	private boolean frontPicked = false;
	private boolean backPicked =false;
	
	/**
	 * Delivers upload results to the main thread; ResultHandler only holds a weak reference to
	 * this activity.
	 */
	Handler handler = new ResultHandler(this);
	
	/**
	 * Set true before every gallery launch; because it is static, all instances share it.
	 */
	public static boolean pickingImage;

	/**
	 * Requests a 1:1 crop at 150x150 with return-data, so the cropped bitmap comes back as the
	 * "data" extra instead of being written to a file.
	 */
	public static Intent createCropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.user_profile_activity);
		setDefualtHeadContentView();
		initViews();
		// Must run after initViews, because it writes the user id into userNumberView.
		loadIntentExtras();
		initTitleBar();
	}
	
	/** 获取图片文件并进行剪切 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// 获取从系统图片库或者照相机拍摄的图片文件并进行裁剪处理
		if (resultCode == Activity.RESULT_OK) {
			// Front photo flow: 11111, then 11113. Back photo flow: 11112, then 11114. Gallery
			// picks skip the first step and return 11113 or 11114 directly.
			switch (requestCode) {
			case 11111: // 相机拍摄立即得到的图片
				// The camera intent wrote the photo to cameraFile, so that file is cropped here
				// instead of using the returned intent.
				cropCapturedPhoto(cameraFile,1);
				break;
			case 11112: // 相机拍摄立即得到的图片
				cropCapturedPhoto(cameraFile,2);
				break;
			case 11113: // 图片裁剪后的返回
				if (data != null) {
					Bundle b = data.getExtras();
					// With return-data set, the crop or picker activity places the bitmap under
					// the "data" key.
					if (b != null && b.getParcelable("data") != null) {

						Bitmap bitmap = (Bitmap) b.getParcelable("data");
						try {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(CompressFormat.JPEG, 75, stream);
							stream.close();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Submit later reads this bitmap back from the view's drawable.
						frontImageView.setImageBitmap(bitmap);
						frontPicked = true;

					}
				}
				break;
			case 11114: // 图片裁剪后的返回
				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null && b.getParcelable("data") != null) {
						Bitmap bitmap = (Bitmap) b.getParcelable("data");
						try {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(CompressFormat.JPEG, 75, stream);
							stream.toByteArray();
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						backImageView.setImageBitmap(bitmap);
						backPicked = true;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Scans the file into the media store, then crops it. A judge of 1 routes the result to 11113
	 * (front), and any other value routes it to 11114 (back). A failure, such as a null file, is
	 * caught and shown as a toast.
	 */
	protected void cropCapturedPhoto(final File cameraFile, int judge) {
		try {
			MediaScannerConnection.scanFile(this, new String[] { cameraFile.getAbsolutePath() }, new String[] { null }, null);
			final Intent intent = userProfileActivity.createCropIntent(Uri.fromFile(cameraFile));
			if(judge==1)
				startActivityForResult(intent, 11113);
			else 
				startActivityForResult(intent, 11114);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "手机上没有可使用的照片，请重新选择！", Toast.LENGTH_LONG).show();
		}
	}
	
	private void initViews(){
 		
		userNumberView = (TextView) findViewById(R.id.et_usernumber);	
		userNameInput =(EditText) findViewById(R.id.et_username);
		idTypeView =(TextView) findViewById(R.id.et_id);
		idNumberInput =(EditText) findViewById(R.id.et_idnumber);
		addressInput =(EditText) findViewById(R.id.et_address);
		frontImageView =(ImageView)findViewById(R.id.im_pt1);
		// Opens a dialog offering gallery or camera for the front image. Either choice dismisses
		// the dialog right after launching.
		frontImageView.setOnClickListener(new OnClickListener() {
			protected void showPhotoChoice(View v) {
				final AlertDialog infoDialog = new AlertDialog.Builder(userProfileActivity.this).create();
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				View dialogView = inflater.inflate(R.layout.pocketoffice_camera_dailog, null);
				dialogView.findViewById(R.id.tv_info_image).setOnClickListener(new View.OnClickListener() {
					// Carries the same crop extras as createCropIntent, so the picker itself
					// returns a cropped bitmap.
					private Intent buildGalleryIntent() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
						intent.setType("image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 150);
						intent.putExtra("outputY", 150);
						intent.putExtra("return-data", true);
						return intent;
					}
					protected void pickFromGallery() {
						try {
							pickingImage = true;
							Intent intent = buildGalleryIntent();
							startActivityForResult(intent, 11113);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "手机上没有可使用的照片，请重新选择！", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onClick(View v) {
						pickFromGallery();
						infoDialog.dismiss();
					}
		        });
				
				dialogView.findViewById(R.id.tv_info_camera).setOnClickListener(new View.OnClickListener() {
					
					private Intent buildCameraIntent(File cameraFile) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
						return intent;
					}

					private void openCamera() {
						try {
							File dir = new File(Environment.getExternalStorageDirectory()+ "/DCIM/Camera");
							dir.mkdirs();
							// Assigns the activity field, not a local, so onActivityResult can
							// find the photo after the camera returns.
							cameraFile = new File(dir, createImageName());
							Intent intent = buildCameraIntent(cameraFile);
							startActivityForResult(intent, 11111);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "手机上没有可使用的照片，请重新选择！", Toast.LENGTH_LONG).show();
						}
					}

					private String createImageName() {
						Date date = new Date(System.currentTimeMillis());
						// Produces "img_" followed by date and time digits with no extension, so
						// two captures in the same second get the same name.
						SimpleDateFormat format = new SimpleDateFormat("'img'_yyyyMMdd_HHmmss");
						String filename = format.format(date);
						return filename;
					}
					@Override
					public void onClick(View v) {
						openCamera();
						infoDialog.dismiss();
					}
		        });
				infoDialog.setView(dialogView,0,0,0,0);
				infoDialog.show();
			}

			@Override
			public void onClick(View v) {
				showPhotoChoice(v);
			}

		});
		
		// Mirrors the front image setup, using request codes 11112 and 11114.
		backImageView =(ImageView)findViewById(R.id.im_pt2);
		backImageView.setOnClickListener(new OnClickListener() {
			protected void showPhotoChoice(View v) {
				final AlertDialog infoDialog = new AlertDialog.Builder(userProfileActivity.this).create();
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				
				View dialogView = inflater.inflate(R.layout.pocketoffice_camera_dailog, null);
				dialogView.findViewById(R.id.tv_info_image).setOnClickListener(new View.OnClickListener() {
					private Intent buildGalleryIntent() {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
						intent.setType("image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 150);
						intent.putExtra("outputY", 150);
						intent.putExtra("return-data", true);
						return intent;
					}

					protected void pickFromGallery() {
						try {
							pickingImage = true;
							Intent intent = buildGalleryIntent();
							startActivityForResult(intent, 11114);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "手机上没有可使用的照片，请重新选择！", Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onClick(View v) {
						pickFromGallery();
						infoDialog.dismiss();
					}
		        });
				
				dialogView.findViewById(R.id.tv_info_camera).setOnClickListener(new View.OnClickListener() {
					
					private Intent buildCameraIntent(File cameraFile) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
						return intent;
					}
					
					private void openCamera() {
						try {
							File dir =  new File(Environment.getExternalStorageDirectory()+ "/DCIM/Camera");
							dir.mkdirs();
							cameraFile = new File(dir, createImageName());
							Intent intent = buildCameraIntent(cameraFile);
							startActivityForResult(intent, 11112);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "手机上没有可使用的照片，请重新选择！", Toast.LENGTH_LONG).show();
						}
					}
					private String createImageName() {
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat format = new SimpleDateFormat("'img'_yyyyMMdd_HHmmss");
						String filename = format.format(date);
						return filename;
					}
					
					@Override
					public void onClick(View v) {
						openCamera();
						infoDialog.dismiss();
					}
					
		        });
				
				infoDialog.setView(dialogView,0,0,0,0);
				infoDialog.show();
			}

			@Override
			public void onClick(View v) {
				showPhotoChoice(v);
			}

		});

		// Shows the pocket_id_style_xml layout in a plain dialog.
		samplePicturesView =(TextView) findViewById(R.id.tv_sample_pictures);
		samplePicturesView.setOnClickListener(new OnClickListener() {
			private void showSamplePictures(View v){
				final AlertDialog infoDialog = new AlertDialog.Builder(userProfileActivity.this).create();
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				View dialogView = inflater.inflate(R.layout.pocket_id_style_xml, null);
				infoDialog.dismiss();
		        infoDialog.setView(dialogView,0,0,0,0);
				infoDialog.show();
			}
			@Override
			public void onClick(View v) {
				showSamplePictures(v);
			}
			
		});
		
	}
	
	private void initTitleBar() {
	        titleBar = new TitleBarHolder(this);
	        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                finish();
	            }
	        }).setTitle("用户资料").setContactNameClick(0, new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        }).setTitleInfoText(0, "提交", new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	// Fields are read at tap time, so any edits made before submitting are
	            	// included.
	            	userName = userNameInput.getText().toString();
	            	address = addressInput.getText().toString();
	            	userNumber = userNumberView.getText().toString();
	            	idType = idTypeView.getText().toString();
	            	idNumber = idNumberInput.getText().toString();
	            	// Every text field, both photos and randomKey must be present before the ID
	            	// number is checked with IdCardUtils.isValidIdNumber.
	            	if(userNumber.equals("")||userName.equals("")||frontPicked==false||backPicked==false||idNumber.equals("")||address.equals("")||randomKey.equals("")){
	            		Toast.makeText(mContext, "请您填写完所有信息再提交，谢谢！", Toast.LENGTH_SHORT).show();	
	            	}else if(!IdCardUtils.isValidIdNumber(idNumber)){
	            		Toast.makeText(mContext, "您填写的身份证号码不可用，请重新填写！", Toast.LENGTH_SHORT).show();
	            	}
	            	else{
	            			DialogUtils.showLoading(userProfileActivity.this,"正在提交资料，请稍等...");
	            	        // The cast holds because setImageBitmap wraps the bitmap in a
	            	        // BitmapDrawable, and this branch is reached only after both views
	            	        // received crop bitmaps.
	            	        Bitmap frontBitmap = ((BitmapDrawable)frontImageView.getDrawable()).getBitmap();
		            		Bitmap backBitmap = ((BitmapDrawable)backImageView.getDrawable()).getBitmap();	         
		            		Bitmap bitmap = concatBitmaps(frontBitmap,backBitmap);
		            		imageBase64 = bitmapToBase64(bitmap);
		            		UploadTask uploadTask = new UploadTask(userNumber,userName,idNumber,address,imageBase64,randomKey);
		            		Log.d("task","task: " + uploadTask);
		            		System.out.println(uploadTask);
		            		// The loading dialog shown above is dismissed in onUploadResult.
		            		uploadTask.execute();
	            		}
	            }
	        });
	        
	    }

	/**
	 * The output width is the sum of the two widths and its height is the larger height. For
	 * example, 150x150 and 150x150 give 300x150, with the back image drawn at x=150. Any space
	 * under the shorter image stays transparent.
	 */
	private Bitmap concatBitmaps(Bitmap frontBitmap, Bitmap backBitmap) {
		int width =  frontBitmap.getWidth() + backBitmap.getWidth(); 
		int height = Math.max(frontBitmap.getHeight(),
				backBitmap.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(frontBitmap, 0, 0, null);
		canvas.drawBitmap(backBitmap,frontBitmap.getWidth(), 0, null);
		return bitmap;
	}

	@SuppressLint("NewApi")
	public synchronized String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				bitmap.getByteCount());
		bitmap.compress(CompressFormat.PNG, 80, baos); // 压缩位图
		byte[] byteArray = baos.toByteArray(); // 创建分配字节数组
		double bsize = byteArray.length/1024;
		if (bsize>400){
			double temp = bsize/400;
			bitmap = scaleBitmap(bitmap,bitmap.getWidth()/ Math.sqrt(temp), bitmap.getHeight()/ Math.sqrt(temp));
			baos.reset();
			bitmap.compress(CompressFormat.PNG, 80, baos);
			byteArray = baos.toByteArray();
		}
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	} 
	// bitmap缩放
	private Bitmap scaleBitmap(Bitmap bitmap, double scaleWidth, double scaleHeight) {
		float width = bitmap.getWidth();// 图片宽度
		float height = bitmap.getHeight();// 图片高度
		Matrix matrix = new Matrix();
		matrix.postScale((float) scaleWidth / width, (float) scaleHeight/ height); // 缩放
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width,(int) height, matrix, true);
		return resizedBitmap;

	}

	/**
	 * finish() when either extra is empty only schedules closing, so the remaining lines still
	 * run.
	 */
	private void loadIntentExtras(){
		Intent intent = getIntent();
		if(intent != null){
			userId = intent.getStringExtra("userId");
			randomKey = intent.getStringExtra("randomKey");
			if (TextUtils.isEmpty(randomKey) || TextUtils.isEmpty(userId)) 
				finish();
			userNumberView.setText(userId);
		}
	}

	/**
	 * Keeps its own copies of the values captured at submit. The upload runs in doInBackground on
	 * a worker thread, and the result is delivered on the main thread in onPostExecute.
	 */
	private class UploadTask extends  AsyncTask{
		
		private String userNumber;
		private String userName;
		private String idNumber;
		private String address;
		private String imageBase64;
		private String randomKey;
		
		private UploadTask(String userNumber, String username, String idNumber,
				String address, String imageBase64, String randomKey) {
				this.userNumber=userNumber;
				this.userName = username;
				this.idNumber = idNumber;
				this.address = address;
				this.imageBase64 = imageBase64;
				this.randomKey = randomKey;
		}
		
		/**
		 * Ignores params. Whatever updateProfile returns, including null, is passed on unchanged.
		 */
		private HttpUserProfileDomain upload(Object... params){
			HttpUserProfileDomain profile = new HttpUserProfileDomain(userNumber,
					userName,
					idNumber,
					address,
					imageBase64,
					randomKey);
			return PocketOfficeApi.updateProfile(profile);
		}
		
		/**
		 * Dismisses the loading dialog and forwards the result only while the activity is not
		 * finishing. Message code 259 is the one value ResultHandler acts on.
		 */
		protected void onUploadResult(HttpUserProfileDomain result){
			if(!userProfileActivity.this.isFinishing()){
				DialogUtils.dismissLoading();
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 259;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return upload(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((HttpUserProfileDomain)result);
		}
		
	}
	
	/**
	 * Static, so queued messages reach the activity only through a weak reference. If the activity
	 * has been collected, the message is dropped.
	 */
	private static class ResultHandler extends Handler{
		private WeakReference<userProfileActivity> activityRef;
		
		public ResultHandler(userProfileActivity activity){
			activityRef = new WeakReference<userProfileActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			userProfileActivity activity = activityRef.get();
			if(activity != null){
				switch (msg.what) {
				case 259:
					activity.handleUploadResult((HttpUserProfileDomain)msg.obj);
					break;
				}
			}
		}
	}
	
	/**
	 * A null result counts as failure: the activity shows a toast and closes. Code 200 shows a
	 * success toast and closes. Codes 400, 408 and 607 each show a tip dialog whose button opens
	 * LoginActivity and calls RegistrationStore.refresh. That dialog appears only when the
	 * inherited mAlarmDialog is null or not showing. Any other code does nothing and leaves the
	 * form open.
	 */
	private void handleUploadResult(HttpUserProfileDomain profile){
		if(profile == null){
			Toast.makeText(mContext, "用户资料上传失败，请重新登录！", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		switch (profile.code) {
		case 200:
			Toast.makeText(mContext, "用户资料上传成功，请耐心等待短信通知！", Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case 400:
			if(mAlarmDialog == null || !mAlarmDialog.isShowing()){
			   try {
		    	   DialogUtils.createTipDialog(this,
			   "用户资料上传错误，请重新登录！ ", new OnClickListener() {
				@Override
				public void onClick(View v) {
				  		Intent reLogin = new Intent();
						reLogin.setClass(mContext,LoginActivity.class);
						// A new-task flag is set on the intent, even though it is started from
						// this activity's context.
						reLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						userProfileActivity.this.startActivity(reLogin);
						RegistrationStore.refresh(mContext);   
				}
				}, "确定").show();
			   } catch (Exception e) {
				e.printStackTrace();
							}
			}
			break;
			
		case 408:
			if(mAlarmDialog == null || !mAlarmDialog.isShowing()){
			   try {
		    	   DialogUtils.createTipDialog(this,
			   "用户资料上传超时，请重新登录！ ", new OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   Intent reLogin = new Intent();
					   reLogin.setClass(mContext,LoginActivity.class);
					   reLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   userProfileActivity.this.startActivity(reLogin);
					   RegistrationStore.refresh(mContext);   
				   }
				}, "确定").show();
			   } catch (Exception e) {
				e.printStackTrace();
							}
			}
			break;
		case 607:
			if(mAlarmDialog == null || !mAlarmDialog.isShowing()){
			   try {
				DialogUtils.createTipDialog(this,
						"用户资料上传失败，请重新登录! ", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent reLogin = new Intent();
								reLogin.setClass(mContext,LoginActivity.class);
								reLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								userProfileActivity.this.startActivity(reLogin);
								RegistrationStore.refresh(mContext);
							}
						}, "确定").show();
			   } catch (Exception e) {
				e.printStackTrace();
			   }
			}
			break;

		default:
			break;
		}
	}
}
