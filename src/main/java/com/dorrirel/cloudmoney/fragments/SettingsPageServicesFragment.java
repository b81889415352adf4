/*
 * Builds a settings screen of service entries: onCreateView inflates the layout, sets the activity
 * title and a background bitmap, writes the app's version name onto a button and a text view, and
 * attaches a click listener to each entry. One button shows an about panel and sets
 * mViewAboutAsFlag, and tapping the panel hides it again only while that flag is set, so both
 * listeners share the panel reference and the flag. The other entries open a share chooser, hand
 * off to Utility.callFacebook, or start an email compose activity. The listeners dereference
 * mRelativeLayoutAboutAs, which is assigned only in onCreateView.
 */
package com.dorrirel.cloudmoney.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.Utility;

/**
 * 顯示相關服務
 */
public class SettingsPageServicesFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments Bundle in onCreate; both stay null when the fragment was created
     * without arguments, as with the bare constructor.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Host callback that onButtonPressed forwards to; the call is skipped while this is null.
     */
    private OnFragmentInteractionListener mListener;

    public static final String FRAGMENT_TAG = "com.dorrirel.cloudmoney.SETTING_PAGE_FRAGMENT_TAG";

    private RelativeLayout mRelativeLayoutAboutAs;

    /**
     * Set by the about button and cleared by a tap on the panel, so the panel's own listener
     * ignores taps until the button has shown it.
     */
    private boolean mViewAboutAsFlag; // 控制第二個view，是否顯示

    /**
     * Packs both strings into the arguments Bundle, which the framework keeps when it re-creates
     * the fragment, so onCreate reads them back from there instead of from fields set here.
     */
    public static SettingsPageServicesFragment newInstance(String param1, String param2) {
        SettingsPageServicesFragment fragment = new SettingsPageServicesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so any state
     * has to come from the arguments set by newInstance.
     */
    public SettingsPageServicesFragment() {
        // required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Without this call the options-menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);

        // Starts false so a tap on the about panel does nothing until the about button has shown
        // it.
        mViewAboutAsFlag = false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once so the version button and the about panel's text view show the same label.
        String versionCode = "版本號 " + Utility.getVersionName(getActivity());

        getActivity().setTitle("相關服務");

        View thisView = inflater.inflate(R.layout.fragment_settings_page_services, container, false);

        // 進行行動版面不同解析度的背景圖像配置 Begin
        ImageView mainBackgroundImageView = (ImageView) thisView.findViewById(R.id.imageView_main_background);

        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(getActivity(), R.drawable.shared_underlay_stveak_1152x1920));

        mRelativeLayoutAboutAs = (RelativeLayout) thisView.findViewById(R.id.relative_layout_about_us);
        // Tapping the panel itself is how it gets hidden again; see
        // mRelativeLayoutAboutAsOnClickListener.
        mRelativeLayoutAboutAs.setOnClickListener(mRelativeLayoutAboutAsOnClickListener);

        Button mButtonAboutAs = (Button) thisView.findViewById(R.id.button_setting_services_call_us);
        mButtonAboutAs.setOnClickListener(mButtonAboutAsOnClickListener);

        Button mButtonShareFriend = (Button) thisView.findViewById(R.id.button_setting_services_share_friend);
        mButtonShareFriend.setOnClickListener(mButtonShareFriendOnClickListener);

        Button mButtonFBCloud = (Button) thisView.findViewById(R.id.button_setting_services_fb_cloud);
        mButtonFBCloud.setOnClickListener(mButtonFBCloudOnClickListener);

        Button mButtonSeptEMail = (Button) thisView.findViewById(R.id.button_setting_services_sept_email);
        mButtonSeptEMail.setOnClickListener(mButtonSeptEmailOnClickListener);

        Button mVersionCode = (Button) thisView.findViewById(R.id.button_setting_services_version_code);
        // This button gets no click listener; it only displays the version label.
        mVersionCode.setText(versionCode);

        TextView mAboutAsVersionCode = (TextView) thisView.findViewById(R.id.textView_about_as_version_code);
        mAboutAsVersionCode.setText(versionCode);

        return thisView;
    }

    @SuppressWarnings("unused")
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {

        @SuppressWarnings("unused")
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows the about panel and records that, which arms the panel's hide-on-tap listener.
     */
    private View.OnClickListener mButtonAboutAsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRelativeLayoutAboutAs.setVisibility(View.VISIBLE);
            mViewAboutAsFlag = true;
        }
    };

    private View.OnClickListener mButtonShareFriendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chooser wrapper makes the user pick a sharing app each time instead of using a
            // default handler.
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "好物分享");
            intent.putExtra(Intent.EXTRA_TEXT, "歡迎使用雲端記帳");

            getActivity().startActivity(Intent.createChooser(intent, "分享"));
        }
    };

    private View.OnClickListener mRelativeLayoutAboutAsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag check means a tap only hides a panel this fragment has shown; clearing the
            // flag lets the next about-button tap show it again.
            if (mViewAboutAsFlag) {
                mRelativeLayoutAboutAs.setVisibility(View.GONE);
                mViewAboutAsFlag = false;
            }
        }
    };

    private View.OnClickListener mButtonFBCloudOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utility.callFacebook();
        }
    };

    private View.OnClickListener mButtonSeptEmailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_SENDTO with a mailto: URI limits the matching apps to email clients; the
            // subject and body extras prefill the message.
            Intent data = new Intent(Intent.ACTION_SENDTO);

            Log.e(Utility.TAG, " setting page 未設定email地址");

            // 要送給誰? email 地址
            data.setData(Uri.parse("mailto:feedback@mail.example"));

            // 郵件主旨
            data.putExtra(Intent.EXTRA_SUBJECT, "使用者建議");

            // 郵件內容
            data.putExtra(Intent.EXTRA_TEXT, "建議：");

            startActivity(data);
        }
    };
}
