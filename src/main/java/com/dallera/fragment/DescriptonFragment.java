/*
 * Shows one page of a seven-step description: an image sized from the screen width and its
 * explanation text, both picked by the "positionId" argument.
 */
package com.dallera.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

public class DescriptonFragment extends BaseFragment {

    private ImageView picView;
    private TextView explainText;

    private int[] picIds;
    private String[] explainTexts;

    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_descripton;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        picView = (ImageView) view.findViewById(R.id.img_pic);
        explainText = (TextView) view.findViewById(R.id.tv_explain);
        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
        // The image is three quarters of the screen width wide and five sixths of it tall; on a
        // 1080-pixel-wide screen that gives 810 by 900, with integer division rounding down.
        layoutParams.width = width * 3 / 4;
        layoutParams.height = width * 5 / 6;
        picView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        // Parallel arrays: entry i of picIds goes with entry i of explainTexts.
        picIds = new int[]{R.mipmap.p5_1, R.mipmap.p5_2, R.mipmap.p5_3,
                R.mipmap.p5_4, R.mipmap.p5_5, R.mipmap.p5_6, R.mipmap.p5_7};
        explainTexts = new String[]{getString(R.string.str_descripton_explain_1),
                getString(R.string.str_descripton_explain_2), getString(R.string.str_descripton_explain_3),
                getString(R.string.str_descripton_explain_4), getString(R.string.str_descripton_explain_5),
                getString(R.string.str_descripton_explain_6), getString(R.string.str_descripton_explain_7)};
        // Needs arguments holding "positionId" from 0 to 6, one per array entry; a missing key
        // reads as 0.
        position = getArguments().getInt("positionId");
        picView.setImageResource(picIds[position]);
        explainText.setText(explainTexts[position]);
    }

}
