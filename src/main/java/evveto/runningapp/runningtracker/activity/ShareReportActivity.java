/*
 * Shows a shareable card summarising either yesterday's step log or one stored workout. The user
 * can replace the card's background with a photo from the camera or gallery, and share a JPEG
 * snapshot of the card. onCreate turns intent extras into formatted strings, bindViews points the
 * view fields at a card layout, and bindReport fills that card and starts a background decode.
 * Worker threads report to the weak handler by message code: 0 for a decoded bitmap, 4 to capture
 * the square card, 6 for a saved file path. Missing permissions go through PermissionDialog and
 * local broadcasts, whose actions map to request codes 100 to 102; the blocked step resumes once
 * permission is granted.
 */
package evveto.runningapp.runningtracker.activity;

import evveto.runningapp.runningtracker.provider.MyFileProvider;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.BgView;

import unnamed.BaseActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBar;
import unnamed.ActivityLog;
import unnamed.BitmapUtils;
import android.support.v4.content.ContextCompat;
import unnamed.DateUtils;
import unnamed.FileProviderConstants;
import unnamed.UploadTask;
import unnamed.FileUploader;
import unnamed.ImageFileUtils;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LogStore;
import unnamed.PermissionDialog;
import android.support.v4.app.ActivityCompat;
import unnamed.RemoteConfig;
import unnamed.SampledEventLogger;
import unnamed.ShareUploadCallback;
import unnamed.ShareUtils;
import unnamed.ShareUtils2;
import unnamed.StepUtils;
import unnamed.ViewUtils;
import unnamed.WeakHandler;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRecord;

