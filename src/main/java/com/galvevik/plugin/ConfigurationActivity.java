/*
 * Runs the setup screen: choosing an avatar, choosing which supported share apps are enabled, and
 * opening accessibility settings to start the floating service. An avatar goes camera or gallery,
 * then a copy in the app files dir, then CropImage, then a saved URI. A background task matches
 * installed image-share handlers against SupportedApps and fills a multi-choice list; each toggle
 * saves the enabled list and pushes it to ServiceFloating. mServiceFloating holds that service's
 * singleton, read in onCreate and again on a local "configDone" broadcast. Request codes route
 * onActivityResult.
 */
package com.galvevik.plugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.drawchat.plugin.main.R;
import com.galvevik.crop.CropImage;
import com.galvevik.plugin.model.AppBean;
import com.galvevik.plugin.utils.CommonConstants;
import com.galvevik.plugin.utils.PrefrenceUtils;
import com.galvevik.plugin.utils.UtilFunctions;
import com.galvevik.plugin.view.CircleImageView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnShowcaseEventListener{

	private static final String TAG = "ConfigurationActivity";
	/**
	 * The four request codes only need to differ so that onActivityResult can tell which activity
	 * returned.
	 */
	private static final int REQUEST_CODE_CAMERA = 1337; 
	private static final int REQUEST_CODE_GALLERY = 3440;
	private static final int REQUEST_CODE_CROP = 450;
	private static final int REQUEST_START_SERVICE = 8680;

	/**
	 * Set in openCamera and read back when the camera returns, since the capture result carries no
	 * data of its own. It is kept in the saved state, as the screen may be re-created meanwhile.
	 */
	private Uri camImageUri;
	private CircleImageView mPofileImage;
	private ListView listView;

	private AppChoiceListAdapter mAdapter;
	private ServiceFloating mServiceFloating;

	private ServiceStartReceiver mReceiver;

	/**
	 * Read once in onCreate; while false, the first scan's full app list is saved and pushed to
	 * the service as the starting enabled set.
	 */
	private boolean isAppsConfigured = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			camImageUri = savedInstanceState.getParcelable("camImageUri");
		}
		setContentView(R.layout.activity_configuration);
		mPofileImage = (CircleImageView) findViewById(R.id.profileImage);
		mPofileImage.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(this);

		View v = findViewById(R.id.btnStartMe);
		v.setOnClickListener(this);

		// Read before the scan starts because PackageFoundAsync copies the flag and uses it to
		// decide whether to restore saved choices.
		isAppsConfigured = PrefrenceUtils.isAppsConfigured(this);

		new PackageFoundAsync(this, isAppsConfigured).execute();

		mServiceFloating = ServiceFloating.getInstance();

		// With the service already running the start button is hidden and its current avatar
		// bitmap is reused; otherwise the avatar is loaded through UtilFunctions.
		if (mServiceFloating != null) {
			v.setVisibility(View.GONE);
			Bitmap avatarImageBitmap = mServiceFloating.getAvatarBitmap();

			if (avatarImageBitmap != null) {
				mPofileImage.setImageBitmap(avatarImageBitmap);
			}
		} else {
			UtilFunctions.setAvatarImage(mPofileImage);
		}

		mReceiver = new ServiceStartReceiver();
		IntentFilter filter = new IntentFilter(ServiceFloating.ACTION_CONFIG_DONE);
		// Registered here and unregistered in onDestroy, so the button and notification stay in
		// step with the service while this screen lives.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camImageUri", camImageUri);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The chat head is hidden after a 700 ms delay so it does not sit over the setup screen.
		if (mServiceFloating != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mServiceFloating.hideChatHead();
				}
			}, 700);
		}

		// The first tutorial overlay points at the avatar; its listener is this activity, so
		// hiding it chains to the second overlay in onShowcaseViewHide.
		if (!PrefrenceUtils.isConfigureHelpOverlayDone(this)) {
			// Show Show case View
			ShowcaseView sv = new ShowcaseView.Builder(this, true)
				    .setTarget(new ViewTarget(mPofileImage))
				    .setContentTitle(R.string.showcase_title_avatar)
				    .setContentText(R.string.showcase_description_avatar)
				    .setStyle(R.style.DShowcaseTheme)
				    .setShowcaseEventListener(this)
				    .build();
			sv.show();
		}
	}

	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		// Passing a null listener ends the chain, so hiding this second overlay shows nothing
		// more.
		ShowcaseView sv = new ShowcaseView.Builder(this, true)
		    .setTarget(new ViewTarget(findViewById(R.id.btnStartMe)))
		    .setContentTitle(R.string.showcase_title_start_service)
		    .setContentText(R.string.showcase_description_start_service)
		    .setStyle(R.style.DShowcaseTheme)
		    .setShowcaseEventListener(null)
		    .build();
		sv.show();
	}

	@Override
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) {}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profileImage:
			// Any dialog left under the "Dialog" tag is removed first, so repeated taps never
			// stack two choosers.
			ListDialogFragment listDialog = (ListDialogFragment) getSupportFragmentManager().findFragmentByTag("Dialog");
			if (listDialog != null) {
				getSupportFragmentManager().beginTransaction().remove(listDialog).commit();
			}
			listDialog = ListDialogFragment.getInstance();
			listDialog.show(getSupportFragmentManager(), "Dialog");

			Tracker t = ((GalveVikApplication) getApplication()).getTracker();
			t.setScreenName("Configuration Screen");
			t.send(new HitBuilders.EventBuilder()
			.setCategory("Configure")
			.setAction("OnButtonClick")
			.setLabel("ProfileClick")
			.build());

			break;

		case R.id.btnStartMe:
			// Accessibility settings are opened for a result so that onActivityResult can check
			// afterwards whether the service came up.
			Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			startActivityForResult(i, REQUEST_START_SERVICE);

			Tracker tracker = ((GalveVikApplication) getApplication()).getTracker();
			tracker.setScreenName("Configuration Screen");
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("Configure")
			.setAction("OnButtonClick")
			.setLabel("StartService")
			.build());
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tutorial, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two menu items handled here; anything else falls back to the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_help:
			Intent i = new Intent(getApplicationContext(), TutorialActivity.class);
			i.putExtra("launch_from", "ConfiguratonActivity");
			startActivity(i);
			break;

		case R.id.action_about:
			i = new Intent(getApplicationContext(), AboutUsActivity.class);
			startActivity(i);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}


	/**
	 * A null file means the copy could not open the source, so the crop is skipped with a log
	 * line.
	 */
	private void startCropImage(File toBeCropped)
	{
		if (toBeCropped == null) {
			Log.e(TAG, "Error in getting image ");
			return;
		}
		Intent cropIntent = new Intent(this, CropImage.class);
		cropIntent.putExtra("image-path", toBeCropped.getAbsolutePath());
		cropIntent.putExtra("scale", true);
		// Aspect 1:1 gives a square crop; with return-data false the crop result comes back as a
		// "data_uri" string extra instead of a bitmap.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("return-data", false);
		startActivityForResult(cropIntent, REQUEST_CODE_CROP);
	}

	/**
	 * Does nothing once the activity is finishing or has no list. Checked states are set from each
	 * bean's isEnabled after the adapter is attached.
	 */
	public void setApplistAdapter(List<AppBean> result) {
		if (!isFinishing() && listView != null) {

			mAdapter = new AppChoiceListAdapter(result, this);
			listView.setAdapter(mAdapter);

			for(int i = 0 ; i < result.size(); i++) {
				listView.setItemChecked(i, result.get(i).isEnabled);
			}
			// On the first run the service is handed the whole found list as its starting set.
			if (!isAppsConfigured) {
				if (mServiceFloating != null) {
					mServiceFloating.enableAppsUpdated(result);
				}
			}
		}
	}

	/**
	 * The third argument is the row position and serves as an index into the adapter's list. The
	 * ListView toggles its own checked state, and the bean flag is flipped to match. The full
	 * enabled subset is then rebuilt and saved, so the stored list always mirrors every row rather
	 * than just this click.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.apps.get(position).isEnabled = !mAdapter.apps.get(position).isEnabled;
		List<AppBean> listToCommit = new ArrayList<AppBean>();
		for (AppBean bean  : mAdapter.apps) {
			if(bean.isEnabled) {
				listToCommit.add(bean);
			}
		}
		PrefrenceUtils.saveEnabledAppsList(ConfigurationActivity.this, listToCommit);
		if (mServiceFloating != null) {
			mServiceFloating.enableAppsUpdated(listToCommit);
		}
	}

	/**
	 * Index 0 is the "Camera" row of ListDialogFragment; any other index opens the gallery.
	 */
	public void onDialogItemSelected(int i) {
		if (i == 0) {
			openCamera();
		} else {
			openGallery();
		}

	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

	}

	private void openCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image to Pic.jpg at the external storage root; the same URI
		// is kept in camImageUri for onActivityResult.
		File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		camImageUri = Uri.fromFile(photo);
		startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
	}


	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time. It
	 * leaves both streams open, so the caller closes them.
	 */
	public void copyStream(InputStream  input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) 
		{
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * The picked or captured image is copied to temp_image.jpeg in the app files dir, overwriting
	 * any earlier copy, and that file is handed to the cropper. Exceptions are only logged; the
	 * result is null only when opening the source stream fails, before the File is created.
	 */
	private File copyImage(Uri selectedImage)
	{
		InputStream imageStream = null;
		FileOutputStream fos = null;
		File requestFile = null;
		try {
			imageStream = getContentResolver().openInputStream(selectedImage);
			requestFile = new File(UtilFunctions.getFilesDir(this), "temp_image.jpeg");
			fos = new FileOutputStream(requestFile);
			copyStream(imageStream, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (imageStream != null) {
					imageStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return requestFile;
	}

	/**
	 * The notification is posted under id 787, the same id ServiceStartReceiver cancels once the
	 * service is up.
	 */
	private void showWarnNotification() {
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.notification_title_service))
				.setContentText(getString(R.string.notification_warn_service_not_started));
		Intent resultIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		Intent resultIntent1 = new Intent(getApplicationContext(), ConfigurationActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(ConfigurationActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent1);
		// The stack holds the parent chain, then this activity, then accessibility settings on
		// top, so tapping opens settings and Back returns here.
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(787, mBuilder.build());


		Tracker t = ((GalveVikApplication) getApplication()).getTracker();
		t.setScreenName("Configuration Screen");
		t.send(new HitBuilders.EventBuilder()
		.setCategory("Configure")
		.setAction("Warning")
		.setLabel("NotificationWarning")
		.build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings screen's result code is ignored: whenever it returns and the service
		// singleton is still null, the warning notification is posted. If the service is running,
		// the request falls through to the RESULT_OK branch, which matches none of the image
		// codes.
		if (requestCode == REQUEST_START_SERVICE && mServiceFloating == null) {
			showWarnNotification();
		} else if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA ) {
				File requestFile = copyImage(camImageUri);
				startCropImage(requestFile);
			} else if (requestCode == REQUEST_CODE_GALLERY) {
				Uri selectedImage = data.getData();
				File requestFile = copyImage(selectedImage);
				startCropImage(requestFile);
			} else if (requestCode == REQUEST_CODE_CROP) {
				// A missing "data_uri" extra leaves the saved avatar unchanged.
				String imageUri = data.getStringExtra("data_uri");
				if (imageUri != null) {
					PrefrenceUtils.saveProfileUri(this, imageUri);
					// A running service reloads the avatar itself, and its bitmap is shown here so
					// both views match.
					if (mServiceFloating != null) {
						mServiceFloating.onAvatarImageUpdated();
						Bitmap avatarImageBitmap = mServiceFloating.getAvatarBitmap();
						if (avatarImageBitmap != null) {
							mPofileImage.setImageBitmap(avatarImageBitmap);
						}
					} else {
						UtilFunctions.setAvatarImage(mPofileImage);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Tracker t = ((GalveVikApplication) getApplication()).getTracker();
		t.setScreenName("Configuration Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Shown by PackageFoundAsync when no installed app matches a supported package; OK only
	 * dismisses it.
	 */
	public static class EmptyAppListDialog extends DialogFragment {
		public static EmptyAppListDialog getInstance() {
			return new EmptyAppListDialog();
		}
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.title_no_app_found)
			.setMessage(R.string.message_no_app_found)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					EmptyAppListDialog.this.dismiss();
				}
			}
					)
					.create();
		}
	}

	/**
	 * The public no-argument constructor lets the framework re-create the dialog; a chosen row
	 * index goes straight to onDialogItemSelected.
	 */
	public static class ListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
		public ListDialogFragment() {
			// Empty constructor required for DialogFragment
		}
		public static ListDialogFragment getInstance() {
			return new ListDialogFragment();
		}
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ArrayAdapter<String> chooseImageAdapter = new ArrayAdapter<String>(
					getActivity(), 
					android.R.layout.simple_list_item_1, 
					android.R.id.text1,
					new String[]{" \tCamera", " \tGallery"}
					);

			return new AlertDialog.Builder(getActivity())
			.setAdapter(chooseImageAdapter, this)
			.create();
		}

		public void onClick(DialogInterface dialog, int which) {
			((ConfigurationActivity)getActivity()).onDialogItemSelected(which);
		}
	}

	/**
	 * Holds the list by reference, so onItemClick's changes to the beans are seen here. Item ids
	 * equal positions.
	 */
	private static class AppChoiceListAdapter extends BaseAdapter {

		private List<AppBean> apps;
		private Context context;

		public AppChoiceListAdapter(List<AppBean> apps, Context context) {
			this.apps = apps;
			this.context = context;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public AppBean getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused and only their label is reset; the checkmark comes from the
			// ListView's choice state.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.layout_app_item, parent, false);
			}

			AppBean currentApp = getItem(position);
			CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.checkedTextView1);
			text.setText(currentApp.appName);
			return convertView;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);	
			mReceiver = null;
		}

	};

	/**
	 * Reads the activity through a WeakReference and returns null if it is already gone, which
	 * onPostExecute skips.
	 */
	private class PackageFoundAsync extends AsyncTask<Void, Void, List<AppBean>> {
		private WeakReference<ConfigurationActivity> refrence;
		private boolean isAppsConfigured;

		public PackageFoundAsync(ConfigurationActivity configurationActivity, boolean isAppsConfigured) {
			refrence = new WeakReference<ConfigurationActivity>(configurationActivity);
			this.isAppsConfigured = isAppsConfigured;
		}

		@Override
		protected List<AppBean> doInBackground(Void... params) {
			if (refrence.get() == null) return null;

			List<AppBean> mlistApps = new ArrayList<AppBean>();
			CommonConstants.SupportedApps[] appsArray = CommonConstants.SupportedApps.values();
			List<AppBean> enabledList = PrefrenceUtils.getListOfEnabledApps(refrence.get());
			PackageManager pm;
			if (refrence.get() != null) {
				pm = refrence.get().getPackageManager();
			} else {
				return mlistApps;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");

			List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);

			if(!resInfos.isEmpty()) {
				for(ResolveInfo info : resInfos) {
					String currentAppPkg = info.activityInfo.packageName;
					for(int i = 0; i < appsArray.length; i++) {
						CommonConstants.SupportedApps currentApp = appsArray[i];
						// Matching is by substring, so a package like "com.a.b.lite" matches a
						// supported "com.a.b".
						if(currentAppPkg.contains(currentApp.getPackageName())) {
							AppBean bean = new AppBean();
							bean.appName = currentApp.getAppName();
							bean.appPackageName = currentApp.getPackageName();
							if (isAppsConfigured) {
								// Restoring a saved choice depends on AppBean's equals, used by
								// contains.
								bean.isEnabled = enabledList.contains(bean);
							}
							// Several share activities in one package would give the same bean, so
							// duplicates are dropped.
							if (!mlistApps.contains(bean)) {
								mlistApps.add(bean);
							}
						}
					}
				}
			}

			return mlistApps;
		}

		@Override
		protected void onPostExecute(List<AppBean> result) {
			super.onPostExecute(result);
			if (result != null && listView != null) {
				// An empty scan shows the no-apps dialog and leaves the list without an adapter.
				if (result.size() == 0) {
					EmptyAppListDialog dialog = EmptyAppListDialog.getInstance();
					dialog.show(getSupportFragmentManager(), TAG);
					return;
				}

				refrence.get().setApplistAdapter(result);
				for(int i = 0 ; i < result.size(); i++) {
					listView.setItemChecked(i, result.get(i).isEnabled);
				}

				// On the first run the whole found list is saved as the enabled list, which
				// becomes the saved state restored next time.
				if (!this.isAppsConfigured) {
					PrefrenceUtils.saveEnabledAppsList(refrence.get(), result);
				}
			}
		}
	}

	/**
	 * Handles the "configDone" local broadcast: it re-reads the service singleton, shows the start
	 * button only while no service exists, cancels notification 787 on success, and logs success
	 * or failure.
	 */
	private class ServiceStartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ServiceFloating.ACTION_CONFIG_DONE)) {
				mServiceFloating = ServiceFloating.getInstance();
				View v = findViewById(R.id.btnStartMe);
				v.setVisibility(mServiceFloating == null ? View.VISIBLE : View.GONE);

				Tracker t = ((GalveVikApplication) getApplication()).getTracker();
				t.setScreenName("Configuration Screen");
				if (mServiceFloating != null) {
					NotificationManager mNotifyMgr = 
							(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					mNotifyMgr.cancel(787);

					t.send(new HitBuilders.EventBuilder()
					.setCategory("Configure")
					.setAction("ServiceStart")
					.setLabel("Success")
					.build());
				} else {
					t.send(new HitBuilders.EventBuilder()
					.setCategory("Configure")
					.setAction("ServiceStart")
					.setLabel("Failed")
					.build());
				}
			}
		}
	}
}
