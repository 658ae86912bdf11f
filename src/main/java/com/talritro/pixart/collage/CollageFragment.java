/*
 * Shows a collage of up to five photo views, lets the user swap two photos by long-press and drag,
 * and replaces, edits or restyles them in response to broadcasts. Two path lists run side by side:
 * imagePaths follows what the views show, and collagePaths is stored through PrefsStore as a JSON
 * array of {"path": ...} objects. swapPaths and newImageReceiver rewrite the stored copy with
 * savePaths after each change. loadPaths must have run before those calls, and settings must be
 * set before any margin, background or save call. selectedIndex picks the slot that the editor,
 * the gallery and the image receivers act on.
 */
package com.talritro.pixart.collage;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.ui.CollageImageActivity;
import com.talritro.pixart.ui.GalleryActivity;
import com.talritro.pixart.ui.ImageEditingActivity;
import com.talritro.pixart.utils.PrefsStore;
import com.talritro.pixart.utils.TouchImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the long-click listener that starts a drag and the drag listener that accepts the
 * drop, so every photo view can share this one object for both roles.
 */
public class CollageFragment extends Fragment implements View.OnDragListener, View.OnLongClickListener {
    TouchImageView photo1;
    TouchImageView photo2;
    TouchImageView photo3;
    TouchImageView photo4;
    TouchImageView photo5;

    ImageView effect1;
    ImageView effect2;
    ImageView effect3;
    ImageView effect4;
    ImageView effect5;
    ImageView changeImage1;
    ImageView changeImage2;
    ImageView changeImage3;
    ImageView changeImage4;
    ImageView changeImage5;

    LinearLayout saveLayout;
    ImageView backgroundImage;
    LinearLayout editLayout1, editLayout2, editLayout3, editLayout4, editLayout5;

    /**
     * Paths in slot order for the views on screen; the receivers map index i to photo(i+1), so
     * index 0 is photo1.
     */
    ArrayList<String> imagePaths;

    View rootView;


    /**
     * onDrag turns a view's tag into its slot index with indexOf, so each photo view's tag must
     * appear here at its slot position; a tag that is absent gives -1, and the following get calls
     * then throw.
     */
    ArrayList<Object> tags;

    /**
     * Slot targeted by the editor, the gallery and the receivers; it must be a valid index into
     * both path lists or the set calls throw.
     */
    int selectedIndex;
    ImageView frameOverlay;

    PrefsStore settings;

    /**
     * Slot-ordered paths that persist through PrefsStore; loadPaths creates the list and savePaths
     * writes it back.
     */
    ArrayList<String> collagePaths;

    int screenWidth;
    int screenHeight;

    /**
     * Stores the default display's pixel size for fitToScreen; getActivity is used, so call it
     * only while the fragment is attached.
     */
    public void loadScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    /**
     * Exchanges two entries and at once stores the whole list; for example ["a","b","c"] with
     * swapPaths(0,2) becomes ["c","b","a"]; equal indices leave the order unchanged but still
     * save.
     */
    public void swapPaths(int main, int other) {
        String mainPath, otherPath;
        mainPath = collagePaths.get(main);
        otherPath = collagePaths.get(other);

        collagePaths.set(main, otherPath);
        collagePaths.set(other, mainPath);

        savePaths(collagePaths);
    }


