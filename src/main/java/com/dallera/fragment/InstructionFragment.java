/*
 * Shows one step of the device installation guide as a picture and its explanation, chosen by the
 * "positionId" argument. Two parallel eleven-entry arrays map the index to a picture resource and
 * a string. Step index 4 plays its resource in the animated view instead of the still image.
 * initView sizes the still image from the screen width.
 */
package com.dallera.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;
import com.dallera.utils.view.MyGiftView;

/**
 * @描述 设备安装说明
 */
public class InstructionFragment extends BaseFragment {

    private ImageView imageView;
    private MyGiftView gifView;
    private TextView explainText;
    private int[] imageIds;
    private String[] explainTexts;
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_instruction;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Both image dimensions derive from the display width: on a 1080 pixel wide screen the
        // still image becomes 810 wide (3/4) and 900 high (5/6).
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        imageView = (ImageView) rootView.findViewById(R.id.img_pic);
        gifView = (MyGiftView) rootView.findViewById(R.id.img_gif);
        explainText = (TextView) rootView.findViewById(R.id.tv_explain);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width * 3 / 4;
        params.height = width * 5 / 6;
        imageView.setLayoutParams(params);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        imageIds = new int[]{R.mipmap.p3_1, R.mipmap.p3_2, R.mipmap.p3_3, R.mipmap.p3_4, R.mipmap.p3_5, R.mipmap.p3_6, R.mipmap.p3_7,
                R.mipmap.p3_8, R.mipmap.p3_9, R.mipmap.p3_10, R.mipmap.p3_11};
        explainTexts = new String[]{getString(R.string.str_instruction_explain_1), getString(R.string.str_instruction_explain_2),
                getString(R.string.str_instruction_explain_3), getString(R.string.str_instruction_explain_4), getString(R.string.str_instruction_explain_5),
                getString(R.string.str_instruction_explain_6), getString(R.string.str_instruction_explain_7), getString(R.string.str_instruction_explain_8),
                getString(R.string.str_instruction_explain_9), getString(R.string.str_instruction_explain_10), getString(R.string.str_instruction_explain_11)};
        // positionId must lie in 0 to 10, since it indexes both eleven-entry arrays below.
        position = getArguments().getInt("positionId");
        // Index 4 is the one step shown through the animated view; the two views swap visibility
        // so that only one of them is visible.
        if (position == 4) {
            imageView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            gifView.setMovieResource(imageIds[position]);
        } else {
            imageView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            imageView.setImageResource(imageIds[position]);
        }
        explainText.setText(explainTexts[position]);
    }
}
