/*
 * Full-screen dialog that previews one image file and offers close, edit and share, plus a star
 * that opens this app's Google Play listing. onCreate reads the path argument and opens
 * PrefsStore. onViewCreated binds the views, loads the image, adds a banner ad and wires the
 * buttons. Close, edit and share call the ImageDisplayListener, if one is set, and then dismiss in
 * every case. The star skips the listener and records an opt-out in PrefsStore, which hides the
 * star on later displays.
 */
package com.talritro.pixart.collage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.talritro.pixart.R;
import com.talritro.pixart.utils.PrefsStore;

public class ImageDisplayDialogFragment extends DialogFragment {
    ImageView closeButton;
    ImageView previewImage;
    ImageView starImage;
    AdView adView;
    TextView editButton;
    TextView shareButton;
    Animation animation;
    String imagePath;
    /**
     * Public, so it can be set directly or through setListener. While it is null, the buttons only
     * dismiss.
     */
    public ImageDisplayListener listener;
    PrefsStore settings;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param path path of the image to show.
     * @return A new instance of fragment ImageDisplayDialogFragment.
     */
    public static ImageDisplayDialogFragment newInstance(String path) {
        ImageDisplayDialogFragment fragment = new ImageDisplayDialogFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ImageDisplayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, imagePath stays null.
            imagePath = getArguments().getString("path");
        }
        settings = new PrefsStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img_display_dialog, container, false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AddressDialog;
        // requestFeature has to run before DialogFragment sets the dialog's content, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDestroy() {
        // adView is created only in onViewCreated, so it is null if the view was never built.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Stretches the window to fill the screen on every resume, before super.onResume runs.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.together);
        closeButton = (ImageView) view.findViewById(R.id.img_close);
        previewImage = (ImageView) view.findViewById(R.id.img_preview);
        starImage = (ImageView) view.findViewById(R.id.img_star);
        // The star is shown and animated until the user taps it once; the star's handler sets the
        // opt-out flag.
        if (settings.isRtaOptOut()) {
            starImage.setVisibility(View.GONE);
        } else {
            starImage.setVisibility(View.VISIBLE);
            starImage.startAnimation(animation);
        }
        // Disk caching is off, so the file is read from the path again rather than from Glide's
        // disk cache, for example after it has been overwritten.
        Glide.with(view.getContext()).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).load(imagePath).into(previewImage);
        editButton = (TextView) view.findViewById(R.id.tv_edt);
        shareButton = (TextView) view.findViewById(R.id.tv_share);

        // The banner's placement id comes from PrefsStore.getBId. The ad view is added to
        // frg_banner before loadAd is called.
        adView = new AdView(view.getContext(), settings.getBId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.frg_banner);
        adContainer.addView(adView);
        adView.loadAd();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
            }
        });

        starImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an ACTION_VIEW intent for this app's listing from its package name. The
                // handler then sets the opt-out flag and dismisses without telling the listener.
                final String appPackageName = getActivity().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                getActivity().startActivity(intent);
                settings.setRtaOptOut(true);
                dismiss();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEdit();
                }
                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShare();
                }
                dismiss();
            }
        });
    }

    /**
     * Each callback fires just before dismiss; a tap on the star fires none.
     */
    public interface ImageDisplayListener {
        void onClose();

        void onEdit();

        void onShare();
    }
}