    /**
     * Only ACTION_DROP does any work, but true is returned for every action, which keeps this view
     * a drop target for the whole drag.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // The source is the view that onLongClick passed as local state, so both ends of
                // the swap are image views.
                ImageView destination = (ImageView) view;
                ImageView source = (ImageView) event.getLocalState();

                // Both casts need the views to hold BitmapDrawables, and both bitmaps are read
                // before either view is changed, so neither is lost.
                Bitmap destinationBitmap = ((BitmapDrawable) destination.getDrawable()).getBitmap();
                Bitmap sourceBitmap = ((BitmapDrawable) source.getDrawable()).getBitmap();
                // swap drawables

                source.setImageBitmap(destinationBitmap);
                destination.setImageBitmap(sourceBitmap);



                // Slot indices are found by tag; the order dest, src must match the order of
                // currentpaths below.
                int dest = tags.indexOf(view.getTag());
                int src = tags.indexOf(source.getTag());



                // Both paths are copied first because swapImagePaths overwrites the list in place.
                String[] currentpaths = new String[]{imagePaths.get(dest), imagePaths.get(src)};

                // The in-memory list and the stored list are swapped at the same slots so they
                // stay in step.
                swapImagePaths(new int[]{dest, src}, currentpaths);
                swapPaths(dest, src);

                break;
        }
        return true;
    }


    /**
     * Shows a hidden edit layout with a fade-in on its two buttons, or hides a visible one with no
     * animation; any state other than GONE counts as visible.
     */
    public void toggleLayout(LinearLayout editLayout, ImageView effect, ImageView changeImage) {


        if (editLayout.getVisibility() == View.GONE) {
            Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            effect.setAnimation(in);

            Animation in2 = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            changeImage.setAnimation(in2);

            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Sets the view to the full screen size from loadScreenSize; the fields stay 0 until that
     * method has run.
     */
    public void fitToScreen(TouchImageView imageView) {
        imageView.requestLayout();
        imageView.getLayoutParams().height = screenHeight;
        imageView.getLayoutParams().width = screenWidth;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }


    /**
     * Replaces collagePaths with one entry per array element; optString gives "" for an element
     * with no path, so the count still matches the array. If parsing fails, the list keeps
     * whatever was added before the error.
     */
    public void loadPaths(PrefsStore prefsStore) {
        collagePaths = new ArrayList<>();
        JSONObject object;
        try {
            JSONArray array = new JSONArray(prefsStore.getJArray());

            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                collagePaths.add(object.optString("path"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the full list as {"path": p} objects, the same format loadPaths reads, replacing what
     * was stored before.
     */
    public void savePaths(ArrayList<String> paths) {
        JSONArray array = new JSONArray();
        JSONObject object;

        for (int i = 0; i < paths.size(); i++) {
            object = new JSONObject();
            try {
                object.put("path", paths.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }

        settings.setJArray(array.toString());
    }


    /**
     * Crosses the pair: indexes {2,0} with paths {"x","y"} sets slot 2 to "y" and slot 0 to "x".
     */
    public void swapImagePaths(int[] indexes, String[] paths) {
        imagePaths.set(indexes[0], paths[1]);
        imagePaths.set(indexes[1], paths[0]);

    }

    /**
     * With n images, hides editLayout1 through editLayoutn. For example, 3 images hides editLayout1–editLayout3.
     * Any count outside 2..5 changes nothing.
     */
    public void hideUnusedLayouts() {
        if (imagePaths.size() == 2) {
            editLayout1.setVisibility(View.GONE);
            editLayout2.setVisibility(View.GONE);
        } else if (imagePaths.size() == 3) {
            editLayout1.setVisibility(View.GONE);
            editLayout2.setVisibility(View.GONE);
            editLayout3.setVisibility(View.GONE);

        } else if (imagePaths.size() == 4) {
            editLayout1.setVisibility(View.GONE);
            editLayout2.setVisibility(View.GONE);
            editLayout3.setVisibility(View.GONE);
            editLayout4.setVisibility(View.GONE);

        } else if (imagePaths.size() == 5) {
            editLayout1.setVisibility(View.GONE);
            editLayout2.setVisibility(View.GONE);
            editLayout3.setVisibility(View.GONE);
            editLayout4.setVisibility(View.GONE);
            editLayout5.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the view the same margin from settings on all four sides and fills the parent.
     */
    public void setMargins(TouchImageView imageView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(settings.getMargin(), settings.getMargin(), settings.getMargin(), settings.getMargin());
        imageView.setLayoutParams(params);
    }

    /**
     * Passes the stored path of the selected slot, the origin "collage" and the session counter to
     * the editor, then hides the edit layouts as the screen is left.
     */
    public void openEditor() {
        Intent edit = new Intent(getActivity(), ImageEditingActivity.class);
        edit.putExtra("uri", collagePaths.get(selectedIndex));
        edit.putExtra("from", "collage");
        edit.putExtra("pos", CollageImageActivity.sessionCounter);
        startActivity(edit);
        getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.hold);

        hideUnusedLayouts();

    }

    /**
     * Like setMargins, but with no left margin.
     */
    public void setNoLeftMargin(TouchImageView imageView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, settings.getMargin(), settings.getMargin(), settings.getMargin());
        imageView.setLayoutParams(params);
    }


    /**
     * Opens the gallery in "replaceImage" mode and hides the edit layouts.
     */
    public void openGallery() {
        Intent main = new Intent(getActivity(), GalleryActivity.class);
        main.putExtra("which", "replaceImage");
        startActivity(main);

        hideUnusedLayouts();
    }

    /**
     * Indexed by settings.getFrmBack(), which must be 0..29. Entry 0 is the same drawable
     * the receiver loads directly for index 0.
     */
    int[] backgroundResIds = new int[]{R.drawable.bcg0, R.drawable.bcg1, R.drawable.bcg2, R.drawable.bcg3, R.drawable.bcg4, R.drawable.bcg5, R.drawable.bcg6,
            R.drawable.bcg7, R.drawable.bcg8, R.drawable.bcg9, R.drawable.bcg10, R.drawable.bcg11, R.drawable.bcg12, R.drawable.bcg13, R.drawable.bcg14, R.drawable.bcg15, R.drawable.bcg16, R.drawable.bcg17, R.drawable.bcg18, R.drawable.bcg19, R.drawable.bcg20, R.drawable.bcg21, R.drawable.bcg22, R.drawable.bcg23, R.drawable.bcg24, R.drawable.bcg25, R.drawable.bcg26, R.drawable.bcg27, R.drawable.bcg28, R.drawable.bcg29

    };

    /**
     * Like setMargins, but with no top margin.
     */
    public void setNoTopMargin(TouchImageView imageView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(settings.getMargin(), 0, settings.getMargin(), settings.getMargin());
        imageView.setLayoutParams(params);
    }

    /**
     * Like setMargins, but with no left or top margin.
     */
    public void setNoLeftTopMargin(TouchImageView imageView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, settings.getMargin(), settings.getMargin());
        imageView.setLayoutParams(params);
    }


    /**
     * A path in the intent takes priority; otherwise the stored background index chooses a bundled
     * drawable. The frame colour is set again on every broadcast, and Color.parseColor throws for
     * a string it cannot read.
     */
    BroadcastReceiver backgroundChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("new_path")) {


                Glide.with(getActivity())
                        .load(Uri.parse(intent.getStringExtra("new_path")))
                        .into(backgroundImage);

            } else {

                if (settings.getFrmBack() == 0) {

                    Glide.with(getActivity())
                            .load(R.drawable.bcg0)
                            .into(backgroundImage);

                } else {
                    Glide.with(getActivity())
                            .load(backgroundResIds[settings.getFrmBack()])
                            .into(backgroundImage);

                }
            }

            frameOverlay.setBackgroundColor(Color.parseColor(settings.getFrameColour()));


        }
    };


    /**
     * Takes the new URI from settings rather than from the intent, and updates only imagePaths:
     * collagePaths is neither changed nor saved here.
     */
    BroadcastReceiver changeImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            imagePaths.set(selectedIndex, settings.getLocalUri());

            if (selectedIndex == 0) {
                // A placeholder is set before the URI so the view gives up its previous image
                // before it loads the new one.
                photo1.setImageResource(R.drawable.ic_launcher);
                photo1.setImageURI(Uri.parse(imagePaths.get(0)));

            } else if (selectedIndex == 1) {
                photo2.setImageResource(R.drawable.ic_launcher);
                photo2.setImageURI(Uri.parse(imagePaths.get(1)));

            } else if (selectedIndex == 2) {
                photo3.setImageResource(R.drawable.ic_launcher);
                photo3.setImageURI(Uri.parse(imagePaths.get(2)));

            } else if (selectedIndex == 3) {
                photo4.setImageResource(R.drawable.ic_launcher);
                photo4.setImageURI(Uri.parse(imagePaths.get(3)));

            } else if (selectedIndex == 4) {
                photo5.setImageResource(R.drawable.ic_launcher);
                photo5.setImageURI(Uri.parse(imagePaths.get(4)));
            }


        }
    };

    //Receiving the new image uri through broadcast
    BroadcastReceiver newImageReceiver = new BroadcastReceiver() {
        // Ignores intents without new_path; otherwise it updates both lists and saves them before
        // it refreshes the matching view.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("new_path")) {
                String uri = intent.getStringExtra("new_path");

                imagePaths.set(selectedIndex, uri);
                collagePaths.set(selectedIndex, uri);

                savePaths(collagePaths);

                if (selectedIndex == 0) {
                    photo1.setImageResource(R.drawable.ic_launcher);
                    photo1.setImageURI(Uri.parse(uri));

                } else if (selectedIndex == 1) {
                    photo2.setImageResource(R.drawable.ic_launcher);
                    photo2.setImageURI(Uri.parse(uri));

                } else if (selectedIndex == 2) {
                    photo3.setImageResource(R.drawable.ic_launcher);
                    photo3.setImageURI(Uri.parse(uri));

                } else if (selectedIndex == 3) {
                    photo4.setImageResource(R.drawable.ic_launcher);
                    photo4.setImageURI(Uri.parse(uri));

                } else if (selectedIndex == 4) {
                    photo5.setImageResource(R.drawable.ic_launcher);
                    photo5.setImageURI(Uri.parse(uri));
                }


            }

        }
    };

