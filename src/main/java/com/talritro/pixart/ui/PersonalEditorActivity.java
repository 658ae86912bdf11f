/*
 * Edits one photo on a single screen: it shows the image passed in the launching intent, lays a
 * chosen frame drawable over it with adjustable opacity, adds text and emoji stickers on a
 * StickerView, and saves the composed layout through saveImageByMode. A five-entry menu switches
 * between modes: the frame list, the opacity seek bar, a separate filter screen, a text dialog and
 * a sticker dialog. Shared prefs carry state across screens: the selected frame, and a flag with a
 * local URI that onResume uses to pick up an image edited on the filter screen. Emoji choices
 * arrive as local broadcasts, so the receiver is registered in onResume and unregistered in
 * onPause.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.adapter.FontAdapter;
import com.talritro.pixart.adapter.ImageAdapter;
import com.talritro.pixart.collage.AddTextDialogFragment;
import com.talritro.pixart.collage.EmojiDialogFragment;
import com.talritro.pixart.utils.AppUtils;
import com.stickers.DrawableSticker;
import com.stickers.Sticker;
import com.stickers.StickerIcon;
import com.stickers.StickerView;
import com.stickers.TextSticker;

import java.util.Arrays;

/**
 * Implements the seek bar listener itself, so effectSeekBar's progress goes straight to the frame
 * overlay's alpha.
 */
public class PersonalEditorActivity extends HomeActivity implements SeekBar.OnSeekBarChangeListener {
    RecyclerView menuRecycler, frameRecycler;
    FontAdapter menuAdapter;
    ImageAdapter frameAdapter;
    /**
     * 52 frame drawables indexed by the frame list's click position. Index 0 means no frame:
     * choosing it hides the overlay instead of loading bcg_0.
     */
    private int[] frameIds = {
            R.drawable.bcg_0,
            R.drawable.op1,
            R.drawable.op2,
            R.drawable.op3,
            R.drawable.op4,
            R.drawable.op5,
            R.drawable.op6,
            R.drawable.op7,
            R.drawable.op8,
            R.drawable.op9,
            R.drawable.op10,
            R.drawable.op11,
            R.drawable.op12,
            R.drawable.op13,
            R.drawable.op14,
            R.drawable.op15,
            R.drawable.op16,
            R.drawable.op17,
            R.drawable.op18,
            R.drawable.op19,
            R.drawable.op20,
            R.drawable.op21,
            R.drawable.op22,
            R.drawable.op23,
            R.drawable.op24,
            R.drawable.op25,
            R.drawable.op26,
            R.drawable.op27,
            R.drawable.op28,
            R.drawable.op29,
            R.drawable.op30,
            R.drawable.op31,
            R.drawable.op32,
            R.drawable.op33,
            R.drawable.op34,
            R.drawable.op35,
            R.drawable.op36,
            R.drawable.op37,
            R.drawable.op38,
            R.drawable.op39,
            R.drawable.op40,
            R.drawable.op41,
            R.drawable.op42,
            R.drawable.op43,
            R.drawable.op44,
            R.drawable.op45,
            R.drawable.op46,
            R.drawable.op47,
            R.drawable.op48,
            R.drawable.op49,
            R.drawable.op50,
            R.drawable.op51,
    };
    /**
     * Parallel to menuIds and in the same order, so a menu click position maps as follows: 0
     * Blend, 1 Opacity, 2 Filters, 3 Text, 4 Stickers.
     */
    private String[] menuLabels = {"Blend", "Opacity", "Filters", "Text", "Stickers",};
    private String[] menuIds = {"0", "8", "5", "7", "6"};
    ImageView nextButton;
    RelativeLayout pipLayout;

    ImageView overlayImage; //Frame overlay image

    SeekBar effectSeekBar;

    boolean isReady = false, isResumed = false;
    String currentText = "";
    int selectedMenu = 0;

    Toolbar toolbar;
    TextView headerText;
    private StickerView stickerView;
    String lastPath = "";

    String logTag = "Stickers";

    /**
     * Set once in onCreate and used for the first display and for the filter screen. A later
     * filtered result is shown from prefs and does not replace this field.
     */
    Uri imageUri;

