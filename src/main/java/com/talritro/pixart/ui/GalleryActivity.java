/*
 * Lets the user pick images from the device's MediaStore: onCreate reads every external image
 * newest first, groups them into albums by bucket display name, lists the albums and fills a
 * three-column grid with the first album's images. Tapping an album reloads the grid through
 * loadAlbumImages. What a tap on an image does depends on the "which" extra kept in source: "pip"
 * and "pe" start a square crop whose result, arriving in onActivityResult, opens an editor;
 * "replaceImage" and "change_bg" send the path back by local broadcast and close; any other value
 * collects up to five paths in a strip, and its count view opens the collage screen once two to
 * five are picked. For the listed sources a native banner ad is loaded instead of the strip and
 * attached when it arrives.
 */
package com.talritro.pixart.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.talritro.pixart.R;
import com.talritro.pixart.adapter.PhotoSelectAdapter;
import com.talritro.pixart.gallery.Album;
import com.talritro.pixart.gallery.AlbumAdapter;
import com.talritro.pixart.adapter.AllImagesAdapter;
import com.talritro.pixart.utils.ImageCropper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryActivity extends HomeActivity implements NativeAdListener
{
    Toolbar toolbar;
    TextView headerText;
    LinearLayout selectedContainer;
    RecyclerView albumRecycler, imageRecycler;
    /**
     * One entry per distinct bucket display name, in the order first seen in the newest-first
     * query.
     */
    ArrayList<Album> albums;
    /**
     * Replaced on every album load; the grid click listener reads whichever list is current at
     * click time.
     */
    ArrayList<String> albumImagePaths;
    /**
     * Paths chosen for a collage; nothing checks for repeats, so tapping one image twice adds it
     * twice.
     */
    ArrayList<String> pickedPaths;
    TextView noImagesText;
    PhotoSelectAdapter selectedAdapter;
    RecyclerView selectedImagesRecycler;
    LinearLayoutManager selectedLayoutManager;
    public static TextView selectedCountView;
    AllImagesAdapter imageAdapter;
    AlbumAdapter albumAdapter;
    /**
     * Read at click time, so setting it after the first album load in onCreate still takes effect
     * before any tap.
     */
    String source = "";
    private LinearLayout nativeBannerView;
    private RelativeLayout adContainer, adChoicesContainer;
    /**
     * Keeps the inflated ad view from being added to the container more than once across repeated
     * loads.
     */
    private boolean adAttached;
    NativeBannerAd nativeBannerAd;
    AdChoicesView adChoicesView;


    /**
     * Cropped output is written as PNG and capped at 720 by 720 pixels.
     */
    private ImageCropper applyCropOptions(ImageCropper imageCropper)
    {
        final ImageCropper.CropOptions options = new ImageCropper.CropOptions();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setMaxResultSize(720, 720);
        return imageCropper.withOptions(options);
    }

    /**
     * Fills title, social context and call-to-action text from the loaded ad; only the
     * call-to-action button is registered as clickable, with the icon view passed as the ad's
     * icon.
     */
    private void bindNativeAd(NativeBannerAd nativeAd, View adView)
    {
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        final Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * Returns the same snackbar so the caller can chain show() right after setting the background
     * colour.
     */
    private static Snackbar setSnackbarColor(Snackbar snackbar, int color)
    {
        View view = snackbar.getView();
        if (view != null)
        {
            view.setBackgroundColor(color);
        }
        return snackbar;
    }

    /**
     * Counts the rows of one bucket; returns -1 when the query gives no cursor, so -1 means
     * unknown rather than empty.
     */
    private int countImagesInAlbum(String bucketId)
    {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] fileNameColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String imgOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        String whereClause = MediaStore.Images.Media.BUCKET_ID + " = " + "?";
        Cursor cursor = this.getApplicationContext().getContentResolver().query(uri, fileNameColumn, whereClause,
                new String[]{bucketId}, imgOrderBy);
        if (cursor != null)
        {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return -1;
    }

    /**
     * A "pe" source opens PersonalEditorActivity and every other source opens PipImageActivity,
     * each with the cropped image URI as the intent data; without an output URI only a toast is
     * shown.
     */
    private void handleCropResult(Intent result)
    {
        final Uri resultUri = ImageCropper.getOutput(result);
        if (resultUri != null)
        {
            Intent i;
            if (source.equals("pe"))
            {
                i = new Intent(activity, PersonalEditorActivity.class);

            } else
            {
                i = new Intent(activity, PipImageActivity.class);
            }
            i.setData(resultUri);
            startActivity(i);
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else
        {
            Toast.makeText(activity, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(Intent result)
    {
        // Falls back to a generic message when the result carries no error object.
        final Throwable cropError = ImageCropper.getError(result);
        if (cropError != null)
        {
            Toast.makeText(activity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else
        {
            Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the grid for one bucket from a newest-first query, skipping files whose length is
     * 0, which also covers files the index lists but that no longer exist on disk.
     */
    private void loadAlbumImages(String bucketId)
    {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] fileNameColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String imgOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        String whereClause = MediaStore.Images.Media.BUCKET_ID + "=?";
        Cursor cursor = this.getApplicationContext().getContentResolver().query(uri, fileNameColumn, whereClause,
                new String[]{bucketId}, imgOrderBy);
        albumImagePaths = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            if (file.length() != 0)
            {
                albumImagePaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
        }
        cursor.close();

        if (albumImagePaths != null && albumImagePaths.size() > 0)
        {
            imageAdapter = new AllImagesAdapter(this.activity, albumImagePaths);
            imageAdapter.setOnAllImageClickListener(new AllImagesAdapter.OnAllImageClickListener()
            {
                @Override
                public void onItemClick(int position)
                {
                    String data = albumImagePaths.get(position);
                    if (source.equals("pip") || source.equals("pe"))
                    {
                        // Raw file paths from the index are turned into file URIs for the cropper.
                        startCrop(Uri.parse("file://" + data));
                    } else
                    {
                        Intent intent;
                        if (source.equals("replaceImage"))
                        {
                            intent = new Intent("replaceImage");

                        } else if (source.equals("change_bg"))
                        {
                            intent = new Intent("change_bg");
                            // change_bg receives a file URI string while replaceImage receives the
                            // bare path.
                            data = "file://" + data;
                        } else
                        {

                            // Caps the collage selection at five: the sixth tap shows the warning
                            // snackbar and adds nothing.
                            if (pickedPaths.size() < 5)
                            {
                                pickedPaths.add(data);
                                selectedAdapter = new PhotoSelectAdapter(activity, pickedPaths, null, null);
                                selectedImagesRecycler.setAdapter(selectedAdapter);
                                selectedLayoutManager.scrollToPosition(pickedPaths.size() - 1);
                                // Shows the count above a done label, e.g. "3\nDONE" after three
                                // picks.
                                String count = pickedPaths.size() + "\nDONE";
                                selectedCountView.setText(count);
                            } else
                            {
                                setSnackbarColor(Snackbar.make(selectedImagesRecycler, R.string.warning,
                                        Snackbar.LENGTH_SHORT), getResources().getColor(R.color.white)).show();
                            }
                            // Returning here keeps the screen open and skips the slide animation
                            // used when leaving.
                            return;
                        }
                        intent.putExtra("new_path", data);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        finish();
                    }
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
            imageRecycler.setAdapter(imageAdapter);
            noImagesText.setVisibility(View.GONE);
            imageRecycler.setVisibility(View.VISIBLE);
        } else
        {
            imageRecycler.setVisibility(View.GONE);
            noImagesText.setVisibility(View.VISIBLE);
        }
        // Set again on every album load; each time it reads the same pickedPaths, so picks survive
        // album switches.
        selectedCountView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only selections of two to five images proceed; one or none gets the same warning
                // snackbar.
                if (pickedPaths.size() < 2 || pickedPaths.size() > 5)
                {
                    setSnackbarColor(Snackbar.make(selectedImagesRecycler, R.string.warning,
                            Snackbar.LENGTH_SHORT), getResources().getColor(R.color.white)).show();

                } else
                {
                    Intent intent = new Intent(activity, CollageImageActivity.class);
                    intent.putExtra("album", pickedPaths);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

    }

    /**
     * Clears every album's selected flag, then marks one; the scroll is posted so it runs after
     * the list has laid out.
     */
    private void selectAlbum(final int position)
    {
        if (albums != null && albums.size() > 0)
        {
            for (int i = 0; i < albums.size(); i++)
                albums.get(i).setSelected(false);
            albums.get(position).setSelected(true);
            if (albumAdapter != null && albumRecycler != null)
            {
                albumRecycler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        albumRecycler.smoothScrollToPosition(position);
                    }
                });
            }
        }
    }

    public void startCrop(Uri uri)
    {

        // A fixed name in the cache directory means each crop overwrites the previous result file.
        String destinationFileName = "SampleCropImage";
        destinationFileName += ".png";
        ImageCropper imageCropper = ImageCropper.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // The crop is forced to a 1:1 aspect ratio with the PNG and size options applied.
        applyCropOptions(imageCropper).withAspectRatio(1.0F, 1.0F).start(activity);
    }

    public void closeActivity()
    {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        // Request code 69 with RESULT_OK is routed to handleCropResult; result code 96 on its own
        // is routed to handleCropError.
        if (resultCode == RESULT_OK && requestCode == 69)
        {
            handleCropResult(result);
        }
        if (resultCode == 96)
        {
            handleCropError(result);
        }
    }

    @Override
    public void onAdClicked(Ad ad)
    {

    }

    @Override
    public void onAdLoaded(Ad ad)
    {
        // Ignores callbacks for any ad object other than the one this screen created, such as a
        // load arriving after onDestroy cleared the field.
        if (nativeBannerAd == null || nativeBannerAd != ad)
        {
            return;
        }
        NativeBannerAd nativeBannerAd = this.nativeBannerAd;

        // Inflate Native Banner Ad into Container
        if (!adAttached)
        {
            adAttached = true;
            adContainer.addView(nativeBannerView);
        }

        // Unregister last ad
        nativeBannerAd.unregisterView();

        // The AdChoices view is built once and put first in its container; later loads reuse it.
        if (adChoicesView == null)
        {
            adChoicesView = new AdChoicesView(activity, nativeBannerAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
        }

        // Setting the Text
        bindNativeAd(nativeBannerAd, nativeBannerView);
    }

    @Override
    public void onBackPressed()
    {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setActivity(this);
        initProgress();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeActivity();
            }
        });
        headerText = (TextView) toolbar.findViewById(R.id.tv_headerText);
        headerText.setText(getString(R.string.gallery));
        selectedContainer = (LinearLayout) findViewById(R.id.ll_selected_img);
        selectedCountView = (TextView) findViewById(R.id.tv_selectedImgCount);
        imageRecycler = (RecyclerView) findViewById(R.id.rec_img_sep);
        imageRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        albumRecycler = (RecyclerView) findViewById(R.id.rec_img_grp);
        albumRecycler.setLayoutManager(new LinearLayoutManager(activity));
        selectedImagesRecycler = (RecyclerView) findViewById(R.id.rv_selectedImage);
        selectedLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        selectedImagesRecycler.setLayoutManager(selectedLayoutManager);
        noImagesText = (TextView) findViewById(R.id.tv_no_images);
        albums = new ArrayList<>();
        pickedPaths = new ArrayList<>();
        Cursor cursor;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID};
        String imgOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        // No selection arguments, so every indexed external image is read; the newest row of each
        // bucket becomes that album's cover.
        cursor = this.getApplicationContext().getContentResolver().query(uri, projection, null, null, imgOrderBy);
        Set<String> albumSet = new HashSet<>();
        for (int i = 0; i < cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            Album album = new Album();
            String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
            album.setBucketId(bucketId);
            album.setBucketName(bucketName);
            album.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            // Dedupes by display name, not bucket id: two folders sharing a name collapse into one
            // album that keeps the id of the newest image.
            if (albumSet.add(bucketName))
            {
                albums.add(album);
            }
        }
        if (albums != null)
        {
            for (int i = 0; i < albums.size(); i++)
            {
                countImagesInAlbum(albums.get(0).getBucketId());
            }
        }
        // With at least one image the first album is marked, loaded into the grid and scrolled to,
        // and the album list gets its adapter; with none the screen closes and shows a toast.
        if (cursor.getCount() > 0)
        {
            if (albumRecycler != null)
            {
                selectAlbum(0);
                loadAlbumImages(albums.get(0).getBucketId());
                albumRecycler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        albumRecycler.smoothScrollToPosition(0);
                    }
                });
            }
            albumAdapter = new AlbumAdapter(activity, albums);
            albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener()
            {
                @Override
                public void onAlbumClick(String bucketId)
                {
                    loadAlbumImages(bucketId);
                }
            });
            albumRecycler.setAdapter(albumAdapter);
        } else
        {
            closeActivity();
            Toast.makeText(activity, getResources().getString(R.string.imgNotFound), Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        if (getIntent().hasExtra("which"))
        {
            source = getIntent().getStringExtra("which");

        } else
        {
            source = "";
        }

        adContainer = findViewById(R.id.native_banner_ad_container);

        // Set up adview
        if (source.equals("pip") || source.equals("photos") || source.equals("replaceImage") || source.equals("change_bg") || source.equals("pe"))
        {
            selectedContainer.setVisibility(View.GONE);
            // Set up Native Add container
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflate Native Banner Ad layout; it is attached to the container once the ad loads
            nativeBannerView = (LinearLayout) inflater.inflate(
                    R.layout.native_banner, adContainer, false);

            adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);

            // Create native ad instance
            nativeBannerAd = new NativeBannerAd(activity, prefs.getNId());
            nativeBannerAd.setAdListener(this);
            nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

            adContainer.setVisibility(View.VISIBLE);

        } else
        {
            selectedContainer.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy()
    {
        // Dispose of native banner ad when the activity is destroyed
        if (nativeBannerAd != null)
        {
            // Unregistering releases the views tied to the ad; the null makes later ad callbacks
            // return early.
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }

        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError adError)
    {

    }

    @Override
    public void onLoggingImpression(Ad ad)
    {

    }

    @Override
    public void onMediaDownloaded(Ad ad)
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

}
