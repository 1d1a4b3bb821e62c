/*
 * Shows one of two explanation texts, chosen by the positionId argument passed to the fragment.
 */
package com.dallera.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

public class StandardFragment extends BaseFragment {

    private TextView explainText;
    private ImageView pictureView;

    private String[] explains;
    private int positionId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_standard;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        pictureView = (ImageView) view.findViewById(R.id.img_pic);
        explainText = (TextView) view.findViewById(R.id.tv_explain);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        explains = new String[]{getString(R.string.str_standard_explain_1),
                getString(R.string.str_standard_explain_2)};
        //获得position
        positionId = getArguments().getInt("positionId");
        explainText.setText(explains[positionId]);

    }

}
