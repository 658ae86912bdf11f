/*
 * Shows five pictures inside one of ten frame layouts, taking their paths from the list passed to
 * newInstance. onCreate reads that list and the stored preferences, then registers four local
 * broadcast receivers that stay active until onDestroy. onCreateView picks a layout from the
 * stored frame number and wires the five photo views and their edit controls to this fragment. It
 * then loads the pictures with Glide and sends a "margin" broadcast. onResume and onPause add and
 * remove a fifth receiver for "Visibility". Each tap on an edit control stores the slot number 0
 * to 4 in selectedIndex before the gallery or editor is opened.
 */
package com.talritro.pixart.collage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.ui.CollageImageActivity;
import com.talritro.pixart.utils.PrefsStore;

import java.util.ArrayList;

/**
 * Class to provide frame for 5 images and their effects
 */
public class CollageFiveFragment extends CollageFragment implements View.OnClickListener {

    public CollageFiveFragment () {
    }

    /**
     * The list goes under the "SelectedImage" key that onCreate reads back. It must hold at least
     * five paths, because onCreateView reads entries 0 to 4.
     */
    public static CollageFiveFragment newInstance(ArrayList<String> passData) {
        CollageFiveFragment fragment = new CollageFiveFragment();
        Bundle b = new Bundle();
        b.putStringArrayList("SelectedImage", passData);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settings and imagePaths are set only here. onCreateView uses both without checks,
        // so this fragment must be created through newInstance.
        if (getArguments() != null) {
            settings = new PrefsStore(getActivity());
            imagePaths = getArguments().getStringArrayList("SelectedImage");
            loadPaths(settings);
            // These four receivers are registered for the whole life of the fragment rather than
            // the life of its view, and onDestroy removes exactly these four. They are registered
            // only when arguments exist.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backgroundChangeReceiver, new IntentFilter("change_bg"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(marginReceiver, new IntentFilter("margin"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeImageReceiver, new IntentFilter("change_image"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newImageReceiver, new IntentFilter("replaceImage"));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*
         * Inflate the layout for the selected frame
         */
        if (settings.getFrame() == 0) {
            // Stored frame numbers 0 to 8 map to frame_51 to frame_59, and 9 maps to frame_59_;
            // for example, frame 3 inflates frame_54. getFrame is read again at each branch
            // tested, so frame 9 reads it ten times. A number outside 0 to 9 inflates nothing, and
            // rootView keeps whatever it held before.
            rootView = inflater.inflate(R.layout.frame_51, container, false);
        } else if (settings.getFrame() == 1) {
            rootView = inflater.inflate(R.layout.frame_52, container, false);
        } else if (settings.getFrame() == 2) {
            rootView = inflater.inflate(R.layout.frame_53, container, false);
        } else if (settings.getFrame() == 3) {
            rootView = inflater.inflate(R.layout.frame_54, container, false);
        } else if (settings.getFrame() == 4) {
            rootView = inflater.inflate(R.layout.frame_55, container, false);
        } else if (settings.getFrame() == 5) {
            rootView = inflater.inflate(R.layout.frame_56, container, false);
        } else if (settings.getFrame() == 6) {
            rootView = inflater.inflate(R.layout.frame_57, container, false);
        } else if (settings.getFrame() == 7) {
            rootView = inflater.inflate(R.layout.frame_58, container, false);
        } else if (settings.getFrame() == 8) {
            rootView = inflater.inflate(R.layout.frame_59, container, false);
        } else if (settings.getFrame() == 9) {
            rootView = inflater.inflate(R.layout.frame_59_, container, false);
        }

        /*
         * Inflate the 1st TouchImageView and set click listener to it.
         */
        photo1 = rootView.findViewById(R.id.tiv_image_1);
        // This class defines only onClick, so the long-click and drag callbacks registered with
        // this fragment are the ones it inherits from CollageFragment.
        photo1.setOnLongClickListener(this);
        photo1.setOnClickListener(this);
        photo1.setOnDragListener(this);
        // With the drawing cache on, the view keeps a bitmap of what it last drew, which
        // getDrawingCache can return.
        photo1.setDrawingCacheEnabled(true);
        /*
         * Inflate the 2nd TouchImageView and set click listener to it.
         */
        photo2 = rootView.findViewById(R.id.tiv_image_2);
        photo2.setOnLongClickListener(this);
        photo2.setOnClickListener(this);
        photo2.setOnDragListener(this);
        photo2.setDrawingCacheEnabled(true);
        /*
         * Inflate the 3rd TouchImageView and set click listener to it.
         */
        photo3 = rootView.findViewById(R.id.tiv_image_3);
        photo3.setOnLongClickListener(this);
        photo3.setOnClickListener(this);
        photo3.setOnDragListener(this);
        photo3.setDrawingCacheEnabled(true);
        /*
         * Inflate the 4th TouchImageView and set click listener to it.
         */
        photo4 = rootView.findViewById(R.id.tiv_image_4);
        photo4.setOnLongClickListener(this);
        photo4.setOnClickListener(this);
        photo4.setOnDragListener(this);
        photo4.setDrawingCacheEnabled(true);
        /*
         * Inflate the 5th TouchImageView and set click listener to it.
         */
        photo5 = rootView.findViewById(R.id.tiv_image_5);
        photo5.setOnLongClickListener(this);
        photo5.setOnClickListener(this);
        photo5.setOnDragListener(this);
        photo5.setDrawingCacheEnabled(true);

        /*
         * Find the edit layouts of the images.
         */
        editLayout1 = rootView.findViewById(R.id.ll_editLayout1);
        editLayout2 = rootView.findViewById(R.id.ll_editLayout2);
        editLayout3 = rootView.findViewById(R.id.ll_editLayout3);
        editLayout4 = rootView.findViewById(R.id.ll_editLayout4);
        editLayout5 = rootView.findViewById(R.id.ll_editLayout5);
        /*
         * Define the Imageview icons i.e, effects and change image.
         */
        effect1 = rootView.findViewById(R.id.tv_effect1);
        effect1.setOnClickListener(this);
        effect2 = rootView.findViewById(R.id.tv_effect2);
        effect2.setOnClickListener(this);
        effect3 = rootView.findViewById(R.id.tv_effect3);
        effect3.setOnClickListener(this);
        effect4 = rootView.findViewById(R.id.tv_effect4);
        effect4.setOnClickListener(this);
        effect5 = rootView.findViewById(R.id.tv_effect5);
        effect5.setOnClickListener(this);

        changeImage1 = rootView.findViewById(R.id.tv_changeImg1);
        changeImage1.setOnClickListener(this);
        changeImage2 = rootView.findViewById(R.id.tv_changeImg2);
        changeImage2.setOnClickListener(this);
        changeImage3 = rootView.findViewById(R.id.tv_changeImg3);
        changeImage3.setOnClickListener(this);
        changeImage4 = rootView.findViewById(R.id.tv_changeImg4);
        changeImage4.setOnClickListener(this);
        changeImage5 = rootView.findViewById(R.id.tv_changeImg5);
        changeImage5.setOnClickListener(this);

        /*
         * Inflate the ImageView to give front look to our frame.
         */
        frameOverlay = rootView.findViewById(R.id.iv_frame_1);
        // With MULTIPLY, the overlay's white areas take the accent colour and its black areas stay
        // black. The solid frame colour set below is drawn behind the overlay's image.
        frameOverlay.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent),
                PorterDuff.Mode.MULTIPLY);
        /*
         * Inflate the ImageView to give back look to our frame.
         */
        backgroundImage = rootView.findViewById(R.id.iv_frame_back);
        /*
         * Load the frame background and set the frame colour
         */
        Glide.with(getActivity()).load(backgroundResIds[settings.getFrmBack()]).into(backgroundImage);
        // getFrmBack must be a valid index into backgroundResIds, or the array access above
        // throws. Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, so the stored frame colour must use one of
        // them.
        frameOverlay.setBackgroundColor(Color.parseColor(settings.getFrameColour()));
        /*
         * Adjust width and height of the widget according to the screen
         */
        loadScreenSize();
        // loadScreenSize is called once, and then each of the five photo views is passed to
        // fitToScreen.
        fitToScreen(photo1);
        fitToScreen(photo2);
        fitToScreen(photo3);
        fitToScreen(photo4);
        fitToScreen(photo5);


