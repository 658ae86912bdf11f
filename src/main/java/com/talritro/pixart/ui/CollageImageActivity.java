/*
 * Runs a photo-collage editor for two to five images whose paths arrive in the "album" extra; any
 * other count closes the screen. onCreate resets the per-session settings in prefs, stores the
 * paths as JSON, wires the adapters and then shows the collage fragment. A six-entry menu grid
 * switches the horizontal list between frames, backgrounds and colours, shows the margin seek bar,
 * or opens the text and sticker dialogs. Choices are written to prefs and announced with the local
 * broadcasts "change_bg" and "margin", while sticker picks come back as "IMOGIES" broadcasts. The
 * next button saves the sticker view over the final layout in mode "coll".
 */
package com.talritro.pixart.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.adapter.ColorAdapter;
import com.talritro.pixart.adapter.FontAdapter;
import com.talritro.pixart.adapter.ImageAdapter;
import com.talritro.pixart.adapter.PhotoSelectAdapter;
import com.talritro.pixart.collage.AddTextDialogFragment;
import com.talritro.pixart.collage.EmojiDialogFragment;
import com.talritro.pixart.utils.AppUtils;
import com.stickers.DrawableSticker;
import com.stickers.StickerView;
import com.stickers.TextSticker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageImageActivity extends HomeActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it outlives the activity; exitWithAnimation sets it back to 0.
     */
    public static int sessionCounter = 0;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ImageAdapter backgroundAdapter;
    /**
     * One selection flag per entry in backgroundDrawables, with only the first set, matching the
     * frmBack value of 0 stored in onCreate.
     */
    ArrayList<Boolean> backgroundFlags;
    /**
     * Bound to the same view id as effectSeekBar, so both fields name one widget: the menu toggles
     * it through effectSeekBar, and its range and listener are set through this field.
     */
    SeekBar marginSeekBar;
    RelativeLayout finalLayout;
    RecyclerView mainRecyclerView;
    SeekBar effectSeekBar;
    /**
     * A tapped position in this array is what showBackgrounds stores with prefs.setFrmBack.
     */
    int[] backgroundDrawables = {R.drawable.bcg_0, R.drawable.bcg1, R.drawable.bcg2, R.drawable.bcg3, R.drawable.bcg4, R.drawable.bcg5, R.drawable.bcg6, R.drawable.bcg7, R.drawable.bcg8, R.drawable.bcg9, R.drawable.bcg10, R.drawable.bcg11, R.drawable.bcg12, R.drawable.bcg13, R.drawable.bcg14, R.drawable.bcg15, R.drawable.bcg16, R.drawable.bcg17, R.drawable.bcg18, R.drawable.bcg19, R.drawable.bcg20, R.drawable.bcg21, R.drawable.bcg22, R.drawable.bcg23, R.drawable.bcg24, R.drawable.bcg25, R.drawable.bcg26, R.drawable.bcg27, R.drawable.bcg28, R.drawable.bcg29};
    PhotoSelectAdapter frameAdapter;
    /**
     * Frame thumbnails for two images; onCreate picks one of the four sets by photo count, and the
     * tapped position becomes prefs frame.
     */
    private int[] frameSetTwoDrawables = {R.drawable.ic_frm_20, R.drawable.ic_frm_21, R.drawable.ic_frm_22, R.drawable.ic_frm_23, R.drawable.ic_frm_24, R.drawable.ic_frm_25};
    private int[] frameSetThreeDrawables = {R.drawable.ic_frm_30, R.drawable.ic_frm_31, R.drawable.ic_frm_32, R.drawable.ic_frm_33, R.drawable.ic_frm_34, R.drawable.ic_frm_35, R.drawable.ic_frm_36, R.drawable.ic_frm_37, R.drawable.ic_frm_38, R.drawable.ic_frm_39};
    ArrayList<Boolean> frameSetTwoFlags;
    private int[] frameSetFourDrawables = {R.drawable.ic_frm_40, R.drawable.ic_frm_41, R.drawable.ic_frm_42, R.drawable.ic_frm_43, R.drawable.ic_frm_44, R.drawable.ic_frm_45, R.drawable.ic_frm_46, R.drawable.ic_frm_47, R.drawable.ic_frm_48, R.drawable.ic_frm_49};
    ArrayList<Boolean> frameSetThreeFlags;
    ArrayList<Boolean> frameSetFourFlags;
    ArrayList<Boolean> frameSetFiveFlags;
    ArrayList<Boolean> colorFlags;
    ArrayList<Boolean> alphaFlags;
    private int[] frameSetFiveDrawables = {R.drawable.ic_frm_51, R.drawable.ic_frm_52, R.drawable.ic_frm_53, R.drawable.ic_frm_54, R.drawable.ic_frm_55, R.drawable.ic_frm_56, R.drawable.ic_frm_57, R.drawable.ic_frm_58, R.drawable.ic_frm_59, R.drawable.ic_frm_59_};
    private StickerView stickerView;
    /**
     * Parallel to menuIds and handed to FontAdapter together; the click handler branches on the
     * list position (0 to 5), not on the id strings.
     */
    private String[] menuLabels = {"Frames", "Back", "Colour", "Border", "Text", "Stickers"};
    private String[] menuIds = {"0", "1", "4", "3", "7", "6"};
    ColorAdapter colorAdapter;
    String[] colorHexes = {"#FFFFFF", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB38", "#FFC107", "#FF9800",
            "#795548", "#000000"};
    ArrayList<String> colorList;
    /**
     * Alpha prefixes from opaque FF down in steps of 0x19, so E6 is 230 and 1E is 30.
     */
    String[] alphaHexes = {"FF", "E6", "CD", "B4", "9B", "82", "69", "50", "37", "1E"};
    ArrayList<String> alphaColorList;
    String selectedColor;
    ImageView nextButton;
    FontAdapter menuAdapter;
    /**
     * Indexed by the font position the text dialog returns; entry 0 lives under fonts/ and the
     * rest at the asset root.
     */
    String[] fontPaths = {"fonts/Roboto-Regular.ttf", "a.ttf", "b.ttf", "c.ttf", "d.ttf", "e.TTF", "f.ttf", "g.TTF", "h.TTF", "i.ttf", "j.ttf", "k.ttf", "l.TTF", "m.TTF", "n.ttf", "o.otf", "p.ttf", "q.TTF", "r.otf", "s.ttf", "t.ttf", "w.ttf"};
    /**
     * Reused as the prefilled text the next time the text dialog opens.
     */
    String lastStickerText = "";
    int selectedMenu = 0;
    /**
     * Sticker picks arrive as "IMOGIES" broadcasts. Both "main" and "pos" extras must be present,
     * and together they index AppUtils.emojiIcons[main][pos], so out-of-range values throw.
     */
    BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getIntExtra falls back to 0 only if an extra is missing, which the hasExtra checks
            // already rule out.
            if (intent.hasExtra("main") && intent.hasExtra("pos")) {
                setStickerDrawable(intent.getIntExtra("main", 0), intent.getIntExtra("pos", 0));

            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        setActivity(this);
        initProgress();
        // Runs before any settings or paths are written for the new session.
        clearTempFolder();
        // Per-session settings are reset before the collage fragment is first shown.
        // It therefore starts on frame 0, background 0, margin 10, and a near-transparent white
        // background (alpha 0x05).
        prefs.setFrame(0);
        // frmBack is the background index that showBackgrounds compares against before it
        // broadcasts.
        prefs.setFrmBack(0);
        prefs.setFrameColour("#05FFFFFF");
        prefs.setMargin(10);
        prefs.setSelectedImage(0);
        prefs.setMillis(System.currentTimeMillis());

        // The image count and the JSON copy both come from this list, so selectedPaths must be set
        // before saveAlbumPaths runs.
        if (getIntent().hasExtra("album")) {
            selectedPaths = getIntent().getStringArrayListExtra("album");
            prefs.setImageCount(selectedPaths.size());
            saveAlbumPaths();
        } else {
            selectedPaths = new ArrayList<>();
            prefs.setImageCount(0);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        TextView textView = toolbar.findViewById(R.id.tv_headerText);
        textView.setText(getString(R.string.col));

        stickerView = (StickerView) findViewById(R.id.sticker_view);

        nextButton = toolbar.findViewById(R.id.iv_next);
        nextButton.setVisibility(View.VISIBLE);

        // Glide's memory cache is cleared on the main thread, while the disk cache goes to
        // ClearCacheTask, since Glide needs disk clearing off the main thread.
        Glide.get(activity).clearMemory();
        new ClearCacheTask().execute();

        loadInterstitialAd(activity);
        recyclerView = (RecyclerView) findViewById(R.id.com_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        mainRecyclerView = (RecyclerView) findViewById(R.id.com_rec_main);
        // Six columns put all six menu entries in one row.
        mainRecyclerView.setLayoutManager(new GridLayoutManager(activity, 6));

        effectSeekBar = (SeekBar) findViewById(R.id.com_sb_seekEffect);


        // Hidden until the Border entry (position 3) is chosen.
        effectSeekBar.setVisibility(View.GONE);

        finalLayout = (RelativeLayout) findViewById(R.id.rel_final);

        menuAdapter = new FontAdapter(activity, menuIds, menuLabels);
        menuAdapter.setOnFontItemClickListener(new FontAdapter.OnFontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedMenu = position;

                effectSeekBar.setVisibility(View.GONE);


                // Positions are exclusive, so only one branch runs per tap; for example position 3
                // hides the list and shows the seek bar, and every other branch makes the list
                // visible again.
                if (position == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(frameAdapter);

                } else if (position == 1) {

                    recyclerView.setVisibility(View.VISIBLE);
                    showBackgrounds(backgroundDrawables, "frm_back");
                }
                if (position == 2) {
                    recyclerView.setVisibility(View.VISIBLE);

                    recyclerView.setAdapter(colorAdapter);


                }
                if (position == 3) {

                    recyclerView.setVisibility(View.GONE);
                    effectSeekBar.setVisibility(View.VISIBLE);

                }
                // The text dialog opens prefilled with lastStickerText, and the list behind it
                // returns to the frame thumbnails.
                if (position == 4) {
                    showTextEditor(lastStickerText);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(frameAdapter);

                }
                // The emoji dialog opens on "smiley"; a chosen sticker returns through the
                // "IMOGIES" receiver, not through a listener here.
                if (position == 5) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(frameAdapter);
                    showStickerCategory("smiley");
                }


            }
        });

        mainRecyclerView.setAdapter(menuAdapter);

        marginSeekBar = (SeekBar) findViewById(R.id.com_sb_seekEffect);
        // Margin is limited to 0..50. setProgress with the stored margin of 10 fires
        // onProgressChanged when it differs from the bar's current progress, which writes the
        // margin again and sends a "margin" broadcast.
        marginSeekBar.setMax(50);
        marginSeekBar.setOnSeekBarChangeListener(this);
        marginSeekBar.setProgress(prefs.getMargin());

        colorList = new ArrayList<>();
        colorFlags = new ArrayList<>();
        alphaFlags = new ArrayList<>();


        // The first colour starts selected, so colorFlags holds one true followed by sixteen
        // false.
        for (int i = 0; i < colorHexes.length; i++) {
            colorList.add(colorHexes[i]);
            if (i == 0) {
                colorFlags.add(true);
            } else {
                colorFlags.add(false);
            }
        }
        for (int i = 0; i < alphaHexes.length; i++) {

            if (i == 0) {
                alphaFlags.add(true);
            } else {
                alphaFlags.add(false);
            }
        }

        // Each frame set gets one flag per thumbnail with the first selected, matching prefs frame
        // 0.
        frameSetTwoFlags = new ArrayList<>();
        frameSetThreeFlags = new ArrayList<>();
        frameSetFourFlags = new ArrayList<>();
        frameSetFiveFlags = new ArrayList<>();


        for (int i = 0; i < frameSetTwoDrawables.length; i++) {

            if (i == 0) {
                frameSetTwoFlags.add(true);
            } else {
                frameSetTwoFlags.add(false);
            }
        }
        for (int i = 0; i < frameSetThreeDrawables.length; i++) {

            if (i == 0) {
                frameSetThreeFlags.add(true);
            } else {
                frameSetThreeFlags.add(false);
            }
        }
        for (int i = 0; i < frameSetFourDrawables.length; i++) {

            if (i == 0) {
                frameSetFourFlags.add(true);
            } else {
                frameSetFourFlags.add(false);
            }
        }
        for (int i = 0; i < frameSetFiveDrawables.length; i++) {

            if (i == 0) {
                frameSetFiveFlags.add(true);
            } else {
                frameSetFiveFlags.add(false);
            }
        }

        selectedColor = colorHexes[0];
        alphaColorList = new ArrayList<>();
        // Splitting "#FFFFFF" on "#" gives an empty string and "FFFFFF", so index 1 is the RGB
        // part.
        String[] colorWithoutHash = selectedColor.split("#");

        // Builds the first colour at each alpha level as #AARRGGBB
        for (int i = 0; i < alphaHexes.length; i++) {


            // For example "E6" gives "#E6FFFFFF". After the loop selectedColor holds the last
            // entry, "#1EFFFFFF", not the plain first colour.
            selectedColor = "#" + alphaHexes[i] + colorWithoutHash[1];
            alphaColorList.add(selectedColor);

        }


        colorAdapter = new ColorAdapter(activity);
        // Every pick is saved and broadcast as "change_bg", even when the colour has not changed.
        colorAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(String color) {

                prefs.setFrameColour(color);
                Intent intent = new Intent("change_bg");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        // Photo count picks the frame set: two images get six layouts, and three, four or five
        // images get ten each.
        if (selectedPaths.size() == 2) {

            frameAdapter = new PhotoSelectAdapter(activity, null, frameSetTwoDrawables, frameSetTwoFlags);


        } else if (selectedPaths.size() == 3) {


            frameAdapter = new PhotoSelectAdapter(activity, null, frameSetThreeDrawables, frameSetThreeFlags);
        } else if (selectedPaths.size() == 4) {

            frameAdapter = new PhotoSelectAdapter(activity, null, frameSetFourDrawables, frameSetFourFlags);
        } else if (selectedPaths.size() == 5) {

            frameAdapter = new PhotoSelectAdapter(activity, null, frameSetFiveDrawables, frameSetFiveFlags);

        } else {
            // Any other count has no frame set and no collage, so the screen closes.
            finish();
            return;
        }

        frameAdapter.setOnPhotoClickListener(new PhotoSelectAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View itemView, int position) {
                // Re-tapping the current frame does nothing; only a new position rebuilds the
                // collage fragment.
                if (prefs.getFrame() != position) {
                    prefs.setFrame(position);
                    showCollageFragment();
                }
            }
        });

        recyclerView.setAdapter(frameAdapter);


        backgroundFlags = new ArrayList<>();

        for (int i = 0; i < backgroundDrawables.length; i++) {

            if (i == 0) {
                backgroundFlags.add(true);
            } else {
                backgroundFlags.add(false);
            }
        }

        // Shown last, after the prefs reset and all adapters exist, so the fragment reads this
        // session's values.
        showCollageFragment();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the sticker layer together with the collage layout.
                saveImageByMode(stickerView, finalLayout, "coll");

            }
        });
    }

    /**
     * Stores the paths as a JSON array of objects with one "path" key each, such as
     * [{"path":"x.jpg"},{"path":"y.jpg"}], in prefs JArray.
     */
    public void saveAlbumPaths() {

        JSONArray array = new JSONArray();

        for (int i = 0; i < selectedPaths.size(); i++) {

            JSONObject object = new JSONObject();
            try {
                object.put("path", selectedPaths.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }

        prefs.setJArray(array.toString());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 102 is handled, and only its first grant result is checked; a grant
        // records storage access and retries the save.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prefs.setStorage(true);
            saveImageByMode(stickerView, finalLayout, "coll");


        }
    }

    private void setStickerDrawable(int main, int pos) {
        // main selects the emoji category row and pos the icon within it.
        Drawable drawable = ContextCompat.getDrawable(this, AppUtils.emojiIcons[main][pos]);
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    public void addTextSticker(String text, int fontPos, String color) {
        // fontPos must be a valid fontPaths index; the typeface is loaded from assets again on
        // every call.
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontPaths[fontPos]);
        TextSticker sticker = new TextSticker(this);
        sticker.setText(text);
        sticker.setTypeface(typeface);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // anything it cannot parse.
        sticker.setTextColor(Color.parseColor(color));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // Runs after text and typeface are set, so the size is worked out from the final content.
        sticker.resizeText();
        stickerView.addSticker(sticker);

    }

    public void showBackgrounds(int[] array, String imageDir) {
        // Each opening of the Back menu builds a new adapter; imageDir is passed through to
        // ImageAdapter unchanged.
        backgroundAdapter = new ImageAdapter(activity, array, imageDir);
        recyclerView.setAdapter(backgroundAdapter);
        backgroundAdapter.setOnImageSelectedListener(new ImageAdapter.OnImageSelectedListener() {
            @Override
            public void onItemClick(int pos) {
                // Only a change of background is saved and broadcast as "change_bg"; re-tapping
                // the current one is ignored.
                if (prefs.getFrmBack() != pos) {
                    prefs.setFrmBack(pos);
                    Intent intent = new Intent("change_bg");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        });
    }

    public void showTextEditor(String defaultText) {
        FragmentManager fm = getSupportFragmentManager();
        // A new dialog is created for each opening, seeded with the given text.
        AddTextDialogFragment dialog = AddTextDialogFragment.newInstance(defaultText);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialog.show(fm, "");
        dialog.setListener(new AddTextDialogFragment.OnTextAddListener() {
            @Override
            public void onTextAdded(int font, String text, String color) {
                // The text is recorded before the sticker is added, so the next opening starts
                // from it.
                lastStickerText = text;
                addTextSticker(text, font, color);
            }
        });
    }

    public void showStickerCategory(String category) {
        FragmentManager fm = getSupportFragmentManager();
        EmojiDialogFragment dialog = EmojiDialogFragment.newInstance(category);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        // No result listener is set; the chosen sticker is delivered by the "IMOGIES" broadcast.
        dialog.show(fm, "");
    }


    @Override
    protected void onPause() {
        // The receiver is registered only between onResume and onPause, so sticker broadcasts sent
        // while paused are not received.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(changeReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter("IMOGIES");
        LocalBroadcastManager.getInstance(activity).registerReceiver(changeReceiver, intentFilter);
        super.onResume();

    }

    public void exitWithAnimation() {
        // The disk cache is cleared on each exit as well as at start.
        new ClearCacheTask().execute();
        sessionCounter = 0;
        finish();
        // Called after finish so the exit uses the left-in, right-out animation.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    protected void onDestroy() {
        // interstitialAd may be null if no ad was loaded.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // fromUser is ignored, so changes made in code also save the margin and send the
        // broadcast.
        prefs.setMargin(progress);

        Intent intent = new Intent("margin");
        // Sent on every step of the drag, so the collage fragment can update as the margin moves.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Clears Glide's disk cache off the main thread
    public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Returns null because the task produces no result.
            Glide.get(activity).clearDiskCache();
            return null;
        }
    }

}
