/*
 * Device action panel from the dialog_edit layout, with connect, cancel, delete and disconnect
 * buttons all wired to one shared click listener.
 */
package com.dallera.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

public class DeviceEditFragment extends BaseFragment {

    TextView connectButton;
    TextView cancelButton;
    TextView deleteButton;
    TextView disconnectButton;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        connectButton = (TextView) view.findViewById(R.id.tv_connect);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        deleteButton = (TextView) view.findViewById(R.id.tv_delete);
        disconnectButton = (TextView) view.findViewById(R.id.tv_disconnect);
        connectButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        disconnectButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel closes the panel by popping the top entry of the host activity's back
                // stack.
                case R.id.tv_cancel:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    };
}