public class ShareReportActivity extends BaseActivity implements View.OnClickListener,
		WeakHandler.MessageCallback, ActBroadCastReceiver.Callback
{
	/**
	 * Screen metrics; widthPixels sets the decode size in bindReport and the width limit for the
	 * off-screen square card.
	 */
	DisplayMetrics displayMetrics;

	private Toolbar toolbar;
	ConstraintLayout shareArea;
	/**
	 * Card root last bound by bindViews, and the card view fields below follow it. During a
	 * square-card capture it points into the detached square layout, and afterwards back into
	 * shareArea.
	 */
	ConstraintLayout shareImageLayout;
	private TextView titleView;
	TextView dateText;
	TextView stepsView;

	TextView distanceText;
	TextView caloriesText;
	TextView timeText;
	TextView distanceLabel;
	TextView stepsLabel;
	TextView timeLabel;

	TextView cameraText;
	TextView appNameText;
	ImageView iconView;

	ImageView fbButton;
	ImageView twitterButton;
	ImageView instagramButton;
	ImageView moreButton;

	/**
	 * Target package for the next share. It is read only when message 6 arrives, so it must be set
	 * before the capture starts. Empty selects the generic chooser.
	 */
	String selectedPackage = "";
	BgView bgView;

	/**
	 * Card texts computed once in onCreate and reused by every bindReport. stepsText stays null in
	 * the workout branch, which hides the steps row.
	 */
	String stepsText;
	String unitString;
	String walkingTimeText;
	String distanceString;
	String caloriesString;
	String timeString;
	String dateString;

	/**
	 * Background picked by the user; null until a camera or gallery result arrives, and bindReport
	 * then falls back to a bundled default image.
	 */
	Uri imageUri;

	private ScrollView bottomScroll;

	/**
	 * Delivers the worker threads' messages on the main thread; onMessage holds the codes.
	 */
	WeakHandler<ShareReportActivity> handler;
	ActBroadCastReceiver<ShareReportActivity> broadcastReceiver;

	/**
	 * Writes a captured card bitmap to a JPEG off the main thread. It holds the activity only
	 * weakly, and exits without writing if the activity has been collected.
	 */
	static final class SaveScreenshotThread extends Thread
	{
		Bitmap bitmap;
		final WeakReference<ShareReportActivity> activityRef;

		public SaveScreenshotThread(ShareReportActivity activity, Bitmap image)
		{
			this.activityRef = new WeakReference<>(activity);
			this.bitmap = image;
		}

		@Override
		public final void run()
		{
			ShareReportActivity activity = activityRef.get();
			if (activity == null)
				return;
			String dir = ImageFileUtils.getImageDirectory(activity);

			// Fixed file name, so each share overwrites the previous snapshot.
			final File file = new File(dir, "screen_shot.jpg");
			String path = file.getAbsolutePath();
			try
			{
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// JPEG at quality 85.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				bitmap = null;
				// Message 6 carries the absolute path to onMessage, which starts the share.
				Message.obtain(activity.handler, 6, path)
						.sendToTarget();
			}
			catch (Exception e)
			{
				// Any write failure posts message 7 and sends no path.
				activity.handler.sendEmptyMessage(7);
				e.printStackTrace();
			}
		}
	}

	@Override
	public final String getPageName()
	{
		return "拍照分享页面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Counted up here and back down in onDestroy.
		SampledEventLogger.updateForegroundCount(true, true);

		super.onCreate(savedInstanceState);
		handler = new WeakHandler<>(this);

		// Defaults apply when there is no intent or an extra is missing. A date of 0, as sent by
		// the no-argument launch, selects the daily-log branch.
		int level = 1, week = 1, day = 1;
		long date = 0;
		Intent intent = getIntent();
		if (intent != null)
		{
			level = intent.getIntExtra("key_level", 1);
			week = intent.getIntExtra("key_week", 1);
			day = intent.getIntExtra("key_day", 1);
			date = intent.getLongExtra("key_date", 0);
		}

		if (date == 0)
		{
			Calendar calendar = Calendar.getInstance();
			// The daily branch always shows the calendar day before today, looked up by its day
			// key.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			long dataKey = DateUtils.toDayKey(calendar);
			dateString = DateUtils.getDateFormat(this).format(calendar.getTime());
			ActivityLog report = LogStore.getRecord(this, dataKey);
			// Unit type 0 means metric; any other value is shown in miles.
			boolean isMetric = StepUtils.getUnitType(this) == 0;
			this.unitString = isMetric ? getString(R.string.unit_km) :
					getString(R.string.unit_miles);
			// In this branch the third stat is a total time, labelled as walking time.
			this.walkingTimeText = getString(R.string.walking_time);
			if (report != null)
			{
				this.stepsText = String.valueOf(report.totalSteps);
				// Kilometres here, the day's distance sum, which ActivityLog keeps in totalCalories
				// (and its calorie sum in totalDistance); e.g. 5 km in miles is 3.10685, shown as
				// "3.11" after half-up rounding to two places.
				float distance = (float) report.totalCalories;
				if (!isMetric)
				{
					// kilometres to miles
					distance = distance * 0.62137f;
				}
				BigDecimal distanceBigDemical = new BigDecimal(distance);
				distanceString = distanceBigDemical.setScale(2, BigDecimal.ROUND_HALF_UP)
						.toString();
				BigDecimal calBigDecimal = new BigDecimal(report.totalDistance);
				caloriesString = calBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
				timeString = DateUtils.formatMinutes((float) (report.totalSeconds / 60));
			}
			else
			{
				// No log for that day: zero placeholders let the card still render.
				this.stepsText = "0";
				this.distanceString = "0.00";
				this.caloriesString = "0";
				timeString = "0:00";
			}
		}
		else
		{
			dateString = DateUtils.getDateFormat(this).format(date);
			// Workout branch: the third stat becomes a pace, labelled per km or per mile.
			WorkoutRecord workoutRecord = WorkOutUtils.findOrLoadWorkout(this, level, week, day, date);
			int unitType = StepUtils.getUnitType(this);
			boolean isMetric = unitType == 0;

			this.unitString = isMetric ? getString(R.string.unit_km) :
					getString(R.string.unit_miles);
			this.walkingTimeText = getString(isMetric ? R.string.unit_min_km :
					R.string.unit_min_miles);

			if (workoutRecord != null)
			{
				// Dividing getDistance by 1000 gives kilometres. For example, 5200 becomes 5.2, or
				// 3.23 after the 0.62137 mile factor and half-up rounding.
				float distance = workoutRecord.getDistance() / 1000.0f;
				if (!isMetric)
					distance = distance * 0.62137f;
				distanceString = new BigDecimal(distance)
						.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

				caloriesString = new BigDecimal(workoutRecord.getCalories()).setScale(0,
						BigDecimal.ROUND_HALF_UP).toString();

				// A zero or negative duration yields pace 0. Otherwise paceFor converts the pace
				// for the unit type, and its integer result is formatted.
				float pace = workoutRecord.getDuration() > 0 ?
						workoutRecord.getDistance() / workoutRecord.getDuration() : 0f;
				timeString = WorkOutUtils.formatDuration((int) WorkOutUtils.paceFor(pace,
						unitType));
			}
			else
			{
				// stepsText is left null here.
				this.distanceString = "0.00";
				this.caloriesString = "0";
				timeString = "0:00";
			}
		}

		displayMetrics = getResources().getDisplayMetrics();

		setContentView(R.layout.activity_share_report);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		shareArea = (ConstraintLayout) findViewById(R.id.share_area);
		cameraText = (TextView) findViewById(R.id.tv_camera);
		fbButton = (ImageView) findViewById(R.id.iv_fb);
		twitterButton = (ImageView) findViewById(R.id.iv_twitter);
		instagramButton = (ImageView) findViewById(R.id.iv_ins);
		moreButton = (ImageView) findViewById(R.id.iv_more);

		bindViews(shareArea);

		titleView = (TextView) findViewById(R.id.tv_title);
		bottomScroll = (ScrollView) findViewById(R.id.sv_bottom);

		// On small screens the title's bottom constraint is unset (-1), and the share area is
		// anchored under the title with a fixed top margin instead.
		if (ViewUtils.isSmallScreen(this))
		{
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
			params.bottomToTop = -1;

			params = (ConstraintLayout.LayoutParams) shareArea.getLayoutParams();
			params.topToBottom = titleView.getId();
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.share_area_top_spacing);
		}

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Clearing all display options hides the title; only the up arrow is turned back on.
			actionBar.setDisplayOptions(0);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
		}

		ViewUtils.fitText(titleView, getString(R.string.share_with_your_friends), 3, 280);

		// 预览分享图片
		bindReport(0.525f, 1, imageUri);

		cameraText.setOnClickListener(this);
		fbButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// These three actions are the ones handed to PermissionDialog; onBroadcastAction turns
		// them into permission requests.
		broadcastReceiver = new ActBroadCastReceiver<>(this);
		IntentFilter intentFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT");
		intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_CAMERA");
		intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The null check and reset make a repeated call harmless.
		if (broadcastReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}

		SampledEventLogger.updateForegroundCount(true, false);
	}

	@Override
	public void onClick(View v)
	{
		// Each share button records its target package before capturing, because the actual share
		// happens later in message 6.
		switch (v.getId())
		{
			case R.id.iv_fb:
				selectedPackage = "com.facebook.katana";
				saveScreenshot(shareImageLayout);
				SampledEventLogger.logEventSample1(v.getContext(), "点击",
						"拍照分享页面", "facebook", null);
				break;
			case R.id.iv_twitter:
				selectedPackage = "com.twitter.android";
				saveScreenshot(shareImageLayout);
				SampledEventLogger.logEventSample1(v.getContext(), "点击",
						"拍照分享页面", "twitter", null);
				break;
			case R.id.iv_ins:
				selectedPackage = "com.instagram.android";
				// This target gets the square card, built off-screen, instead of the on-screen
				// card.
				captureInstagramImage();
				SampledEventLogger.logEventSample1(v.getContext(), "点击",
						"拍照分享页面", "instagram", null);
				break;
			case R.id.iv_more:
				// Empty package: message 6 falls back to the generic chooser.
				selectedPackage = "";
				saveScreenshot(shareImageLayout);
				SampledEventLogger.logEventSample1(v.getContext(), "点击",
						"拍照分享页面", "更多", null);
				break;
			case R.id.tv_camera:
				ShareTypeDialog shareTypeDialog = new ShareTypeDialog(this);
				shareTypeDialog.show();
				SampledEventLogger.logEventSample1(v.getContext(), "点击",
						"拍照分享页面", "更换封面", null);
				break;
		}
	}

	private void selectImage()
	{
		// A remote flag chooses between the document chooser and the pick action; both return
		// under request code 1.
		if (RemoteConfig.getContentAb(this))
			pickFromChooser();
		else
			pickFromGallery();
	}

	private void pickFromGallery()
	{
		try
		{
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
			choosePictureIntent.setType("image/*");
			// Falls back to the chooser when no app handles the pick action or when starting it
			// throws.
			if (choosePictureIntent.resolveActivity(getPackageManager()) != null)
				startActivityForResult(choosePictureIntent, 1);
			else
				pickFromChooser();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			pickFromChooser();
		}
	}

	private void pickFromChooser()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			Intent chooser = Intent.createChooser(intent, null);
			startActivityForResult(chooser, 1);
		}
		catch (Exception e)
		{
			// A failure here is only logged, and no picker opens.
			e.printStackTrace();
		}
	}

	private void takePhoto()
	{
		try
		{
			// When write access is missing, the method returns after showing the permission
			// dialog; the camera action string lets the flow restart it.
			if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					"evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_CAMERA"))
				return;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera writes to the fixed camera.jpg, which onActivityResult reopens by
			// rebuilding the same URI.
			Uri uri = createCameraUri();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Lets the camera app write to the URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, 2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("ShareReportActivity", e.toString());
		}
	}

	private Uri createCameraUri()
	{
		String imageDirPath = ImageFileUtils.getImageDirectory(this);

		File imageFile = new File(imageDirPath, "camera.jpg");
		Uri targetUri;
		// From API 23 the file is exposed as a content URI under the app's provider authority
		// (package name plus suffix), using the context from
		// MyFileProvider.toDeviceProtectedContext. Older versions use a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			targetUri = FileProvider.getUriForFile(MyFileProvider.toDeviceProtectedContext(this),
					getPackageName() + FileProviderConstants.fileProviderSuffix, imageFile);
		}
		else
		{
			targetUri = Uri.fromFile(imageFile);
		}

		return targetUri;
	}

	/**
	 * Builds the square card off-screen and starts its background decode; the capture happens
	 * later, in message 4.
	 */
	private void captureInstagramImage()
	{
		if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT"))
			return;

		LayoutInflater inflater = LayoutInflater.from(this);
		// The square card is inflated into a detached container that is never attached to the
		// window, so it is measured and laid out by hand below.
		RelativeLayout container = new RelativeLayout(this);
		View view = inflater.inflate(R.layout.common_share_square, container, true);
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// At most the screen width wide, unbounded in height.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// The matrix is read from the on-screen background before bindViews repoints bgView. It is
		// then applied to the new background, so the square card keeps the same image transform.
		Matrix matrix = bgView.getDrawMatrix();
		bindViews(view);
		bgView.setDrawMatrix(matrix);
		// Ratio 1 with type 2 gives a square decode, screen width by screen width. The type
		// travels in message 0, which then posts message 4.
		bindReport(1, 2, imageUri);
		// This runs on the main thread before the decode result can be handled, so the later
		// capture always sees non-zero measured sizes.
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private void saveScreenshot(View v)
	{
		if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT"))
			return;

		// Returns silently while either measured size is 0.
		if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0)
			return;
		Toast.makeText(this, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
		String log = String.format(Locale.getDefault(), "w,h (%d,%d), measured w,h (%d,%d)",
				v.getWidth(), v.getHeight(), v.getMeasuredWidth(), v.getMeasuredHeight());
		Log.d("screenShot", log);
		// The bitmap uses the measured size, since the off-screen card has only been measured and
		// laid out by hand.
		Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
				v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.setBitmap(bitmap);
		v.draw(canvas);
		// Compression and file writing continue on SaveScreenshotThread.
		new SaveScreenshotThread(this, bitmap).start();
	}

	/**
	 * Repoints every card field at the cs_* views under the given root. All later calls work
	 * through these fields, so this decides which copy of the card is filled and captured.
	 */
	private void bindViews(View view)
	{
		shareImageLayout = (ConstraintLayout) view.findViewById(R.id.cs_share_image);
		bgView = (BgView) shareImageLayout.findViewById(R.id.cs_bv_image);
		dateText = (TextView) shareImageLayout.findViewById(R.id.cs_tv_date);
		stepsView = (TextView) shareImageLayout.findViewById(R.id.cs_tv_steps);
		distanceText = (TextView) shareImageLayout.findViewById(R.id.cs_tv_distance);
		distanceLabel = (TextView) shareImageLayout.findViewById(R.id.cs_tv_distance_label);
		caloriesText = (TextView) shareImageLayout.findViewById(R.id.cs_tv_kcal);
		timeText = (TextView) shareImageLayout.findViewById(R.id.cs_tv_time);
		stepsLabel = (TextView) shareImageLayout.findViewById(R.id.cs_tv_steps_label);
		timeLabel = (TextView) shareImageLayout.findViewById(R.id.cs_tv_time_label);
		iconView = (ImageView) shareImageLayout.findViewById(R.id.cs_iv_icon);
		appNameText = (TextView) shareImageLayout.findViewById(R.id.cs_tv_app_name);
	}

	private void bindReport(float widthRatio, int shareType, Uri imageUri)
	{
		// Null or empty steps text hides both the number and its label.
		if (TextUtils.isEmpty(stepsText))
		{
			stepsView.setVisibility(View.INVISIBLE);
			stepsLabel.setVisibility(View.INVISIBLE);
		}
		else
		{
			stepsView.setText(stepsText);
			stepsView.setVisibility(View.VISIBLE);
			stepsLabel.setVisibility(View.VISIBLE);
		}
		distanceLabel.setText(this.unitString);
		timeLabel.setText(walkingTimeText);
		distanceText.setText(distanceString);
		timeText.setText(timeString);
		caloriesText.setText(caloriesString);
		dateText.setText(dateString);
		iconView.setImageResource(R.mipmap.ic_launcher);
		appNameText.setText(R.string.app_name);

		// Only the parameter is replaced, and the imageUri field stays null. Later calls therefore
		// choose the default again, square for type 2.
		if (imageUri == null)
		{
			int resId = R.drawable.share_default_img;
			if (shareType == 2)
				resId = R.drawable.share_default_img_square;
			imageUri = StepUtils.getResourceUri(this, resId);

		}
		// Decode height is the ratio times the screen width. For example, 1080 px at 0.525 gives
		// 567 px, and ratio 1 gives a 1080 square.
		int targetWidth = displayMetrics.widthPixels;
		int targetHeight = (int) (widthRatio * targetWidth);
		renderAsync(this, targetWidth, targetHeight, imageUri, shareType);
	}

	// Decodes the image off the main thread and posts the bitmap back to the handler
	private void renderAsync(Context context, final int width, final int height, final Uri uri,
							 final int shareType)
	{
		// Only the context is held weakly; if it has been collected, the thread ends before
		// decoding.
		final WeakReference<Context> contextRef = new WeakReference<>(context);
		new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				Context ctx = contextRef.get();
				if (ctx == null)
					return;
				Message message = Message.obtain();
				// what 0 plus arg1 tell onMessage to set the background and, for type 2, to go on
				// to the capture.
				message.what = 0;
				message.arg1 = shareType;
				try
				{
					message.obj = BitmapUtils.decodeSampledBitmapFromUri(ctx, width, height, uri,
							Bitmap.Config.ARGB_8888);
					handler.sendMessage(message);
				}
				catch (Throwable e)
				{
					// A failed decode sends nothing, so the card keeps its previous background and
					// a pending square capture never happens.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Without extras the date defaults to 0, so the card shows yesterday's daily log.
	 */
	public static void launch(Context context)
	{
		Intent starter = new Intent(context, ShareReportActivity.class);
		StepUtils.startActivitySafely(context, starter);
	}

	/**
	 * Opens the card for one stored workout, identified by level, week, day and date.
	 */
	public static void launch(Context context, int level, int week,
							  int day, long date)
	{
		Intent starter = new Intent(context, ShareReportActivity.class);
		starter.putExtra("key_level", level);
		starter.putExtra("key_week", week);
		starter.putExtra("key_day", day);
		starter.putExtra("key_date", date);
		StepUtils.startActivitySafely(context, starter);
	}

	@Override
	public final void onMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				if (msg.obj instanceof Bitmap)
				{
					bgView.setImage((Bitmap) msg.obj);
					// Type 2 is the off-screen square card; now that its background is set, it is
					// captured.
					if (msg.arg1 == 2)
						handler.sendEmptyMessage(4);
				}
				break;
			case 1:
				takePhoto();
				break;
			case 2:
				selectImage();
				break;
			case 3:
				ShareUtils.shareToApp(this, selectedPackage, "");
				break;
			case 4:
				// The capture comes first. bindViews then points the fields back at the on-screen
				// card, so later bindReport and capture calls use it.
				saveScreenshot(shareImageLayout);
				bindViews(shareArea);
				break;
			case 6:
				// Empty package: the saved file is shared through a chooser.
				if (TextUtils.isEmpty(selectedPackage))
				{
					ShareUtils2.shareFile(this, (String) msg.obj,
							"Select App",
							getString(R.string.share_with_your_friends), "https://share.example/app");
					break;
				}
				// This package first shows a progress dialog, then runs a FileUploader on its own
				// thread. ShareUploadCallback receives the dialog, package, path and share texts.
				if (TextUtils.equals(selectedPackage, "com.facebook.katana"))
				{
					String packageName = selectedPackage;
					final String filePath = (String) msg.obj;

					String sharePromptText = getString(R.string.share_with_your_friends);
					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.drive_loading));
					progressDialog.show();

					FileUploader fileUploader = new FileUploader(filePath,
							new ShareUploadCallback(this, progressDialog, packageName, filePath,
									"Select App", sharePromptText, "https://share.example/app"));
					Thread thread = new Thread(new UploadTask(fileUploader));
					thread.start();
				}
				else
				{
					// Any other package receives the saved file directly.
					ShareUtils2.shareToApp(this, selectedPackage, (String) msg.obj, "", "Select App", getString(R.string.share_with_your_friends), "https://share.example/app");
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result with a URI replaces the background. The image is decoded at the
		// share area's current size with type 0, so no capture follows.
		Uri nextUri = null;
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 2)
			{
				// Rebuilds the same camera.jpg URI that the camera wrote to.
				nextUri = createCameraUri();

				//通知相册更新
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, nextUri);
				// Asks the media scanner to index the new photo.
				sendBroadcast(intent);
			}
			else if (requestCode == 1)
			{
				// A pick result without data changes nothing.
				if (data == null)
					return;
				nextUri = data.getData();
			}

			if (nextUri != null)
			{
				imageUri = nextUri;
				renderAsync(this, shareArea.getWidth(), shareArea.getHeight(), imageUri, 0);
			}
		}
		else
		{
			// Only a failed or cancelled pick is logged, tagged with the remote flag as 1 or 0.
			if (requestCode == 1)
			{
				SampledEventLogger.logEventValues(this, "Cancel_Photo_Select",
						"GetContent_" + (RemoteConfig.getContentAb(this) ? "1" : "0"), "", null);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since each request asks for a single permission.
		if (grantResults.length > 0)
		{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Granted: the blocked step resumes. 100 is the camera, 101 the image pick, and
				// 102 the capture (square card for the square target, on-screen card otherwise).
				switch (requestCode)
				{
					case 100:
						takePhoto();
						break;
					case 101:
						selectImage();
						break;
					case 102:
						if ("com.instagram.android".equals(selectedPackage))
						{
							captureInstagramImage();
						}
						else
						{
							saveScreenshot(shareImageLayout);
						}
						break;
				}
			}
			else
			{
				String action = null;
				switch (requestCode)
				{
					case 100:
						action = "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_CAMERA";
						break;
					case 101:
						action = "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY";
						break;
					case 102:
						action = "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT";
						break;
					default:
						break;
				}
				if (action == null)
					return;
				// PermissionDialog gets true when the system would show no rationale, and false
				// otherwise.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					new PermissionDialog(this, true, action).show();
				}
				else
				{
					new PermissionDialog(this, false, action).show();
				}
			}
		}
	}

	/**
	 * Maps each share action to a request code and permission, ignoring unknown actions. The
	 * answer returns to onRequestPermissionsResult under the same code.
	 */
	@Override
	public final void onBroadcastAction(Context context, String action, Intent intent)
	{
		int requestCode;
		String permission;

		if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT".equals(action))
		{
			requestCode = 102;
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_CAMERA".equals(action))
		{
			requestCode = 100;
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY".equals(action))
		{
			requestCode = 101;
			permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		else
		{
			return;
		}

		try
		{
			ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true after showing PermissionDialog with the given action when the permission is
	 * missing. Callers stop on true and go on when it returns false.
	 */
	private boolean ensurePermission(String permission, String action)
	{
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
		{
			new PermissionDialog(this, false, action).show();
			return true;
		}
		return false;
	}

	/**
	 * Dialog offering camera, gallery or cancel. Each option is logged, and a dismissal without
	 * any choice is logged separately.
	 */
	public final class ShareTypeDialog extends AlertDialog implements DialogInterface.OnDismissListener, View.OnClickListener
	{
		/**
		 * Set by every button, cancel included, so onDismiss can tell a button press from a back
		 * or outside dismissal.
		 */
		boolean optionChosen = false;
		TextView captureText;
		TextView browserText;
		TextView cancelText;

		public ShareTypeDialog(Context context)
		{
			super(context);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.dialog_share_select, null);

			captureText = (TextView) view.findViewById(R.id.tv_capture);
			browserText = (TextView) view.findViewById(R.id.tv_browser);
			cancelText = (TextView) view.findViewById(R.id.tv_cancel);

			captureText.setOnClickListener(this);
			browserText.setOnClickListener(this);
			cancelText.setOnClickListener(this);

			setView(view);
			setOnDismissListener(this);
		}

		@Override
		public final void onStart()
		{
			super.onStart();
			Window window = getWindow();
			if (window != null)
			{
				// Wrap-content window pinned to the bottom centre, with the no_color resource as
				// its background.
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
			}
		}

		@Override
		public final void onClick(View view)
		{
			Context context = getContext();
			switch (view.getId())
			{
				case R.id.tv_capture:
					takePhoto();
					SampledEventLogger.logEventSample1(context, "点击", "拍照分享页面", "拍摄照片", null);
					SampledEventLogger.logEventSample1(context, "用户统计", "分享选择", "拍摄照片", null);
					break;
				case R.id.tv_browser:
					selectImage();
					SampledEventLogger.logEventSample1(context, "点击", "拍照分享页面", "相册选择", null);
					SampledEventLogger.logEventSample1(context, "用户统计", "分享选择", "相册选择", null);
					break;
				case R.id.tv_cancel:
					SampledEventLogger.logEventSample1(context, "点击", "拍照分享页面", "取消", null);
					SampledEventLogger.logEventSample1(context, "用户统计", "分享选择", "取消", null);
					break;
			}
			// Set before dismiss(), which is what fires onDismiss.
			optionChosen = true;
			dismiss();
		}

		@Override
		public final void onDismiss(DialogInterface dialogInterface)
		{
			if (!optionChosen)
			{
				Context context = getContext();
				SampledEventLogger.logEventSample1(context, "用户统计", "分享选择", "直接返回", null);
			}
		}
	}

}
