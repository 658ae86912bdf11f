/*
 * Shows a three-photo collage page inside one of ten frame layouts, chosen by the frame index
 * stored in PrefsStore. newInstance puts the selected image paths in the arguments; onCreate reads
 * them and registers four local broadcast receivers, which stay registered until onDestroy.
 * onCreateView binds the three photo slots with their edit panels and buttons, loads the images
 * and sends "margin". onClick records the targeted slot in selectedIndex before opening the
 * gallery or the editor. The visibility receiver is registered only between onResume and onPause,
 * and onDestroy puts back the photo tags captured when the view was built.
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

public class CollageThreeImageFragment extends CollageFragment implements View.OnClickListener {

    /**
     * When the "Visibility" extra is "gone", finds ll_save in the current root view and builds its
     * drawing cache. Every sender must include that extra, because it is compared without a null
     * check.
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
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.

     * @return A new instance of fragment CollageThreeImageFragment.
     */
    public static CollageThreeImageFragment newInstance(ArrayList<String> arrayList) {
        CollageThreeImageFragment fragment = new CollageThreeImageFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("SelectedImage", arrayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Slot pairs: image 1 uses effect1/changeImage1, image 2 uses effect2/changeImage2, and
            // image 3 uses effect3/changeImage3. These match the effect and change ids bound in
            // onCreateView.
            case R.id.tiv_image_1:
                toggleLayout(editLayout1, effect1, changeImage1);
                break;

            case R.id.tiv_image_2:
                toggleLayout(editLayout2, effect2, changeImage2);
                break;

            case R.id.tiv_image_3:
                toggleLayout(editLayout3, effect3, changeImage3);
                break;

            case R.id.tv_changeImg1:
                // Change and effect buttons set selectedIndex, counted from 0, and increment the
                // static sessionCounter before opening the gallery or the editor. Neither step
                // reads the other, so their order differs from case to case without effect.
                selectedIndex = 0;
                CollageImageActivity.sessionCounter++;
                openGallery();
                break;

            case R.id.tv_changeImg2:
                CollageImageActivity.sessionCounter++;
                selectedIndex = 1;
                openGallery();
                break;

            case R.id.tv_changeImg3:
                CollageImageActivity.sessionCounter++;
                selectedIndex = 2;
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always supplies arguments, so this block runs for instances made through it.
        // The settings object created here is read again in onCreateView. Registering in onCreate
        // rather than onResume keeps these four receivers live while the page is paused.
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

        // Frame indexes 0 to 9 map to frame_30 to frame_39; for example, 3 gives frame_33. Only
        // these indexes inflate a layout, and the lookups below need one.
        if (settings.getFrame() == 0) {
            rootView = inflater.inflate(R.layout.frame_30, container, false);
        } else if (settings.getFrame() == 1) {
            rootView = inflater.inflate(R.layout.frame_31, container, false);
        } else if (settings.getFrame() == 2) {
            rootView = inflater.inflate(R.layout.frame_32, container, false);
        } else if (settings.getFrame() == 3) {
            rootView = inflater.inflate(R.layout.frame_33, container, false);
        } else if (settings.getFrame() == 4) {
            rootView = inflater.inflate(R.layout.frame_34, container, false);
        } else if (settings.getFrame() == 5) {
            rootView = inflater.inflate(R.layout.frame_35, container, false);
        } else if (settings.getFrame() == 6) {
            rootView = inflater.inflate(R.layout.frame_36, container, false);
        } else if (settings.getFrame() == 7) {
            rootView = inflater.inflate(R.layout.frame_37, container, false);
        } else if (settings.getFrame() == 8) {
            rootView = inflater.inflate(R.layout.frame_38, container, false);
        } else if (settings.getFrame() == 9) {
            rootView = inflater.inflate(R.layout.frame_39, container, false);
        }

        // Every slot routes click, long click and drag to this fragment. This class itself
        // implements only OnClickListener, so the long-click and drag interfaces come from
        // CollageFragment.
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

        photo3 = (TouchImageView) rootView.findViewById(R.id.tiv_image_3);
        photo3.setOnLongClickListener(this);
        photo3.setOnClickListener(this);
        photo3.setOnDragListener(this);
        photo3.setDrawingCacheEnabled(true);

        editLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_editLayout1);
        editLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_editLayout2);
        editLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_editLayout3);

        effect1 = (ImageView) rootView.findViewById(R.id.tv_effect1);
        effect1.setOnClickListener(this);
        effect2 = (ImageView) rootView.findViewById(R.id.tv_effect2);
        effect2.setOnClickListener(this);
        effect3 = (ImageView) rootView.findViewById(R.id.tv_effect3);
        effect3.setOnClickListener(this);

        changeImage1 = (ImageView) rootView.findViewById(R.id.tv_changeImg1);
        changeImage1.setOnClickListener(this);
        changeImage2 = (ImageView) rootView.findViewById(R.id.tv_changeImg2);
        changeImage2.setOnClickListener(this);
        changeImage3 = (ImageView) rootView.findViewById(R.id.tv_changeImg3);
        changeImage3.setOnClickListener(this);

        frameOverlay = (ImageView) rootView.findViewById(R.id.iv_frame_1);
        // Multiplies the frame overlay by the accent colour, then gives it a background from the
        // stored frame colour string, which Color.parseColor must be able to read.
        frameOverlay.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_frame_back);
        // The stored background index selects an entry of backgroundResIds and must lie within
        // that array.
        Glide.with(getActivity()).load(backgroundResIds[settings.getFrmBack()]).into(backgroundImage);
        frameOverlay.setBackgroundColor(Color.parseColor(settings.getFrameColour()));

        // The screen size is loaded before any slot is fitted.
        loadScreenSize();
        fitToScreen(photo1);
        fitToScreen(photo2);
        fitToScreen(photo3);

        // Slot 1 shows the back drawable until Glide, which loads asynchronously, delivers its
        // image. The path list must hold at least three entries: index 0 goes to slot 1, index 1
        // to slot 2 and index 2 to slot 3.
        photo1.setImageResource(R.drawable.back);
        Glide.with(getActivity()).load(imagePaths.get(2)).into(photo3);
        Glide.with(getActivity()).load(imagePaths.get(1)).into(photo2);
        Glide.with(getActivity()).load(imagePaths.get(0)).into(photo1);
        // This fragment's own marginReceiver listens for "margin", so it receives this broadcast
        // too. LocalBroadcastManager.sendBroadcast delivers later on the main thread, after this
        // method has returned and the views exist.
        Intent sendIntent = new Intent("margin");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(sendIntent);
        // Snapshot of each slot's tag in slot order, restored in onDestroy.
        tags = new ArrayList<>();
        tags.add(photo1.getTag());
        tags.add(photo2.getTag());
        tags.add(photo3.getTag());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These four calls pair the registrations made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(marginReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeImageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newImageReceiver);
        // Puts back the tags captured in onCreateView, undoing any tag changes made since.
        photo1.setTag(tags.get(0));
        photo2.setTag(tags.get(1));
        photo3.setTag(tags.get(2));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so a Visibility broadcast sent while the page
        // is paused is not handled.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(visibilityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(visibilityReceiver, new IntentFilter("Visibility"));
    }

}