    /**
     * photo1 always gets full margins; the other views get margins chosen by image count and frame
     * id. Combinations not listed leave those views unchanged; for example, 3 images with frame 2
     * gives photo2 no left margin and photo3 no left or top margin.
     */
    BroadcastReceiver marginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setMargins(photo1);


            if (settings.getImageCount() == 2) {

                if (settings.getFrame() == 0 || settings.getFrame() == 4 || settings.getFrame() == 5) {
                    setNoTopMargin(photo2);
                } else if (settings.getFrame() == 1 || settings.getFrame() == 2 || settings.getFrame() == 3) {
                    setNoLeftMargin(photo2);
                }

            } else if (settings.getImageCount() == 3) {

                if (settings.getFrame() == 0 || settings.getFrame() == 3 || settings.getFrame() == 5 || settings.getFrame() == 7) {
                    setNoLeftMargin(photo2);
                    setNoTopMargin(photo3);

                } else if (settings.getFrame() == 1 || settings.getFrame() == 6) {
                    setNoTopMargin(photo2);
                    setNoLeftTopMargin(photo3);

                } else if (settings.getFrame() == 2 || settings.getFrame() == 4) {
                    setNoLeftMargin(photo2);
                    setNoLeftTopMargin(photo3);

                } else if (settings.getFrame() == 8) {
                    setNoLeftMargin(photo2);
                    setNoLeftMargin(photo3);

                } else if (settings.getFrame() == 9) {
                    setNoTopMargin(photo2);
                    setNoTopMargin(photo3);

                }

            } else if (settings.getImageCount() == 4) {

                if (settings.getFrame() == 0 || settings.getFrame() == 7 || settings.getFrame() == 8) {
                    setNoLeftMargin(photo2);
                    setNoTopMargin(photo3);
                    setNoLeftTopMargin(photo4);
                } else if (settings.getFrame() == 1) {
                    setNoLeftMargin(photo2);
                    setNoLeftMargin(photo3);
                    setNoTopMargin(photo4);
                } else if (settings.getFrame() == 2) {
                    setNoTopMargin(photo2);
                    setNoLeftTopMargin(photo3);
                    setNoLeftTopMargin(photo4);
                } else if (settings.getFrame() == 3) {
                    setNoTopMargin(photo2);
                    setNoTopMargin(photo3);
                    setNoLeftMargin(photo4);
                } else if (settings.getFrame() == 4) {
                    setNoLeftMargin(photo2);
                    setNoLeftTopMargin(photo3);
                    setNoLeftTopMargin(photo4);
                } else if (settings.getFrame() == 5 || settings.getFrame() == 6) {
                    setNoTopMargin(photo2);
                    setNoLeftMargin(photo3);
                    setNoLeftTopMargin(photo4);
                } else if (settings.getFrame() == 9) {
                    setNoTopMargin(photo2);
                    setNoLeftTopMargin(photo3);
                    setNoTopMargin(photo4);

                }
            } else if (settings.getImageCount() == 5) {


                if (settings.getFrame() == 0) {
                    setNoTopMargin(photo2);
                    setNoLeftMargin(photo3);
                    setNoLeftTopMargin(photo4);
                    setNoLeftTopMargin(photo5);

                } else if (settings.getFrame() == 1) {
                    setNoTopMargin(photo2);
                    setNoTopMargin(photo3);
                    setNoLeftMargin(photo4);
                    setNoLeftTopMargin(photo5);


                } else if (settings.getFrame() == 2) {
                    setNoLeftMargin(photo2);
                    setNoLeftMargin(photo3);
                    setNoTopMargin(photo4);
                    setNoLeftTopMargin(photo5);


                } else if (settings.getFrame() == 3) {
                    setNoLeftMargin(photo2);
                    setNoTopMargin(photo3);
                    setNoLeftTopMargin(photo4);
                    setNoLeftTopMargin(photo5);


                } else if (settings.getFrame() == 4) {
                    setNoLeftMargin(photo2);
                    setNoTopMargin(photo3);
                    setNoLeftTopMargin(photo4);
                    setNoTopMargin(photo5);


                } else if (settings.getFrame() == 5) {
                    setNoLeftMargin(photo2);
                    setNoTopMargin(photo3);
                    setNoTopMargin(photo4);
                    setNoLeftTopMargin(photo5);


                } else if (settings.getFrame() == 6) {
                    setNoTopMargin(photo2);
                    setNoLeftTopMargin(photo3);
                    setNoTopMargin(photo4);
                    setNoLeftTopMargin(photo5);

                } else if (settings.getFrame() == 7) {
                    // Frame 7 with five images is the only case here that gives views other than
                    // photo1 full margins.
                    setMargins(photo2);
                    setNoLeftTopMargin(photo3);
                    setMargins(photo4);
                    setNoLeftTopMargin(photo5);


                } else if (settings.getFrame() == 8) {
                    setNoTopMargin(photo2);
                    setNoLeftMargin(photo3);
                    setNoLeftMargin(photo4);
                    setNoLeftTopMargin(photo5);


                } else if (settings.getFrame() == 9) {
                    setNoTopMargin(photo2);
                    setNoLeftMargin(photo3);
                    setNoLeftTopMargin(photo4);
                    setNoLeftMargin(photo5);

                }

            }


        }
    };

    /**
     * Starts a drag that carries the pressed view as local state for onDrag to read back; the clip
     * data is empty because the drop uses only that local state. Returning true consumes the long
     * press.
     */
    @Override
    public boolean onLongClick(View view) {

        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                view
        );
        view.startDrag(data, shadowBuilder, view, 0);
        return true;
    }
}
