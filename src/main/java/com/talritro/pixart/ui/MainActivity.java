/*
 * Home screen that sends each feature button to an image source: a gallery picker or a dialog
 * offering camera or picker. Camera shots are cropped to a square PNG before opening the
 * picture-in-picture or personal editor. It also runs a left drawer menu for rating, sharing and
 * more apps, and a press-back-twice-to-exit rule. On creation it fills missing ad unit ids from
 * resources, then posts a Volley request whose answer can replace those ids and trigger an update
 * dialog. lastSource and lastAction carry the chosen feature across the picker, camera, crop and
 * permission callbacks.
 */
package com.talritro.pixart.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import com.talritro.pixart.R;
import com.talritro.pixart.adapter.MenuAdapter;
import com.talritro.pixart.collage.ImageSourceDialog;
import com.talritro.pixart.model.MenuItem;
import com.talritro.pixart.utils.AppRater;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.FontOverride;
import com.talritro.pixart.utils.ImageCropper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends HomeActivity implements View.OnClickListener {
    /**
     * Set by the first back press and cleared by a handler 2000 ms later; a second press while it
     * is set exits.
     */
    boolean backPressed = false;
    int lastAction = 0;
    /**
     * One of "col", "alb", "pip" or "pe"; it is set on each button tap and read later by
     * handleCropResult and the storage permission retry.
     */
    String lastSource = "";
    String[] menuTitles = {"Rate Us", "Share App", "More Apps"};
    int[] menuIcons = {R.drawable.ic_star_on, R.drawable.ic_share, R.drawable.ic_more_apps};
    ImageView drawerButton;
    MenuDrawer slidingMenu;
    ArrayList<MenuItem> menuItems;
    MenuItem menuItem;
    MenuAdapter menuAdapter;
    RecyclerView menuRecycler;
    boolean dialogShowing = false;
    /**
     * Set after every click and cleared 1000 ms later, so taps in that window are ignored.
     */
    boolean clickLocked;
    LinearLayout collageButton, myAlbumButton, pipButton, personalEditorButton;
    /**
     * Stays null until a config response with status 1 arrives; checkForUpdate does nothing while
     * it is null.
     */
    String latestVersion;

    private ImageCropper applyCropOptions(ImageCropper imageCropper) {
        ImageCropper.CropOptions options = new ImageCropper.CropOptions();

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        // Caps the cropped output at 720 by 720 pixels and stores it as PNG, whatever the source
        // size.
        options.setMaxResultSize(720, 720);
        return imageCropper.withOptions(options);
    }

    /**
     * Only "pe" goes to the personal editor; "pip", "col" and "alb" all open PipImageActivity,
     * with the cropped URI as intent data.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = ImageCropper.getOutput(result);
        if (resultUri != null) {
            Intent intent;
            if (lastSource.equals("pe")) {
                intent = new Intent(activity,
                        PersonalEditorActivity.class);
            } else {
                intent = new Intent(activity, PipImageActivity.class);
            }
            intent.setData(resultUri);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            Toast.makeText(activity, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefers the cropper's own error message and falls back to a generic toast when no error is
     * attached.
     */
    private void handleCropError(Intent result) {
        Throwable error = ImageCropper.getError(result);
        if (error != null) {
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void cropSampleImage(Uri uri) {
        // The fixed name in the cache directory means each new crop overwrites the previous output
        // file.
        String fileName = "SampleCropImage" + ".png";
        ImageCropper imageCropper = ImageCropper.of(uri, Uri.fromFile(new File(getCacheDir(), fileName)));
        // The 1:1 aspect ratio is set before the common options, so every crop from here is
        // square.
        imageCropper = applyCropOptions(imageCropper.withAspectRatio(1.0f, 1.0f));
        imageCropper.start(activity);
    }

    public void showImageSourceDialog(final String source) {
        // dialogShowing blocks a second dialog while one is open; the option listener clears it
        // once a choice is made.
        if (!dialogShowing) {
            FragmentManager manager = getSupportFragmentManager();
            ImageSourceDialog dialog = ImageSourceDialog.newInstance();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
            dialog.show(manager, "");
            dialog.setListener(new ImageSourceDialog.OptionListener() {
                @Override
                public void onOptionSelected(int option) {
                    switch (option) {
                        case 0:
                            // Option 0 only records the choice and closes, with no camera or
                            // picker.
                            lastAction = 0;
                            break;
                        case 1:
                            lastAction = 1;
                            openCamera();
                            break;
                        case 2:
                            lastAction = 2;
                            openPicker(source);
                            break;
                    }

                    dialogShowing = false;
                }
            });
        }

        // Set on every call, including when a dialog was already showing.
        dialogShowing = true;
    }

    public void showToast(String message) {
        // Inflates the custom toast layout so the message uses the app's own toast view at the
        // bottom of the screen.
        View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        TextView textView = (TextView) layout.findViewById(R.id.text_toast);
        textView.setText(message);
        toast.setView(layout);
        toast.show();
    }

    public void onMenuAction(int index) {
        Intent intent;
        // Index 0 opens this app's own store page, built from the package name at run time.
        if (index == 0) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName()));
            startActivity(intent);
        } else if (index == 1) {
            // Index 1 shares a plain-text message with the app name and its store link through the
            // system chooser.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Hi,\nI'm Using "
                    + getResources().getString(R.string.app_name)
                    + "  for making photo, You must try this application.\n"
                    + Uri.parse("http://play.google.com/store/apps/details?id="
                    + getPackageName()));
            startActivity(Intent.createChooser(intent, "Share App"));
        } else if (index == 2) {

            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&hl=en"));
            startActivity(intent);
        } else {

            // Indices past 2 read a link from menuItems, whose entries come from the parallel
            // title and icon arrays.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(menuItems.get(index).getLink()));
            startActivity(intent);
        }
    }

    public void checkForUpdate() {
        // A plain string comparison, so any version that differs from the installed one, older or
        // newer, shows the update dialog.
        if (latestVersion != null && !latestVersion.equals(getAppVersion())) {
            AppUtils.showUpdateDialog(activity, getResources().getString(R.string.update_msg), getResources().getString(R.string.update));
        }
    }

    /**
     * Request 103 is the camera capture, which goes to cropping. Request 69 is routed to
     * handleCropResult and result code 96 to handleCropError alone. A crop result with any other
     * non-cancel code is still passed to handleCropResult, which shows a toast when no output is
     * found.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel, for example backing out of the camera or cropper, leaves the screen as it was.
        if (resultCode == RESULT_CANCELED) {
            // nothing to do when cancelled
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                // cameraImageUri is the capture target, and it goes straight into the square crop
                // flow.
                cropSampleImage(cameraImageUri);
            } else if (requestCode == 69) {
                handleCropResult(data);
            } else {
                Toast.makeText(activity, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (requestCode == 69 && resultCode != 96) {
                handleCropResult(data);
            }

            if (resultCode == 96) {
                handleCropError(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reads the drawer state first, so back closes an open or opening menu before it counts
        // toward exit.
        int state = slidingMenu.getDrawerState();
        // menu neither open nor opening
        if (state != MenuDrawer.STATE_OPEN && state != MenuDrawer.STATE_OPENING) {
            if (backPressed) {
                super.onBackPressed();
                return;
            }
            // The rating prompt is shown on the first of the two presses, and only until the user
            // has rated or reviewed.
            if (!prefs.isRateReview()) {
                AppRater.showRatingPrompt(this);
            }
            backPressed = true;
            showToast("Press Back again to exit");
            // For example, presses 1.5 s apart exit, while presses 2.5 s apart only show the toast
            // twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        } else {
            slidingMenu.closeMenu();
        }
    }

    @Override
    public void onClick(View v) {
        if (!clickLocked) {
            switch (v.getId()) {
                case R.id.ll_coll:
                    lastSource = "col";
                    openPicker(lastSource);
                    break;
                case R.id.ll_myAlb:
                    // The album button skips the source dialog, so it sets lastAction to the
                    // picker option itself.
                    lastAction = 2;
                    lastSource = "alb";
                    openPicker(lastSource);
                    break;
                case R.id.ll_pip:
                    lastSource = "pip";
                    showImageSourceDialog(lastSource);
                    break;
                case R.id.ll_pe:
                    lastSource = "pe";
                    showImageSourceDialog(lastSource);
                    break;
                case R.id.img_drawer:
                    slidingMenu.openMenu();
                    break;
            }
        }

        // Every click, even an ignored one, sets the lock and posts an unlock 1000 ms later; the
        // earliest pending unlock ends it. For example, taps at 0 and 400 ms leave the lock on
        // until 1000 ms.
        clickLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontOverride.overrideTypeface(this, "SERIF", "fonts/Roboto-Regular.ttf");
        // The drawer is attached before any layout is set, so the main layout is set as the
        // drawer's content rather than with setContentView.
        slidingMenu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        slidingMenu.setContentView(R.layout.activity_main);
        slidingMenu.setMenuView(R.layout.sliding_menu);
        setActivity(this);
        initProgress();

        AppRater.recordLaunch(this);
        AppRater.maybeShowPrompt(this);

        // Each ad id falls back to its resource value only when prefs holds an empty string, so
        // saved ids from an earlier config response are kept.
        if (prefs.getNId().equals("")) {
            prefs.setNId(getResources().getString(R.string.native_id));
        }
        if (prefs.getBId().equals("")) {
            prefs.setBId(getResources().getString(R.string.banner_id));
        }
        if (prefs.getBmrId().equals("")) {
            prefs.setBmrId(getResources().getString(R.string.rect_id));
        }
        if (prefs.getIId().equals("")) {
            prefs.setIId(getResources().getString(R.string.inter_id));
        }

        // The request runs asynchronously, so the AdView created below uses the ids already in
        // prefs, not this response.
        fetchAdConfig();

        collageButton = (LinearLayout) findViewById(R.id.ll_coll);
        myAlbumButton = (LinearLayout) findViewById(R.id.ll_myAlb);
        pipButton = (LinearLayout) findViewById(R.id.ll_pip);
        personalEditorButton = (LinearLayout) findViewById(R.id.ll_pe);
        drawerButton = (ImageView) findViewById(R.id.img_drawer);

        collageButton.setOnClickListener(this);
        myAlbumButton.setOnClickListener(this);
        pipButton.setOnClickListener(this);
        personalEditorButton.setOnClickListener(this);
        drawerButton.setOnClickListener(this);

        menuItems = new ArrayList<>();

        // Builds one item per title, reading the icon at the same index; both arrays hold three
        // entries.
        for (int i = 0; i < menuTitles.length; i++) {
            menuItem = new MenuItem();
            int icon = menuIcons[i];
            menuItem.setIcon(icon);
            menuItem.setTitle(menuTitles[i]);
            menuItems.add(menuItem);
        }

        menuRecycler = (RecyclerView) findViewById(R.id.rec_menu);
        menuRecycler.setLayoutManager(new LinearLayoutManager(activity));
        menuAdapter = new MenuAdapter(activity, menuItems);
        menuAdapter.setOnMenuItemClickListener(new MenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position goes straight to onMenuAction, then the drawer closes.
                onMenuAction(position);
                slidingMenu.closeMenu();
            }
        });
        menuRecycler.setAdapter(menuAdapter);

        // Instantiate an AdView view
        adView = new AdView(this, prefs.getBmrId(), AdSize.RECTANGLE_HEIGHT_250);

// Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_med_rect);

// Add the ad view to your activity layout
        adContainer.addView(adView);

// Request an ad
        adView.loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Codes 101 and 103 repeat the action that asked for the permission. Code 103 here is a
     * separate namespace from the activity request code 103.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant is recorded in prefs before the picker opens again for the source
                    // that asked for it.
                    prefs.setStorage(true);
                    openPicker(lastSource);
                }
                break;
            }
            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    prefs.setCamera(true);
                    openCamera();
                }
                break;
            }
            default: {
                // Request codes other than 101 and 103, such as storage and camera requests made
                // in the base activity, are left to it.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    public void fetchAdConfig() {
        progress.show();
        //request response from URL
        final RequestQueue requestQueue = Volley.newRequestQueue(activity);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, AppUtils.CONFIG_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when "status" is missing, so only an explicit 1 updates the
                    // ids and version.
                    boolean status = object.optInt("status") == 1;
                    if (status) {
                        // optString gives an empty string for a missing key, which onCreate
                        // replaces with the resource default on the next launch.
                        prefs.setBId(object.optString("bid"));
                        prefs.setNId(object.optString("nid"));
                        prefs.setIId(object.optString("iid"));
                        prefs.setBmrId(object.optString("bmrid"));
                        latestVersion = object.optString("version");
                    }
                    progress.dismiss();
                    // Runs even without a status of 1; it then compares against a version stored
                    // by an earlier response, or does nothing if none was stored.
                    checkForUpdate();
                } catch (JSONException e) {
                    // A body that is not valid JSON only dismisses the progress dialog; prefs and
                    // latestVersion keep their previous values.
                    progress.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // A network failure or timeout leaves every stored ad id and the version
                // unchanged.
                progress.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: fixed credential and cache values plus this app's
                // package name.
                Map<String, String> params = new HashMap<>();
                params.put("password", "YOUR_PASSWORD");
                params.put("package", activity.getPackageName());
                params.put("cache", "007");
                return params;
            }
        };
        // Each attempt waits 6000 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