        /*
         * Set imported image to our TouchImageView.
         */
        photo1.setImageResource(R.drawable.back);
        // Only photo1 gets the back drawable before its Glide request is made. Paths 0 to 4 go to
        // photo1 to photo5 in order, and a list shorter than five throws IndexOutOfBoundsException
        // at the first missing index.
        Glide.with(getActivity()).load(imagePaths.get(0)).into(photo1);
        Glide.with(getActivity()).load(imagePaths.get(1)).into(photo2);
        Glide.with(getActivity()).load(imagePaths.get(2)).into(photo3);
        Glide.with(getActivity()).load(imagePaths.get(3)).into(photo4);
        Glide.with(getActivity()).load(imagePaths.get(4)).into(photo5);

        // LocalBroadcastManager.sendBroadcast queues the delivery on the main thread. The "margin"
        // receivers, including the one this fragment registered in onCreate, therefore run after
        // onCreateView has returned and every view field is set.
        Intent intent = new Intent("margin");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


        // Each photo's tag is recorded as inflated, in slot order 0 to 4. onDestroy writes the
        // same five values back.
        tags = new ArrayList<>();
        tags.add(photo1.getTag());
        tags.add(photo2.getTag());
        tags.add(photo3.getTag());
        tags.add(photo4.getTag());
        tags.add(photo5.getTag());

