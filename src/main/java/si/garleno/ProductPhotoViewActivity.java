/*
 * Shows the photos and PDF files stored for one product. onCreate reads the Product passed in the
 * intent, fills the toolbar from it, reads the photo metadata from the local database by product
 * code and hands it to AsyncPhotoLoader. When loading finishes, the loaded map fills a row of
 * thumbnails and puts its first entry in the large view. From then on, loadedPhotos and
 * currentImageKey are the state that thumbnail clicks, the arrow buttons and swipes all read and
 * move. Each touch also goes to a gesture detector: horizontal swipes step through the map in its
 * order, and a double tap opens a PDF entry in an outside viewer.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.multidex.MultiDex;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import si.garleno.database.DbComm;
import si.garleno.domain.PhotoObject;
import si.garleno.domain.Product;
import si.garleno.supportclasses.AsyncPhotoLoader;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DetectSwipeGestureListener;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class ProductPhotoViewActivity extends AppCompatActivity
{

	private TextView tvDescription;
	private ImageView ivPhoto, ivNext, ivPrev;
	private LinearLayout llThumbnails, llRoot;

	/**
	 * Stays null until onPhotosLoaded runs, so photoDoubleTap and navigatePhoto must cope with
	 * null. Its iteration order sets the order of the thumbnails and of swipe navigation.
	 */
	LinkedHashMap<String, PhotoObject> loadedPhotos;

	private GestureDetectorCompat gestureDetectorCompat=null;
	/**
	 * Key of the entry in the large view. It stays null when no photos are loaded, and then
	 * navigatePhoto(map, key, forward) finds no match and returns null.
	 */
	String currentImageKey;


	/**
	 * Set on each ACTION_DOWN and cleared after a handled swipe, so one finger-down gives at most
	 * one photo change and only swipes that start on the large image count.
	 */
	private boolean swipeTargetZone;

	Activity _activity;

	Product product;

	@Override
	protected void attachBaseContext(Context base)
	{
		// The language-wrapped context must reach super.attachBaseContext so resources resolve in
		// the chosen language.
		Context newBase = CommonFunctions.wrapContextWithLanguage(base);
		MultiDex.install(this);
		super.attachBaseContext(newBase);
	}

	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_photo_viewer);

		GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Product is the only input; its code selects the photo metadata and its fields fill
			// the toolbar.
			product = (Product) extras.getSerializable("PRODUCT");
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			((GarlenoToolbar) findViewById(R.id.top_toolbar))
					.setTitle((TextView) findViewById(R.id.toolbar_title), product.get_name_full());
			// Set title

			if (product.get_fixedAsset() == 1)
			{
				((GarlenoToolbar) findViewById(R.id.top_toolbar))
						.setSubtitle((TextView) findViewById(R.id.toolbar_subtitle), product.get_code() + " (" + (product.get_fixedAssetSerial() == null ? "" : product.get_fixedAssetSerial()) + ")");
			} else
			{
				String ean = "";
				if (product.get_defaultBarcode() != null) {
					ean = String.format(getResources().getString(R.string.lv_order_doc_position_list_ean), product.get_defaultBarcode());
				}
				((GarlenoToolbar) findViewById(R.id.top_toolbar)).setSubtitle((TextView) findViewById(R.id.toolbar_subtitle), product.get_code() + " " + ean);
			}
		}

		llRoot = (LinearLayout)findViewById(R.id.activity_product_photo_viewer_root);
		llThumbnails = (LinearLayout)findViewById(R.id.activity_product_photo_viewer_ll_thumbnail_container);
		ivPhoto = (ImageView)findViewById(R.id.activity_product_photo_viewer_ll_container);
		ivNext = (ImageView)findViewById(R.id.activity_product_photo_viewer_iv_next_photo);
		ivPrev = (ImageView)findViewById(R.id.activity_product_photo_viewer_iv_previous_photo);
		tvDescription = (TextView)findViewById(R.id.activity_product_photo_viewer_tv_description);

		// Next maps to LEFT and previous to RIGHT, the same as a finger swipe: dragging left
		// brings the following photo.
		ivNext.setOnClickListener(v -> navigatePhoto(IFC.SwipeDirection.LEFT));

		ivPrev.setOnClickListener(v -> navigatePhoto(IFC.SwipeDirection.RIGHT));

		_activity = this;

		DbComm db = new DbComm(this);

		// Metadata only; the drawables are produced by AsyncPhotoLoader and come back through
		// onPhotosLoaded.
		List<PhotoObject> photosMetadata = db.GetPhotoMetaData(product.get_code());
		AsyncPhotoLoader photoLoader = new AsyncPhotoLoader(new AsyncPhotoLoader.AsyncPhotoListener()
		{
			@Override
			public void onPhotosLoaded(LinkedHashMap<String, PhotoObject> photos)
			{

				loadedPhotos = photos;

				// The first key in iteration order becomes the photo shown at start.
				String firstPicture = null;
				for (String photo : photos.keySet())
				{
					if (firstPicture == null)
					{
						firstPicture = photo;
					}

					ImageButton currImage = new ImageButton(_activity);
					// The tag carries the map key so the click listener can find the entry and set
					// currentImageKey.
					currImage.setTag(photo);

					PhotoObject photoObject = photos.get(photo);

					if (photoObject != null)
					{

						if (photoObject.fileType != null && photoObject.fileType.toUpperCase().contains("PDF")) {
							// Show PDF icon if file is PDF
							currImage.setImageDrawable(getResources().getDrawable(R.drawable.baseline_picture_as_pdf_black_24));

						}else {
							// Show photo thumbnail
							try
							{
								// Scales to a fixed 250 by 250 thumbnail, ignoring aspect ratio.
								// If photo is not a BitmapDrawable or is null, the cast or
								// requireNonNull throws and the catch below shows a block icon.
								Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) Objects.requireNonNull(photoObject).photo).getBitmap(), 250, 250, false);
								currImage.setBackground(new BitmapDrawable(getResources(), bitmapResized));
							}
							catch (Exception e)
							{
								currImage.setImageDrawable(getResources().getDrawable(R.drawable.baseline_block_black_48));
							}
						}

						llThumbnails.addView(currImage);

						// Layout params are read only after addView, because the parent supplies
						// default LinearLayout params when the view is added; before that
						// getLayoutParams would give no params to edit.
						LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) currImage.getLayoutParams();
						ll.gravity = Gravity.CENTER_VERTICAL;
						ll.setMargins((int) getResources().getDimension(R.dimen.margin_medium), (int) getResources().getDimension(R.dimen.margin_medium), (int) getResources().getDimension(R.dimen.margin_medium), (int) getResources().getDimension(R.dimen.margin_medium));
						currImage.setLayoutParams(ll);

						// Show the selected thumbnail in the main view
						currImage.setOnClickListener(v -> {

							currentImageKey = (String) v.getTag();

							PhotoObject photoFull = loadedPhotos.get(currentImageKey);
							if (photoFull != null)
							{
								// The type check uses the entry captured for this thumbnail, which
								// is the same entry as photoFull because both come from the key in
								// the tag.
								if (photoObject.fileType != null && photoObject.fileType.toUpperCase().contains("PDF")) {
									// Show PDF icon if file is PDF
									ivPhoto.setImageDrawable(getResources().getDrawable(R.drawable.baseline_picture_as_pdf_black_48));
									// Inform user about PDF doubleclick to view
									tvDescription.setText(String.format(getString(R.string.product_photo_view_pdf_doubleclick_hint), photoFull.description));

								}else
								{
									// PHOTO -> set its image to bigger view
									ivPhoto.setImageDrawable(photoFull.photo);
									tvDescription.setText(photoFull.description);
								}
							}
						});
					}
				}

				// Show the first loaded picture in the main view
				if (firstPicture != null)
				{
					currentImageKey = firstPicture;

					PhotoObject photoObject = loadedPhotos.get(firstPicture);

					if (photoObject != null)
					{
						if (photoObject.fileType != null && photoObject.fileType.toUpperCase().contains("PDF")) {
							// Show PDF icon if file is PDF
							ivPhoto.setImageDrawable(getResources().getDrawable(R.drawable.baseline_picture_as_pdf_black_48));
							// Inform user about PDF doubleclick to view
							tvDescription.setText(String.format(getString(R.string.product_photo_view_pdf_doubleclick_hint), photoObject.description));
						}else {
							// PHOTO -> set its image to bigger view
							ivPhoto.setImageDrawable(photoObject.photo);
							tvDescription.setText(photoObject.description);
						}
					}
				}
				else
				{
					// With an empty map, a placeholder and a no-photos message are shown and
					// currentImageKey stays null.
					ivPhoto.setImageDrawable(getResources().getDrawable(R.drawable.baseline_collections_black_48));
					tvDescription.setText(getString(R.string.product_photo_view_activity_no_photos_message));
				}
			}

			@Override
			public void onPhotosLoadFailed()
			{

			}
		});

		PhotoObject[] photosArray = photosMetadata.toArray(new PhotoObject[0]);
		photoLoader.execute(photosArray);

		DetectSwipeGestureListener gestureListener = new DetectSwipeGestureListener(new DetectSwipeGestureListener.GestureListener() {
			@Override
			public void onSwipeLeft() {
				// Only swipes that began on the large photo view change the photo; the flag is
				// then cleared so the same gesture cannot trigger twice.
				if (swipeTargetZone) {
					navigatePhoto(IFC.SwipeDirection.LEFT);
					swipeTargetZone = false;
				}
			}

			@Override
			public void onSwipeRight() {
				if (swipeTargetZone) {
					navigatePhoto(IFC.SwipeDirection.RIGHT);
					swipeTargetZone = false;
				}
			}

			@Override
			public void onSwipeUp() {

			}

			@Override
			public void onSwipeDown() {

			}

			@Override
			public void onSingleTap() {

			}

			@Override
			public void onDoubleTap() {
				photoDoubleTap();
			}
		});

		gestureDetectorCompat = new GestureDetectorCompat(this, gestureListener);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar up arrow closes this screen and returns to the one that opened it.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// Raw screen coordinates are used because findViewAtPosition compares them against each
		// view's global visible rectangle.
		View targetView = findViewAtPosition(llRoot, (int) event.getRawX(), (int) event.getRawY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		// The zone is decided only at finger-down; later move and up events of the same gesture
		// keep that decision.
		swipeTargetZone = targetView != null && targetView.getId() == R.id.activity_product_photo_viewer_ll_container;
	}

		gestureDetectorCompat.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Depth-first search that returns only leaf views; a ViewGroup never matches itself, and an
	 * empty ViewGroup gives null. Children are checked in index order, so the first leaf whose
	 * global visible rectangle contains the point wins, even where a later sibling overlaps it.
	 */
	private View findViewAtPosition(View parent, int x, int y) {
		if (parent instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) parent;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				View viewAtPosition = findViewAtPosition(child, x, y);
				if (viewAtPosition != null) {
					return viewAtPosition;
				}
			}
			return null;
		} else {
			Rect rect = new Rect();
			parent.getGlobalVisibleRect(rect);
			if (rect.contains(x, y)) {
				return parent;
			} else {
				return null;
			}
		}
	}

	private void photoDoubleTap()
	{
		// Photos may not be loaded yet
		if (loadedPhotos == null) {
			return;
		}

		// With no photos currentImageKey is null and the lookup gives null, so the double tap is
		// ignored.
		PhotoObject photoObject = loadedPhotos.get(currentImageKey);

		// Check if we have to open PDF -> if file is PDF let operator to view PDF
		if (photoObject != null) {
			// A double tap on a normal photo does nothing; only entries whose file type contains
			// PDF, in any case, open a viewer.
			if (photoObject.fileType != null && photoObject.fileType.toUpperCase().contains("PDF")) {
				showPDF(photoObject.storagePath);
			}
		}
	}


	private void showPDF(String storagePath)
	{
		File pdfFile = new File(storagePath);

		// Create an intent to view the PDF
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The read grant lets the chosen viewer app open the content URI made by FileProvider,
		// which it could not read as a plain file path.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority is the package name plus .provider and must match the FileProvider
		// declared in the manifest. getUriForFile throws IllegalArgumentException for a file
		// outside the paths that provider exposes.
		Uri uri = FileProvider.getUriForFile(_activity, _activity.getApplicationContext().getPackageName() + ".provider", pdfFile);
		intent.setDataAndType(uri, "application/pdf");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Start the activity to view the PDF
		startActivity(Intent.createChooser(intent, "Select Application"));
	}

	/**
	 * Moves currentImageKey at once, then plays a slide-out. When that animation ends it swaps in
	 * the new image and description and slides the view in from the bottom. When no neighbour
	 * exists in that direction, no animation plays and nothing changes.
	 */
	private void navigatePhoto(IFC.SwipeDirection direction)
	{
		String navigatedKey;
		Animation animation = null;

		if (direction == IFC.SwipeDirection.LEFT)
		{
			navigatedKey = navigatePhoto(loadedPhotos, currentImageKey, true);
			if (navigatedKey != null)
			{
				currentImageKey = navigatedKey;
				animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			}
		} else
		{
			navigatedKey = navigatePhoto(loadedPhotos, currentImageKey, false);
			if (navigatedKey != null)
			{
				currentImageKey = navigatedKey;
				animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			}
		}

		if (animation != null)
		{
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Not needed
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					ivPhoto.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.slide_from_bottom));

					PhotoObject photoObject = loadedPhotos.get(currentImageKey);

					if (photoObject != null)
					{
						if (photoObject.fileType != null && photoObject.fileType.toUpperCase().contains("PDF")){
							ivPhoto.setImageDrawable(getResources().getDrawable(R.drawable.baseline_picture_as_pdf_black_48));
							// Inform user about PDF doubleclick to view
							tvDescription.setText(String.format(getString(R.string.product_photo_view_pdf_doubleclick_hint), photoObject.description));
						}else
						{
							ivPhoto.setImageDrawable(photoObject.photo);
							tvDescription.setText(photoObject.description);
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// Not needed
				}
			});

			ivPhoto.startAnimation(animation);
		}
	}

	/**
	 * Walks the map in iteration order and stops at the first entry after the current key. For
	 * keys A, B, C with currKey B, forward gives C and backward gives A (previousEntryKey stopped
	 * updating at B). There is no wrap-around: A backward gives null because nothing precedes it,
	 * and C forward runs off the end and returns null. A null map, or a key not in the map, also
	 * returns null.
	 */
	public String navigatePhoto(HashMap<String, PhotoObject> loadedPhotos, String currKey, boolean forward)
	{
		Iterator iterator = null;

		if (loadedPhotos != null)
		{
			iterator = loadedPhotos.entrySet().iterator();
		}

		boolean photoFound = false;
		String previousEntryKey = null;

		if (iterator != null)
		{
			while (iterator.hasNext())
			{
				Map.Entry<String, PhotoObject> entry = (Map.Entry) iterator.next();

				if (!photoFound)
				{
					if (entry.getKey().equals(currKey))
					{
						photoFound = true;
					} else
					{
						previousEntryKey = entry.getKey();
					}
				} else
				{
					// Return next (-> if forward is specified) or previous photo if not
					if (forward)
					{
						return entry.getKey();
					} else
					{
						return previousEntryKey;
					}
				}
			}
		}

		// Handles the current key being the last entry, where the loop ends without reaching the
		// found branch: backward still returns the entry before it.
		if (!forward && (photoFound) && (previousEntryKey != null))
		{
			return previousEntryKey;
		}

		// No neighbouring photo to show in the requested direction
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Sends each event to onTouchEvent before the normal dispatch, so the gesture detector and
		// the zone check see touches that child views would otherwise consume.
		this.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
