/*
 * Shows the image files of the app's image folder in a swipeable full-screen pager, newest first,
 * with a floating menu to go back, delete or share the image on screen. onCreate fills one file
 * list through loadImageFiles and hands that same list to the pager adapter, so list indexes and
 * pager positions stay matched. Delete and share both act on the pager's current item; a delete
 * that succeeds removes the entry from the shared list and resets the adapter. A banner ad is
 * loaded at creation and destroyed with the screen, and on newer Android versions onResume asks
 * once for storage write permission.
 */
package com.talritro.pixart.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talritro.pixart.R;
import com.talritro.pixart.adapter.FullscreenPagerAdapter;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.PrefsStore;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FullScreenViewActivity extends HomeActivity implements View.OnClickListener
{
    /**
     * Shared with the adapter and edited in place on delete, so an index here is always a page
     * index in the pager.
     */
    List<File> images;
    /**
     * Starting page taken from the "position" extra in onCreate; onClick later overwrites it with
     * the current page.
     */
    int position;
    PrefsStore imageStore;
    FullscreenPagerAdapter adapter;
    int imageCount = 0;
    ViewPager viewPager;
    FloatingActionMenu menu;
    FloatingActionButton shareButton, deleteButton;
    FloatingActionButton fabBack;
    private AdView adView;
    /**
     * Set on the first request so the permission dialog is not shown again while this screen
     * lives.
     */
    private boolean permissionAsked;

    /**
     * Tries three deletes in turn, each only if the file still exists: the plain path, the
     * canonical path (with links and relative parts resolved), then Context.deleteFile by bare
     * name, which looks only in the app's private files directory. With an empty list the screen
     * just closes.
     */
    private void deleteCurrentImage()
    {
        if (images.size() > 0)
        {
            File file = new File(images.get(viewPager.getCurrentItem()).getAbsolutePath());
            file.delete();
            try
            {
                if (file.exists())
                {
                    // The canonical form can differ from the stored path, so deleting through it
                    // can succeed where the plain delete did not.
                    file.getCanonicalFile().delete();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                if (file.exists())
                {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
            // The message and the removal from the list follow only a delete that took the file
            // away.
            if (!file.exists())
            {
                AppUtils.showMessage(activity, getResources().getString(R.string.img_del), getResources().getString(R.string.app_name));
                removeCurrentFromList();
            }
        } else
        {
            closeActivity();
        }
    }

    private void removeCurrentFromList()
    {
        // Example: with three images, deleting at index 2 leaves size 2, so 2 >= 2 selects page 1;
        // deleting at index 0 keeps page 0, which now shows the former second image.
        int position = viewPager.getCurrentItem();
        images.remove(position);
        if (images.size() <= 0)
        {
            closeActivity();
        }
        adapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages from the shortened list
        // rather than keep pages for the removed file.
        viewPager.setAdapter(adapter);
        if (position >= images.size())
        {
            viewPager.setCurrentItem(position - 1);
        } else
        {
            viewPager.setCurrentItem(position);
        }
    }


    private void shareCurrentImage()
    {
        if (images.isEmpty())
        {
            return;
        }
        // A content URI from the FileProvider authority is shared instead of a raw file path, so
        // the receiving app reads the image through the provider.
        Uri uri = FileProvider.getUriForFile(activity, "com.talritro.pixart.provider", new File(images.get(viewPager.getCurrentItem()).getAbsolutePath()));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void closeActivity()
    {
        finish();
        // Must follow finish() so the reverse slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed()
    {

        closeActivity();
    }

    @Override
    public void onClick(View view)
    {
        position = viewPager.getCurrentItem();
        switch (view.getId())
        {
            case R.id.fab_back:
                menu.close(true);
                closeActivity();
                break;

            case R.id.fab_del:
                menu.close(true);
                deleteCurrentImage();
                break;

            case R.id.fab_share:
                menu.close(true);
                shareCurrentImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);
        setActivity(this);
        viewPager = (ViewPager) findViewById(R.id.vp_albumImages);
        imageStore = new PrefsStore(getApplicationContext());
        if (getIntent().hasExtra("position"))
        {
            position = getIntent().getIntExtra("position", 0);
        } else
        {
            position = 0;
        }
        // The list has to exist before the adapter is built, because the adapter is given this
        // same list instance.
        images = loadImageFiles();
        adapter = new FullscreenPagerAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Switching pages closes the floating menu so it never stays open over a different
                // image.
                menu.close(true);

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        menu = (FloatingActionMenu) findViewById(R.id.menu_red);
        menu.setClosedOnTouchOutside(true);
        menu.setMenuButtonColorNormal(getResources().getColor(R.color.colorAccent));
        menu.setMenuButtonColorPressed(getResources().getColor(R.color.fab));
        shareButton = (FloatingActionButton) findViewById(R.id.fab_share);
        deleteButton = (FloatingActionButton) findViewById(R.id.fab_del);
        fabBack = (FloatingActionButton) findViewById(R.id.fab_back);


        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        fabBack.setOnClickListener(this);
        shareButton.setColorNormal(getResources().getColor(R.color.white));
        shareButton.setColorPressed(getResources().getColor(R.color.white));
        shareButton.setLabelColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.semi_black));
        shareButton.setLabelTextColor(getResources().getColor(R.color.colorAccent));
        fabBack.setColorNormal(getResources().getColor(R.color.colorAccent));
        fabBack.setColorPressed(getResources().getColor(R.color.colorAccent));
        deleteButton.setColorNormal(getResources().getColor(R.color.white));
        deleteButton.setColorPressed(getResources().getColor(R.color.white));
        deleteButton.setLabelColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.semi_black));
        deleteButton.setLabelTextColor(getResources().getColor(R.color.colorAccent));


        // The placement id comes from the stored prefs; the banner is fixed at the 50dp height
        // size.
        adView = new AdView(activity, prefs.getBId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.bn_vi_im);
        // Add the banner ad to the ad container
        adContainer.addView(adView);
        adView.loadAd();
        imageCount = images.size();


    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runtime permission checks exist only on API 23 and above; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            if (writePermission != PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Asked once per screen: the permission dialog itself pauses and resumes this screen.
            if (!permissions.isEmpty() && !permissionAsked)
            {
                permissionAsked = true;
                // Request code 111 tags this request; the result is not handled in this class.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }
        }
    }

    /**
     * Lists the image folder, sorts it by last-modified time newest first, and keeps names ending
     * in ".jpg", ".jpeg" or ".png"; the match is case-sensitive, so "A.JPG" is skipped. Any
     * exception is shown as a long toast and the files gathered so far are returned, which is an
     * empty list if the failure came before the loop.
     */
    List loadImageFiles()
    {
        List list = new ArrayList();
        try
        {


            File[] files = new File(AppUtils.getImageFolder()).listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files)
            {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png"))
                {

                    list.add(file);
                }
            }


        } catch (Exception ex)
        {
            Toast.makeText(this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        return list;
    }
}
