/*
 * Opens a full-screen dialog that shows ten pages of emoji icons in a ViewPager with a tab strip.
 * Each page is an EmojiSubFragment built from one row of AppUtils.emojiIcons. onCreateView fills
 * the pager first, then links the tabs to it and gives each tab an icon. onResume widens the
 * window to the whole screen. Choosing an emoji is handled by the page fragments, which send a
 * local broadcast, while the close button dismisses this dialog.
 */
package com.talritro.pixart.collage;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talritro.pixart.R;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class EmojiDialogFragment extends DialogFragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    TextView closeButton;

    PrefsStore config;

    public static EmojiDialogFragment newInstance(String passData) {
        EmojiDialogFragment fragment = new EmojiDialogFragment();
        Bundle b = new Bundle();
        b.putString("passData", passData);
        fragment.setArguments(b);
        return fragment;
    }

    public EmojiDialogFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
        config = new PrefsStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.add_emoji_dialog,
                container, false);

        try {
            // The window calls are wrapped so that any exception, for example when getDialog
            // returns null, is printed and the view is still returned. requestFeature has to run
            // before the dialog gets its content, and onCreateView comes before that step.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.AddressDialog;
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = view.findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so that one tab is created per page.
        // setupTabs relies on tabs 0 to 9 existing.
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        closeButton = view.findViewById(R.id.tv_close_);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setupTabs();
        return view;
    }

    private void setupTabs() {
        // Each tab takes its icon from its own row. Rows 3, 4, 8 and 9 use entries 21, 10, 12 and
        // 77, so those rows need at least 22, 11, 13 and 78 icons; every other row uses entry 0.
        tabLayout.getTabAt(0).setIcon(AppUtils.emojiIcons[0][0]);
        tabLayout.getTabAt(1).setIcon(AppUtils.emojiIcons[1][0]);
        tabLayout.getTabAt(2).setIcon(AppUtils.emojiIcons[2][0]);
        tabLayout.getTabAt(3).setIcon(AppUtils.emojiIcons[3][21]);
        tabLayout.getTabAt(4).setIcon(AppUtils.emojiIcons[4][10]);
        tabLayout.getTabAt(5).setIcon(AppUtils.emojiIcons[5][0]);
        tabLayout.getTabAt(6).setIcon(AppUtils.emojiIcons[6][0]);
        tabLayout.getTabAt(7).setIcon(AppUtils.emojiIcons[7][0]);
        tabLayout.getTabAt(8).setIcon(AppUtils.emojiIcons[8][12]);
        tabLayout.getTabAt(9).setIcon(AppUtils.emojiIcons[9][77]);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Both dimensions are set to MATCH_PARENT so the dialog fills the screen. The cast back is
        // valid because getAttributes returns WindowManager.LayoutParams.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    private void setupViewPager(ViewPager viewPager) {
        EmojiDialogFragment.PagerAdapter adapter = new EmojiDialogFragment.PagerAdapter(getChildFragmentManager());
        // There is one page per row 0 to 9 of AppUtils.emojiIcons. Each page also gets its row
        // number, which it reports with every pick. Every title is empty.
        for (int i = 0; i < 10; i++) {
            adapter.addFragment(EmojiSubFragment.newInstance(i, AppUtils.emojiIcons[i]), "");
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Pages and titles sit in parallel lists appended together by addFragment, so position n
     * refers to the same entry in both. getPageTitle returns null, so the tabs show only the icons
     * set by setupTabs.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