        return rootView;
    }
    /*
     * Builds the drawing cache of the save layout when the controls are hidden
     */
    private BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("Visibility").equals("gone")) {
                saveLayout = rootView.findViewById(R.id.ll_save);
                saveLayout.setDrawingCacheEnabled(true);
                saveLayout.buildDrawingCache();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause limits Visibility broadcasts to a
        // resumed fragment. By then onCreateView has already set rootView, which the receiver
        // reads.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(visibilityReceiver,
                new IntentFilter("Visibility"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(visibilityReceiver);
    }
    /**
     * To unregister the receiver when fragment destroy
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onCreate skipped registration because there were no arguments, these calls find no
        // entry for the receiver and simply return.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(marginReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeImageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newImageReceiver);

        // Each photo view gets back the tag it had when onCreateView built it, from slot 0 for
        // photo1 to slot 4 for photo5.
        photo1.setTag(tags.get(0));
        photo2.setTag(tags.get(1));
        photo3.setTag(tags.get(2));
        photo4.setTag(tags.get(3));
        photo5.setTag(tags.get(4));
    }

    @Override
    public void onClick(View view) {

        // For an edit control, selectedIndex is the slot number minus one, so tv_effect3 gives 2.
        // The shared static CollageImageActivity.sessionCounter is raised, and then the gallery or
        // editor opens; selectedIndex is always set before the open call. A tap on a photo only
        // toggles its slot's edit layout and touches neither field. Any id not listed is ignored.
        switch (view.getId()) {
            case R.id.tv_changeImg1:
                selectedIndex = 0;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;
            case R.id.tv_changeImg2:
                selectedIndex = 1;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;
            case R.id.tv_changeImg3:
                selectedIndex = 2;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;
            case R.id.tv_changeImg4:
                selectedIndex = 3;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;
            case R.id.tv_changeImg5:
                selectedIndex = 4;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;
            case R.id.tv_effect1:
                selectedIndex = 0;
                CollageImageActivity.sessionCounter++;
                openEditor();
                break;
            case R.id.tv_effect2:
                selectedIndex = 1;
                CollageImageActivity.sessionCounter++;
                openEditor();
                break;
            case R.id.tv_effect3:
                selectedIndex = 2;
                CollageImageActivity.sessionCounter++;
                openEditor();
                break;
            case R.id.tv_effect4:
                selectedIndex = 3;
                CollageImageActivity.sessionCounter++;
                openEditor();
                break;
            case R.id.tv_effect5:
                selectedIndex = 4;
                CollageImageActivity.sessionCounter++;
                openEditor();
                break;
            case R.id.tiv_image_1:
                toggleLayout(editLayout1, effect1, changeImage1);
                break;
            case R.id.tiv_image_2:
                toggleLayout(editLayout2,effect2,changeImage2);
                break;
            case R.id.tiv_image_3:
                toggleLayout(editLayout3,effect3,changeImage3);
                break;
            case R.id.tiv_image_4:
                toggleLayout(editLayout4,effect4,changeImage4);
                break;
            case R.id.tiv_image_5:
                toggleLayout(editLayout5,effect5,changeImage5);
                break;
        }
    }
}
