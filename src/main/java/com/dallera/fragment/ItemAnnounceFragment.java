/*
 * Shows one precaution for the whole device as a picture with its caption, selected by the
 * "positionId" argument.
 */
package com.dallera.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

/**
 * @描述 整机注意事项
 */
public class ItemAnnounceFragment extends BaseFragment {

    private ImageView imageView;
    private TextView explainText;
    private int[] imageIds;
    private String[] explainTexts;
    private int position;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_itemannounce;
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
        // imageIds and explainTexts are parallel: the same index picks a picture and its caption,
        // so both need the same nine entries in the same order.
        imageIds = new int[]{R.mipmap.p1_1, R.mipmap.p1_2, R.mipmap.p1_3, R.mipmap.p1_4, R.mipmap.p1_5, R.mipmap.p1_6, R.mipmap.p1_7,
                R.mipmap.p1_8, R.mipmap.p1_9};
        explainTexts = new String[]{getString(R.string.str_not_rain), getString(R.string.str_not_wet), getString(R.string.str_not_dust),
                getString(R.string.str_not_fire), getString(R.string.str_not_sunlight), getString(R.string.str_not_vessels),
                getString(R.string.str_not_block), getString(R.string.str_not_fall), getString(R.string.str_put_correctly)};
        // positionId must be 0 to 8 to index both arrays.
        position = getArguments().getInt("positionId");
        imageView.setImageResource(imageIds[position]);
        explainText.setText(explainTexts[position]);
    }
}
