/*
 * Dialog that lets the user type a caption, pick a font from a list of asset fonts and a colour
 * from a swatch list, and see a live preview before handing the result back. onCreateView binds
 * the views, fills the field from the "passData" argument and wires the font and colour adapters.
 * A font pick is stored in PrefsStore through setText, while the colour is kept in the colour
 * field. Done, or a tap on the preview, sends the stored font index, the trimmed text and the
 * colour to the OnTextAddListener set by setListener, then dismisses. setupHideKeyboard walks the
 * whole view tree so that a touch outside the text box closes the keyboard.
 */
package com.talritro.pixart.collage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.pixart.R;
import com.talritro.pixart.adapter.ColorAdapter;
import com.talritro.pixart.adapter.FontListAdapter;
import com.talritro.pixart.utils.PrefsStore;

public class AddTextDialogFragment extends DialogFragment {
    RecyclerView fontList;
    RecyclerView colourList;
    FontListAdapter fontAdapter;
    ColorAdapter colourAdapter;
    OnTextAddListener listener;
    PrefsStore settings;
    /**
     * Asset paths for the selectable fonts. FontListAdapter gets this same array, so the position
     * it reports indexes straight into it; with 22 entries, the valid positions are 0 to 21.
     */
    String[] fontFiles = {"fonts/Roboto-Regular.ttf", "a.ttf", "b.ttf"
            , "c.ttf", "d.ttf", "e.TTF"
            , "f.ttf", "g.TTF", "h.TTF"
            , "i.ttf", "j.ttf", "k.ttf"
            , "l.TTF", "m.TTF", "n.ttf"
            , "o.otf", "p.ttf", "q.TTF"
            , "r.otf", "s.ttf", "t.ttf", "w.ttf"};
    /**
     * Current colour as a string for Color.parseColor, which throws on a string it cannot read. It
     * starts as white, is replaced by each swatch pick, and is the value passed to the listener.
     */
    String colour = "#FFFFFF";
    LinearLayout textDialogLayout;
    TextView doneButton;
    TextView previewText;
    private EditText textInput;
    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown forced; the token comes from
     * whichever view was touched.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    public void setListener(OnTextAddListener listener) {
        this.listener = listener;
    }

    /**
     * Recursively gives every view in the tree except EditText a touch listener that hides the
     * keyboard. The listener returns false, so the touch still reaches the view's own handling and
     * clicks on buttons and lists keep working. Each call replaces any touch listener the view
     * already had.
     */
    public void setupHideKeyboard(final View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(view);
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboard(innerView);
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param data value stored under "passData"
     * @return A new instance of fragment AddTextDialogFragment.
     */
    public static AddTextDialogFragment newInstance(String data) {
        AddTextDialogFragment addTextDialogFragment = new AddTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("passData", data);
        addTextDialogFragment.setArguments(bundle);
        return addTextDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new PrefsStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_text_dialog, container, false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AddressDialog;
        // requestFeature has to be called before the dialog's content is set, which DialogFragment
        // does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        textDialogLayout = (LinearLayout) view.findViewById(R.id.ll_text_dial);
        // Resets the stored colour value to 0 each time the view is built. The colour used in this
        // dialog comes from the colour field, not from this stored value.
        settings.setColour(0);
        textInput = (EditText) view.findViewById(R.id.edtText);
        textInput.setTextColor(Color.parseColor(colour));
        previewText = (TextView) view.findViewById(R.id.tv_preview);
        previewText.setTextColor(Color.parseColor(colour));
        doneButton = (TextView) view.findViewById(R.id.tv_done);

        // Mirrors the trimmed text into the preview on every edit, so "  Hi " shows as "Hi". The
        // watcher is attached before setText is called with the "passData" argument, so the
        // initial text reaches the preview too.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                previewText.setText(textInput.getText().toString().trim());
            }
        });
        textInput.setText(getArguments().getString("passData"));

        fontList = (RecyclerView) view.findViewById(R.id.rec_list);
        fontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colourList = (RecyclerView) view.findViewById(R.id.rec_colour);
        colourList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        fontAdapter = new FontListAdapter(getActivity(), fontFiles);
        fontAdapter.setOnFontSelectedListener(new FontListAdapter.OnFontSelectedListener() {
            @Override
            public void onItemClick(int position) {
                // An empty field only shows a toast. Text made only of spaces passes this check
                // but fails the trimmed length check, so nothing happens. Otherwise, and only
                // while a listener is set, the position is stored and the preview switches to that
                // asset's typeface; the input field keeps its own font.
                if(textInput.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"First Add Text",Toast.LENGTH_SHORT).show();
                }else {
                    if (textInput.getText().toString().trim().length() > 0) {
                        if (listener != null) {
                            settings.setText(position);
                            previewText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), fontFiles[position]));
                        }
                    }
                }
            }
        });
        fontList.setAdapter(fontAdapter);

        colourAdapter = new ColorAdapter(getActivity());
        colourAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(String color) {
                // A swatch colours both the input and the preview, and is kept for the done
                // callback.
                colour = color;
                textInput.setTextColor(Color.parseColor(colour));
                previewText.setTextColor(Color.parseColor(colour));
            }
        });
        colourList.setAdapter(colourAdapter);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the trimmed text, so text made only of spaces arrives as
                // "". A dialog re-created without a listener sends nothing. The dialog is dismissed
                // whether or not text was sent.
                if(listener != null && !textInput.getText().toString().equals("")) {
                    listener.onTextAdded(settings.getText(),textInput.getText().toString().trim(),colour);
                }
                dismiss();
            }
        });

        // Tapping the preview commits exactly as done does, with the same checks, so the two
        // handlers must stay in step.
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null && !textInput.getText().toString().equals("")) {
                    listener.onTextAdded(settings.getText(),textInput.getText().toString().trim(),colour);
                }
                dismiss();
            }
        });

        // Runs after every view is bound, so the whole inflated tree gets the keyboard-hiding
        // listener.
        setupHideKeyboard(view);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen on every resume. getAttributes returns
        // WindowManager.LayoutParams, which is why the cast back succeeds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * fontPosition is whatever PrefsStore.setText last stored. That is a fontFiles index if a font
     * was picked in this dialog, and an earlier stored value if none was.
     */
    public interface OnTextAddListener {
        void onTextAdded(int fontPosition, String enteredText, String colour);
    }
}
