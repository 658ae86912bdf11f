/*
 * Lets the user pick one of 25 GPU filters for a single image, tune the selected filter with a
 * seek bar, and save the result as a PNG. onCreate loads the image from the intent into a hidden
 * ImageView and hands its bitmap to the GPUImageView. A filter tap swaps the active filter, and
 * every seek bar move passes the new value to the FilterAdjuster built for that filter. Saving
 * first needs storage permission on API 16 and up, and it ends in onPictureSaved. There the intent
 * decides whether to return to the caller or open PipImageActivity.
 */
package com.talritro.pixart.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talritro.pixart.R;
import com.talritro.pixart.adapter.ImageAdapter;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.filter.FilterAdjuster;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.IF1977Filter;
import jp.co.cyberagent.android.gpuimage.IFAmaroFilter;
import jp.co.cyberagent.android.gpuimage.IFBrannanFilter;
import jp.co.cyberagent.android.gpuimage.IFHudsonFilter;
import jp.co.cyberagent.android.gpuimage.IFSierraFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.IFEarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.IFHefeFilter;
import jp.co.cyberagent.android.gpuimage.IFInkwellFilter;
import jp.co.cyberagent.android.gpuimage.IFLomoFilter;
import jp.co.cyberagent.android.gpuimage.IFLordKelvinFilter;
import jp.co.cyberagent.android.gpuimage.IFNashvilleFilter;
import jp.co.cyberagent.android.gpuimage.IFRiseFilter;
import jp.co.cyberagent.android.gpuimage.IFSutroFilter;
import jp.co.cyberagent.android.gpuimage.IFToasterFilter;
import jp.co.cyberagent.android.gpuimage.IFValenciaFilter;
import jp.co.cyberagent.android.gpuimage.IFWaldenFilter;
import jp.co.cyberagent.android.gpuimage.IFXproIIFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Acts as its own seek bar listener and as the save callback for GPUImage, so adjustment and save
 * completion both arrive as methods of this activity.
 */
