/*
 * Shows a full-screen, untitled dialog that offers the camera or the gallery and reports the
 * choice through OptionListener: 1 for the camera, 2 for the gallery, 0 for close. Each tap
 * dismisses the dialog before the listener is called, but only when a listener has been set with
 * setListener; without one, taps do nothing and the dialog stays open. The close button is hidden
 * at first and appears after one second, while the two options play their entrance animations.
 */
package com.talritro.pixart.collage;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.talritro.pixart.R;

public class ImageSourceDialog extends DialogFragment {

    View closeButton;
    LinearLayout cameraLayout;
    LinearLayout galleryLayout;

    LinearLayout selectionLayout;

    OptionListener listener;

    /**
     * Creates the dialog with an empty arguments bundle.
     */
    public static ImageSourceDialog newInstance() {

        ImageSourceDialog frag = new ImageSourceDialog();
        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_dialog, container, false);
        // The title feature has to be requested before the dialog's content is set, and
        // DialogFragment sets that content only after onCreateView returns.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AddressDialog;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen each time it resumes, which the default
        // dialog size would not do.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        galleryLayout = (LinearLayout) view.findViewById(R.id.ll_gallery);
        cameraLayout = (LinearLayout) view.findViewById(R.id.ll_camera);
        selectionLayout = (LinearLayout) view.findViewById(R.id.sel_dialog);
        closeButton = view.findViewById(R.id.tv_close);

        closeButton.setVisibility(View.INVISIBLE);

        Animation camera = AnimationUtils.loadAnimation(getActivity(), R.anim.anticipate_l_r);
        cameraLayout.startAnimation(camera);

        Animation gallery = AnimationUtils.loadAnimation(getActivity(), R.anim.anticipate_r_l);
        galleryLayout.startAnimation(gallery);

        // onTick is empty; with the interval equal to the total time, the timer exists only to
        // reveal the close button once after one second.
        new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }.start();

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing.
                if (null != listener) {
                    dismiss();
                    listener.onOptionSelected(1);
                }
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    dismiss();
                    listener.onOptionSelected(2);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    dismiss();
                    listener.onOptionSelected(0);
                }
            }
        });

    }

    public interface OptionListener {
        void onOptionSelected(int which);
    }
}
