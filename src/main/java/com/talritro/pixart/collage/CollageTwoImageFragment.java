/*
 * Two-photo version of the collage page. newInstance stores the selected paths, and onCreate reads
 * them and registers four local broadcast receivers that last until onDestroy. onCreateView
 * inflates one of six frame layouts, chosen by the stored frame index, and binds two slots. Taps
 * set selectedIndex to 0 or 1 before opening the gallery or the editor. The visibility receiver
 * listens only between onResume and onPause, and onDestroy restores the photo tags captured when
 * the view was built.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.ui.CollageImageActivity;
import com.talritro.pixart.utils.PrefsStore;
import com.talritro.pixart.utils.TouchImageView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CollageTwoImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CollageTwoImageFragment extends CollageFragment implements View.OnClickListener {

    /**
     * Builds the drawing cache of ll_save when the "Visibility" extra reads "gone". The extra must
     * be present, because it is compared without a null check.
     */
    private BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String visibility = intent.getStringExtra("Visibility");
            if (visibility.equals("gone")) {
                saveLayout = (LinearLayout) rootView.findViewById(R.id.ll_save);
                saveLayout.setDrawingCacheEnabled(true);
                saveLayout.buildDrawingCache();
            }
        }
    };




    /**
     * Android needs a public no-argument constructor to re-create a fragment. All state arrives
     * through the arguments set by newInstance.
     */
    public CollageTwoImageFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CollageTwoImageFragment.
     */
    public static CollageTwoImageFragment newInstance(ArrayList<String> arrayList) {
        CollageTwoImageFragment fragment = new CollageTwoImageFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("SelectedImage", arrayList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same scheme as the three-image page, limited to slots 0 and 1. Image 1 pairs with
     * effect1/changeImage1, and image 2 with effect2/changeImage2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tiv_image_1:
                toggleLayout(editLayout1, effect1, changeImage1);
                break;

            case R.id.tiv_image_2:
                toggleLayout(editLayout2, effect2, changeImage2);
                break;

            case R.id.tv_changeImg1:
                // selectedIndex is 0 for slot 1 and 1 for slot 2. sessionCounter is the activity's
                // static counter and rises by one on every change or effect tap.
                selectedIndex = 0;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;

            case R.id.tv_changeImg2:
                CollageImageActivity.sessionCounter++;
                selectedIndex = 1;
                openGallery();
                break;

            case R.id.tv_effect1:
                selectedIndex = 0;
                CollageImageActivity.sessionCounter++;
                openEditor();
                break;

            case R.id.tv_effect2:
                CollageImageActivity.sessionCounter++;
                selectedIndex = 1;
                openEditor();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only instances with arguments, as newInstance makes them, create settings and register
        // the receivers; onCreateView then reads settings.
        if (getArguments() != null) {
            settings = new PrefsStore(getActivity());
            imagePaths = getArguments().getStringArrayList("SelectedImage");
            loadPaths(settings);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backgroundChangeReceiver, new IntentFilter("change_bg"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(marginReceiver, new IntentFilter("margin"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeImageReceiver, new IntentFilter("change_image"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newImageReceiver, new IntentFilter("replaceImage"));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Frame indexes 0 to 5 select frame_20 to frame_25; for example, 2 gives frame_22. The
        // lookups below need one of these to have been inflated.
        if (settings.getFrame() == 0) {
            rootView = inflater.inflate(R.layout.frame_20, container, false);
        } else if (settings.getFrame() == 1) {
            rootView = inflater.inflate(R.layout.frame_21, container, false);
        } else if (settings.getFrame() == 2) {
            rootView = inflater.inflate(R.layout.frame_22, container, false);
        } else if (settings.getFrame() == 3) {
            rootView = inflater.inflate(R.layout.frame_23, container, false);
        } else if (settings.getFrame() == 4) {
            rootView = inflater.inflate(R.layout.frame_24, container, false);
        } else if (settings.getFrame() == 5) {
            rootView = inflater.inflate(R.layout.frame_25, container, false);
        }

        // Both slots route click, long click and drag to this fragment; the long-click and drag
        // interfaces come from CollageFragment.
        photo1 = (TouchImageView) rootView.findViewById(R.id.tiv_image_1);
        photo1.setOnLongClickListener(this);
        photo1.setOnClickListener(this);
        photo1.setOnDragListener(this);
        photo1.setDrawingCacheEnabled(true);

        photo2 = (TouchImageView) rootView.findViewById(R.id.tiv_image_2);
        photo2.setOnLongClickListener(this);
        photo2.setOnClickListener(this);
        photo2.setOnDragListener(this);
        photo2.setDrawingCacheEnabled(true);

        editLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_editLayout1);
        editLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_editLayout2);

        effect1 = (ImageView) rootView.findViewById(R.id.tv_effect1);
        effect1.setOnClickListener(this);
        effect2 = (ImageView) rootView.findViewById(R.id.tv_effect2);
        effect2.setOnClickListener(this);

        changeImage1 = (ImageView) rootView.findViewById(R.id.tv_changeImg1);
        changeImage1.setOnClickListener(this);
        changeImage2 = (ImageView) rootView.findViewById(R.id.tv_changeImg2);
        changeImage2.setOnClickListener(this);

        frameOverlay = (ImageView) rootView.findViewById(R.id.iv_frame_1);
        // The overlay is multiplied by white here, not by the accent colour used on the
        // three-image page. It then takes its background from the stored frame colour string,
        // which Color.parseColor must accept.
        frameOverlay.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_frame_back);
        // The stored background index must lie within backgroundResIds.
        Glide.with(getActivity()).load(backgroundResIds[settings.getFrmBack()]).into(backgroundImage);
        frameOverlay.setBackgroundColor(Color.parseColor(settings.getFrameColour()));

        // The screen size is loaded before either slot is fitted.
        loadScreenSize();
        fitToScreen(photo1);
        fitToScreen(photo2);

        // Slot 1 shows the back drawable until Glide's asynchronous load replaces it. The path
        // list needs at least two entries: index 0 goes to slot 1 and index 1 to slot 2.
        photo1.setImageResource(R.drawable.back);
        Glide.with(getActivity()).load(imagePaths.get(1)).into(photo2);
        Glide.with(getActivity()).load(imagePaths.get(0)).into(photo1);
        // This fragment's own marginReceiver picks up this broadcast, which is delivered after
        // this method returns.
        Intent sendIntent = new Intent("margin");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(sendIntent);
        // Slot tags are saved in order so that onDestroy can restore them.
        tags = new ArrayList<>();
        tags.add(photo1.getTag());
        tags.add(photo2.getTag());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(marginReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeImageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newImageReceiver);
        // Restores the tags captured in onCreateView.
        photo1.setTag(tags.get(0));
        photo2.setTag(tags.get(1));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so a Visibility broadcast sent while paused goes unhandled.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(visibilityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(visibilityReceiver, new IntentFilter("Visibility"));
    }
}