    /**
     * Turns each sticker broadcast into a sticker via addGridSticker. It is registered only while
     * the activity is resumed, so broadcasts sent while another activity is in front are lost.
     */
    BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present. A missing pair adds nothing, but an out-of-range main
            // or pos throws when emojiIcons is indexed.
            if (intent.hasExtra("main") && intent.hasExtra("pos")) {
                addGridSticker(intent.getIntExtra("main", 0), intent.getIntExtra("pos", 0));
            }
        }
    };

    /**
     * Both arguments index the two-level emojiIcons table directly, with no bounds check.
     */
    private void addGridSticker(int main, int pos) {
        // Load the selected sticker drawable
        Drawable drawable = ContextCompat.getDrawable(PersonalEditorActivity.this, AppUtils.emojiIcons[main][pos]);
        // Each call adds a new sticker, so receiving the same pair twice gives two stickers.
        stickerView.addSticker(new DrawableSticker(drawable));
    }


    /**
     * Fonts are picked by the index that the text dialog returns, so valid indices are 0 to 21.
     * Only the first entry lives under fonts/. The rest are read from the asset root with the
     * exact case of their extensions.
     */
    String[] fontFiles = {
            "fonts/Roboto-Regular.ttf",
            "a.ttf",
            "b.ttf",
            "c.ttf",
            "d.ttf",
            "e.TTF",
            "f.ttf",
            "g.TTF",
            "h.TTF",
            "i.ttf",
            "j.ttf",
            "k.ttf",
            "l.TTF",
            "m.TTF",
            "n.ttf",
            "o.otf",
            "p.ttf",
            "q.TTF",
            "r.otf",
            "s.ttf",
            "t.ttf",
            "w.ttf",
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_editor);
        setActivity(this);

        initProgress();
        // These resets run before anything is shown. Clearing the edit flag keeps onResume from
        // swapping in a stale filtered image from an earlier session.
        prefs.setSelectedFilter(0);
        prefs.setFrame(0);
        prefs.setSelectedEffect(0);
        prefs.setChPe(false);
        prefs.setMillis(System.currentTimeMillis());

        // The string extra "uri" wins over the intent's data. If neither is present, imageUri is
        // null and the filter menu entry fails when it calls getPath.
        if (getIntent().hasExtra("uri"))
            imageUri = Uri.parse(getIntent().getStringExtra("uri"));
        else
            imageUri = getIntent().getData();


        /* Toolbar */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditor();
            }
        });

        headerText = toolbar.findViewById(R.id.tv_headerText);
        headerText.setText(getString(R.string.pe));

        stickerView = findViewById(R.id.sticker_view);
        nextButton = toolbar.findViewById(R.id.iv_next);
        overlayImage = findViewById(R.id.iv_ove);
        nextButton.setVisibility(View.VISIBLE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Saves the sticker view and the frame layout together under mode "pe". The same
                // call is repeated once storage permission is granted.
                saveImageByMode(stickerView, pipLayout, "pe");
            }
        });


        isReady = false;
        lastPath = "";
        pipLayout = findViewById(R.id.fl_finalPIP);
        imageView = findViewById(R.id.iv_maskImg);
        // Icons and listeners must be set before any sticker can be added by the menu or the
        // broadcast receiver.
        setupStickerView();

        // Setting a resource first clears the URI that ImageView keeps, so setImageURI always
        // reloads. The same pair is used in onResume, where the new URI may equal the old one.
        imageView.setImageResource(R.drawable.ic_launcher);
        imageView.setImageURI(imageUri);

        frameRecycler = findViewById(R.id.com_rec);
        frameRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setVisibility(View.GONE);

        menuRecycler = findViewById(R.id.com_rec_main);
        // Five columns put all five menu entries in one row.
        menuRecycler.setLayoutManager(new GridLayoutManager(activity, 5));

        effectSeekBar = findViewById(R.id.com_sb_seekEffect);
        // The range 0 to 150 is used directly as alpha out of 255. Starting at 75 matches the
        // overlay's initial alpha, so the thumb and the image agree before the first drag.
        effectSeekBar.setMax(150);
        effectSeekBar.setProgress(75);
        effectSeekBar.setOnSeekBarChangeListener(this);

        effectSeekBar.setVisibility(View.GONE);
        overlayImage.setAlpha(75);

        frameRecycler.setVisibility(View.VISIBLE);

        menuAdapter = new FontAdapter(activity, menuIds, menuLabels);
        menuAdapter.setOnFontItemClickListener(new FontAdapter.OnFontItemClickListener() {

            @Override
            public void onItemClick(int position) {
                selectedMenu = position;

                // Only Blend and Opacity switch the bottom panel between the frame list and the
                // seek bar. Filters, Text and Stickers open other screens and leave the panel as
                // it was.
                if (position == 0) {
                    showFrames(frameIds, "frame");
                    effectSeekBar.setVisibility(View.GONE);
                    frameRecycler.setVisibility(View.VISIBLE);

                } else if (position == 1) {

                    effectSeekBar.setVisibility(View.VISIBLE);
                    frameRecycler.setVisibility(View.GONE);

                } else if (position == 2) {

                    // The filter screen works on the loaded imageUri. onResume picks up a finished
                    // edit through prefs.isChPe.
                    Intent intent = new Intent(activity, ImageEditingActivity.class);
                    // Only the path part of the URI is sent, not the full URI string.
                    intent.putExtra("uri", imageUri.getPath());
                    intent.putExtra("from", "pe");
                    intent.putExtra("pos", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.hold);


                } else if (position == 3) {
                    showTextDialog(currentText);
                } else if (position == 4) {
                    showStickerDialog("smiley");
                }
            }
        });
        menuRecycler.setAdapter(menuAdapter);
        frameRecycler.setVisibility(View.VISIBLE);
        // Starts in Blend mode with the frame list filled, which matches selectedMenu being 0.
        showFrames(frameIds, "frame");
        // The ad loaded here is released in onDestroy.
        loadInterstitialAd(activity);
    }


    public void showFrames(int[] ids, String type) {
        // A new adapter and listener are built on every call, so going back to Blend redraws the
        // list but keeps the frame saved in prefs.
        frameAdapter = new ImageAdapter(activity, ids, type);
        frameRecycler.setAdapter(frameAdapter);
        frameAdapter.setOnImageSelectedListener(new ImageAdapter.OnImageSelectedListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the frame that is already selected does nothing. Because onCreate resets
                // the frame to 0, tapping entry 0 first is a no-op.
                if (prefs.getFrame() != position) {
                    prefs.setFrame(position);
                    if (position == 0) {
                        overlayImage.setVisibility(View.GONE);
                    } else {
                        overlayImage.setVisibility(View.VISIBLE);
                        // The drawable comes from frameIds by position, whatever array was passed
                        // in ids.
                        Glide.with(activity).load(frameIds[position]).into(overlayImage);
                    }
                }
            }
        });
    }

    public void showTextDialog(String currentText) {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog is prefilled with the last text added, so repeated edits start from the
        // previous entry.
        AddTextDialogFragment fragment = AddTextDialogFragment.newInstance(currentText);
        fragment.setStyle(AddTextDialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        fragment.show(fm, "");


        // The listener is attached after show(). It is used only when the user confirms, which
        // happens after this method returns.
        fragment.setListener(new AddTextDialogFragment.OnTextAddListener() {
            @Override
            public void onTextAdded(int font, String text, String color) {


                // Saved so the next Text tap reopens the dialog with this text.
                PersonalEditorActivity.this.currentText = text;
                addTextSticker(text, font, color);

            }
        });
    }

    public void showStickerDialog(String category) {
        FragmentManager fm = getSupportFragmentManager();
        // No result listener is set here. Stickers appear only when an "IMOGIES" broadcast reaches
        // imageReceiver. Dialog fragments do not pause the activity, so the receiver stays
        // registered while the dialog is open.
        EmojiDialogFragment fragment = EmojiDialogFragment.newInstance(category);
        fragment.setStyle(EmojiDialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        fragment.show(fm, "");


    }


    public void addTextSticker(String text, int font, String color) {

        // An index outside 0 to 21 throws before any sticker is made.
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[font]);
        TextSticker sticker = new TextSticker(PersonalEditorActivity.this);
        sticker.setText(text);
        sticker.setTypeface(typeface);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading '#' that is not a known color name.
        sticker.setTextColor(Color.parseColor(color));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // Runs after the text and typeface are set, since the size depends on both.
        sticker.resizeText();
        stickerView.addSticker(sticker);
    }

    public void closeEditor() {
        // overridePendingTransition must follow finish so the slide animation applies to this
        // exit.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        closeEditor();
    }


    @Override
    public void onDestroy() {
        // Releases the interstitial before the activity is torn down. It stays null if no ad was
        // created.
        if (interstitialAd != null) interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Without it, the receiver would be registered
        // again on every resume.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(imageReceiver);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Alpha is on a 0 to 255 scale, so progress 75 makes the frame about 29% opaque and the
        // maximum of 150 about 59%.
        overlayImage.setAlpha(progress);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request 102 retries the save and records storage access. A denial or an
        // empty result does nothing.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prefs.setStorage(true);
            saveImageByMode(stickerView, pipLayout, "pe");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = false;
        // Set when the filter screen has produced a new image at prefs' local URI. It is cleared
        // after use so later resumes keep the current image.
        if (prefs.isChPe()) {
            imageView.setImageResource(R.drawable.ic_launcher);
            imageView.setImageURI(Uri.parse(prefs.getLocalUri()));
            prefs.setChPe(false);
        }
        // Registered on every resume to pair with the unregister in onPause.
        LocalBroadcastManager.getInstance(activity).registerReceiver(imageReceiver, new IntentFilter("IMOGIES"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setupStickerView() {
        // Second argument is the corner position of the icon
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new com.stickers.DeleteIconEvent());

        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new com.stickers.ZoomIconEvent());

        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new com.stickers.FlipIconEvent());

        // The list sets which control icons each sticker shows and the action bound to each one.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setBackgroundColor(Color.WHITE);
        // Unlocked so stickers can be moved and changed with touch.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.e(logTag, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // Only text stickers react to a click; other sticker kinds are left unchanged.
                if (sticker instanceof TextSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.e(logTag, "onDoubleTapped: double tap will be with two click");
            }
        });
    }
}
