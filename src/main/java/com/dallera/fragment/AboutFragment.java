/*
 * Shows the app's version and a back button that pops the fragment back stack. initData reads the
 * package's versionName through the PackageManager and writes it to the version view.
 */
package com.dallera.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

public class AboutFragment extends BaseFragment {
    private TextView backButton;
    private TextView versionText;
    private String versionName;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_menu:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        backButton = (TextView) view.findViewById(R.id.tv_menu);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        backButton.setOnClickListener(backClickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(getString(R.string.str_back));
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = getString(R.string.str_version) + info.versionName;
            // The text is the localized prefix joined to versionName, except that a null
            // versionName shows the fixed fallback string with no prefix.
            versionText.setText(info.versionName == null ? "3.0.0" : versionName);
        } catch (Exception e) {
            // If the package lookup fails, the version view keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }
    }

}
