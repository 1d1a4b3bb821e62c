/*
 * Shows one labelled-parts picture with its explanation, chosen by the "positionId" argument from
 * two parallel two-entry arrays.
 */
package com.dallera.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

/**
 * @描述 零件标号
 */
public class PartNameFragment extends BaseFragment {

    private ImageView imageView;
    private TextView explainText;
    private int[] imageIds;
    private String[] explainTexts;
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_itempartname;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        imageView = (ImageView) rootView.findViewById(R.id.img_pic);
        explainText = (TextView) rootView.findViewById(R.id.tv_explain);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        // Each index pairs a picture with the caption at the same index in explainTexts.
        imageIds = new int[]{R.mipmap.p2_1, R.mipmap.p2_1_2};
        explainTexts = new String[]{getString(R.string.str_partname_explain_1), getString(R.string.str_partname_explain_2)};
        // Only 0 and 1 are valid, since both arrays hold two entries.
        position = getArguments().getInt("positionId");
        imageView.setImageResource(imageIds[position]);
        explainText.setText(explainTexts[position]);
    }
}
