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

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public CollageFiveFragment () {
    }

    /**
     * passData must hold at least five image paths, because onCreateView reads indexes 0 to 4.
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
        // frameConfig and selectedImages are set only here. onCreateView uses both without checks,
        // so this fragment must be created through newInstance.
        if (getArguments() != null) {
            frameConfig = new PrefsStore(getActivity());
            selectedImages = getArguments().getStringArrayList("SelectedImage");
            loadPaths(frameConfig);
            // These four receivers stay registered from onCreate until onDestroy, so they keep
            // acting while the fragment is paused, unlike visibilityReceiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeBgReceiver, new IntentFilter("change_bg"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(marginReceiver, new IntentFilter("margin"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeImageReceiver, new IntentFilter("change_image"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(replaceImageReceiver, new IntentFilter("replaceImage"));
        }
    }

    /**
     * Frame values 0 to 9 choose one of ten five-image layouts. Any other value leaves rootView as
     * it was. Every layout must define all the ids looked up below.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*
         * Inflate the layout for the selected frame
         */
        if (frameConfig.getFrame() == 0) {
            rootView = inflater.inflate(R.layout.frame_51, container, false);
        } else if (frameConfig.getFrame() == 1) {
            rootView = inflater.inflate(R.layout.frame_52, container, false);
        } else if (frameConfig.getFrame() == 2) {
            rootView = inflater.inflate(R.layout.frame_53, container, false);
        } else if (frameConfig.getFrame() == 3) {
            rootView = inflater.inflate(R.layout.frame_54, container, false);
        } else if (frameConfig.getFrame() == 4) {
            rootView = inflater.inflate(R.layout.frame_55, container, false);
        } else if (frameConfig.getFrame() == 5) {
            rootView = inflater.inflate(R.layout.frame_56, container, false);
        } else if (frameConfig.getFrame() == 6) {
            rootView = inflater.inflate(R.layout.frame_57, container, false);
        } else if (frameConfig.getFrame() == 7) {
            rootView = inflater.inflate(R.layout.frame_58, container, false);
        } else if (frameConfig.getFrame() == 8) {
            rootView = inflater.inflate(R.layout.frame_59, container, false);
        } else if (frameConfig.getFrame() == 9) {
            rootView = inflater.inflate(R.layout.frame_59_, container, false);
        }

        /*
         * Inflate the 1st TouchImageView and set click listener to it.
         */
        image1 = rootView.findViewById(R.id.tiv_image_1);
        image1.setOnLongClickListener(this);
        image1.setOnClickListener(this);
        image1.setOnDragListener(this);
        // The drawing cache is enabled on each image so its rendered content can be read back.
        image1.setDrawingCacheEnabled(true);
        /*
         * Inflate the 2nd TouchImageView and set click listener to it.
         */
        image2 = rootView.findViewById(R.id.tiv_image_2);
        image2.setOnLongClickListener(this);
        image2.setOnClickListener(this);
        image2.setOnDragListener(this);
        image2.setDrawingCacheEnabled(true);
        /*
         * Inflate the 3rd TouchImageView and set click listener to it.
         */
        image3 = rootView.findViewById(R.id.tiv_image_3);
        image3.setOnLongClickListener(this);
        image3.setOnClickListener(this);
        image3.setOnDragListener(this);
        image3.setDrawingCacheEnabled(true);
        /*
         * Inflate the 4th TouchImageView and set click listener to it.
         */
        image4 = rootView.findViewById(R.id.tiv_image_4);
        image4.setOnLongClickListener(this);
        image4.setOnClickListener(this);
        image4.setOnDragListener(this);
        image4.setDrawingCacheEnabled(true);
        /*
         * Inflate the 5th TouchImageView and set click listener to it.
         */
        image5 = rootView.findViewById(R.id.tiv_image_5);
        image5.setOnLongClickListener(this);
        image5.setOnClickListener(this);
        image5.setOnDragListener(this);
        image5.setDrawingCacheEnabled(true);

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
        // MULTIPLY tints the overlay drawable with the accent colour.
        frameOverlay.setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorAccent),
                PorterDuff.Mode.MULTIPLY);
        /*
         * Inflate the ImageView to give back look to our frame.
         */
        frameBackground = rootView.findViewById(R.id.iv_frame_back);
        /*
         * Load the frame background and set the frame colour
         */
        Glide.with(getActivity()).load(frameBackgroundIds[frameConfig.getFrmBack()]).into(frameBackground);
        // The stored frame colour must be a string Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise parseColor throws.
        frameOverlay.setBackgroundColor(Color.parseColor(frameConfig.getFrameColour()));
        /*
         * Adjust width and height of the widget according to the screen
         */
        loadScreenSize();
        fitToScreen(image1);
        fitToScreen(image2);
        fitToScreen(image3);
        fitToScreen(image4);
        fitToScreen(image5);


        /*
         * Set imported image to our TouchImageView.
         */
        image1.setImageResource(R.drawable.back);
        Glide.with(getActivity()).load(selectedImages.get(0)).into(image1);
        Glide.with(getActivity()).load(selectedImages.get(1)).into(image2);
        Glide.with(getActivity()).load(selectedImages.get(2)).into(image3);
        Glide.with(getActivity()).load(selectedImages.get(3)).into(image4);
        Glide.with(getActivity()).load(selectedImages.get(4)).into(image5);

        // This "margin" broadcast has no extras. LocalBroadcastManager delivers it on a later
        // main-thread pass, so marginReceiver acts once the views above exist.
        Intent intent = new Intent("margin");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


        // Keeps each image's initial tag in slot order 0 to 4, matching selectedIndex. onDestroy
        // puts these tags back.
        imageTags = new ArrayList<>();
        imageTags.add(image1.getTag());
        imageTags.add(image2.getTag());
        imageTags.add(image3.getTag());
        imageTags.add(image4.getTag());
        imageTags.add(image5.getTag());

        return rootView;
    }
    /*
     * Builds the drawing cache of the save layout when the controls are hidden
     */
    private BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every "Visibility" broadcast must carry the "Visibility" extra, or this comparison
            // fails on null. The save layout's cache is built only for "gone".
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
        // visibilityReceiver is registered only while the fragment is resumed.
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
        // Undoes the four registrations made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeBgReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(marginReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeImageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(replaceImageReceiver);

        // Restores the tags captured in onCreateView, in the same slot order.
        image1.setTag(imageTags.get(0));
        image2.setTag(imageTags.get(1));
        image3.setTag(imageTags.get(2));
        image4.setTag(imageTags.get(3));
        image5.setTag(imageTags.get(4));
    }

    @Override
    public void onClick(View view) {

        // selectedIndex is set before openGallery or openEditor so that call acts on the tapped
        // slot. Each change or effect tap increments sessionCounter. Tapping an image toggles its
        // edit controls.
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