public class ImageEditingActivity extends HomeActivity implements
		SeekBar.OnSeekBarChangeListener, GPUImage.OnPictureSavedListener {

	Toolbar toolbar;
	ImageView nextButton;
	TextView headerText;

	TextView effectNameView;
	LinearLayout effectNameLayout;
	GPUImageView gpuImage;
	Bitmap bitmap;
	Uri imageUri;
	RecyclerView effectRecycler, filterRecycler;
	LinearLayout commonControls;
	View stripeView;
	private SeekBar effectSeekBar;
	/**
	 * The thumbnails, filterNames and the filters list built in onCreate each have 25 entries in
	 * the same order, so one adapter index picks the matching thumbnail, label and filter.
	 */
	private int[] filterThumbnails = { R.drawable.i1, R.drawable.i2,
			R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6,
			R.drawable.i7, R.drawable.i8, R.drawable.i9, R.drawable.i10,
			R.drawable.i11, R.drawable.i12, R.drawable.i13, R.drawable.i14,
			R.drawable.i15, R.drawable.i16, R.drawable.i17, R.drawable.i18,
			R.drawable.i19, R.drawable.i20, R.drawable.i21, R.drawable.i22,
			R.drawable.i23, R.drawable.i24, R.drawable.i25 };

	/**
	 * currentFilter is the filter on screen, and filterAdjuster wraps it; applyFilter replaces
	 * both together, so seek bar changes always reach the filter currently shown.
	 */
	GPUImageFilter currentFilter = null;
	FilterAdjuster filterAdjuster = null;
	/**
	 * Taken from the "pos" extra and used only to name the temporary save file.
	 */
	int startPosition = 0;
	/**
	 * Taken from the "from" extra; onPictureSaved uses "pip" and "pe" to pick which prefs flag to
	 * set, and any other value sends a local broadcast instead.
	 */
	String fromSource = "";
	ImageAdapter filterAdapter;

	public ArrayList<GPUImageFilter> filters;

	/**
	 * Holds the decoded original image; it is shown over the GPU view while a save is running and
	 * hidden again in onPictureSaved.
	 */
	ImageView tempImageView;

	String[] filterNames = { "Brightness", "Contrast", "Saturation", "HUE",
			"Sepia", "Sharpen", "Monochrome", "Retro", "Amaaro", "Brannan",
			"Earlybird", "Hefe", "Hudson", "Grayscale", "Inkwell", "Lomo",
			"LordKelvin", "Nashville", "Rise", "Sierra", "Sutro", "Toaster",
			"Valencia", "Walden", "Xproll" };

	/**
	 * A new FilterAdjuster is made for every filter applied, so the previous adjuster is dropped,
	 * and requestRender redraws the image with the new filter.
	 */
	private void applyFilter(GPUImageView imageView, GPUImageFilter filter) {
		imageView.setFilter(filter);
		filterAdjuster = new FilterAdjuster(filter);
		imageView.requestRender();
	}

	private void hideControls() {
		// The bottom margin is added to the panel height so the panel slides fully past the bottom
		// edge; for example, a height of 120 px with a 16 px margin gives a 136 px translation.
		int bottomMargin = ((LinearLayout.LayoutParams) commonControls
				.getLayoutParams()).bottomMargin;
		commonControls.animate().
				translationY(
						commonControls.getHeight() + bottomMargin).
				setInterpolator(new AccelerateInterpolator(2.0f)).start();
		// The name label moves by the panel's distance rather than its own height, so both views
		// slide together.
		effectNameLayout.animate().
				translationY(
						commonControls.getHeight() + bottomMargin).
				setInterpolator(new AccelerateInterpolator(2.0f)).start();
	}

	/**
	 * Returns both views to translation 0, undoing hideControls; the decelerate interpolator makes
	 * them ease into place.
	 */
	private void showControls() {
		commonControls.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
		effectNameLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
	}

	private void saveImage() {
		String path = AppUtils.SAVE_FOLDER;
		// For example, startPosition 3 gives ".temp3.png" inside AppUtils.SAVE_FOLDER.
		String fileName = ".temp" + startPosition + ".png";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 102 is matched in onRequestPermissionsResult, which calls saveImage
			// again once the permission is granted.
			requestPermissionWithRationale(
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					getString(R.string.permission_write_storage_rationale),
					102);
		} else {
			progress.show();
			// The original image covers the GPU view until onPictureSaved hides it.
			tempImageView.setImageURI(imageUri);
			tempImageView.setVisibility(View.VISIBLE);
			gpuImage.saveToPictures(path, fileName, this);
		}
	}

	/**
	 * Reads the file path from the DATA column of the first row that the content resolver returns
	 * for the saved URI; the cursor is closed in finally even when the lookup throws.
	 */
	public String getPathFromUri(Uri uri) {
		Cursor cursor = null;
		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			cursor = activity.getContentResolver().query(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore
					.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onPictureSaved(Uri uri) {
		// Undoes the overlay and progress dialog that saveImage turned on.
		tempImageView.setVisibility(View.GONE);
		progress.dismiss();
		// A "uri" extra means another screen opened this editor with a path, so the result goes
		// back through prefs or a broadcast rather than into a new screen.
		if (getIntent().hasExtra("uri")) {

			finish();

			prefs.setLocalUri("file://" + getPathFromUri(uri));
			if (fromSource.equals("pip")) {
				prefs.setChangePip(true);
			} else if (fromSource.equals("pe")) {
				prefs.setChPe(true);
			} else {
				Intent intent = new Intent("change_image");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}

		} else {
			// Without a "uri" extra, the image came in as intent data, so the saved result is
			// forwarded to PipImageActivity as a path string.
			Intent intent = new Intent(activity, PipImageActivity.class);
			intent.putExtra("uri", "file://" + getPathFromUri(uri));
			startActivity(intent);
		}

		// Runs on both branches, so the exit slide happens whether the editor finishes or opens
		// the next screen.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_bottom);
	}

	public void exitEditor() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_bottom);
	}

	@Override
	public void onBackPressed() {
		exitEditor();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editing);
		setActivity(this);
		initProgress();
		if (getIntent().hasExtra("pos")) {
			startPosition = getIntent().getIntExtra("pos", 0);
		} else {
			startPosition = 0;
		}

		if (getIntent().hasExtra("from")) {
			fromSource = getIntent().getStringExtra("from");
		} else {
			fromSource = "";
		}
		filters = new ArrayList<GPUImageFilter>();

		filters.add(new GPUImageBrightnessFilter());
		filters.add(new GPUImageContrastFilter());
		filters.add(new GPUImageSaturationFilter());
		filters.add(new GPUImageHueFilter());
		filters.add(new GPUImageSepiaFilter());
		filters.add(new GPUImageSharpenFilter());
		filters.add(new GPUImageMonochromeFilter());

		filters.add(new IF1977Filter(activity));
		filters.add(new IFAmaroFilter(activity));
		filters.add(new IFBrannanFilter(activity));
		filters.add(new IFEarlybirdFilter(activity));
		filters.add(new IFHefeFilter(activity));
		filters.add(new IFHudsonFilter(activity));
		filters.add(new GPUImageGrayscaleFilter());
		filters.add(new IFInkwellFilter(activity));
		filters.add(new IFLomoFilter(activity));
		filters.add(new IFLordKelvinFilter(activity));
		filters.add(new IFNashvilleFilter(activity));
		filters.add(new IFRiseFilter(activity));
		filters.add(new IFSierraFilter(activity));
		filters.add(new IFSutroFilter(activity));
		filters.add(new IFToasterFilter(activity));
		filters.add(new IFValenciaFilter(activity));
		filters.add(new IFWaldenFilter(activity));
		filters.add(new IFXproIIFilter(activity));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitEditor();
			}
		});
		headerText = (TextView) toolbar.findViewById(R.id.tv_headerText);
		headerText.setText(getString(R.string.filters));

		nextButton = (ImageView) toolbar.findViewById(R.id.iv_next);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				saveImage();
			}
		});

		imageUri = (getIntent().hasExtra("uri")) ? Uri.parse("file://"
				+ getIntent().getStringExtra("uri")) : getIntent()
				.getData();

		commonControls = (LinearLayout) findViewById(R.id.ll_common);
		effectNameView = (TextView) findViewById(R.id.effect_name);
		effectNameLayout = (LinearLayout) findViewById(R.id.ll_ef_nm);
		effectNameView.setVisibility(View.VISIBLE);
		gpuImage = (GPUImageView) findViewById(R.id.gpuimage_edit);
		gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		tempImageView = (ImageView) findViewById(R.id.img_temp);
		tempImageView.setImageURI(imageUri);
		// Needs setImageURI to produce a BitmapDrawable; this bitmap is then shared with the GPU
		// view and recycled in onDestroy.
		bitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap();
		gpuImage.setImage(bitmap);

		tempImageView.setVisibility(View.GONE);

		stripeView = findViewById(R.id.view_stripe);

		effectRecycler = (RecyclerView) findViewById(R.id.com_rec);
		effectRecycler.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false));

		effectRecycler.setVisibility(View.GONE);

		filterRecycler = (RecyclerView) findViewById(R.id.com_rec_main);

		filterRecycler.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false));

		effectSeekBar = (SeekBar) findViewById(R.id.com_sb_seekEffect);
		// The seek bar value runs from 0 to 100 and goes unchanged to FilterAdjuster.adjust.
		effectSeekBar.setMax(100);
		effectSeekBar.setOnSeekBarChangeListener(this);

		// Matches the brightness filter applied at the end of onCreate.
		effectNameView.setText(filterNames[0]);

		filterAdapter = new ImageAdapter(activity, filterThumbnails, "");
		filterAdapter
				.setOnImageSelectedListener(new ImageAdapter.OnImageSelectedListener() {
					@Override
					public void onItemClick(int index) {
						// only the first seven filters are adjustable
						if (index >= 0 && index <= 6) {
							showControls();
						} else {
							hideControls();
						}
						// The same index selects the label and the filter, which relies on the
						// three arrays staying in the same order.
						effectNameView.setText(filterNames[index]);
						currentFilter = filters.get(index);
						applyFilter(gpuImage, currentFilter);
					}
				});

		filterRecycler.setAdapter(filterAdapter);

		// This brightness filter is a separate instance from filters.get(0), so adjusting it does
		// not change the list entry.
		currentFilter = new GPUImageBrightnessFilter();
		applyFilter(gpuImage, currentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// The bitmap is also the GPU view's source, so it is recycled only after super.onDestroy.
		bitmap.recycle();
		bitmap = null;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// filterAdjuster is null only before the first applyFilter; the view still asks for a
		// redraw either way.
		if (filterAdjuster != null) {
			filterAdjuster.adjust(progress);
		}
		gpuImage.requestRender();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case 102: {
				// A denied or empty result does nothing, so the user must tap next again to retry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					prefs.setStorage(true);
					saveImage();
				}
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
