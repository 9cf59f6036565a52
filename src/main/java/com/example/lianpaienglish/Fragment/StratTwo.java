/*
 * Second start screen with two ways out: the pass button opens the login screen, and the
 * information text opens the profile screen with a type extra of 0. Both paths finish the hosting
 * activity, so Back does not return to the start screens.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.My.MyProfileBeforeActivity;
import com.example.lianpaienglish.R;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.start_two)
public class StratTwo extends Fragment implements View.OnClickListener {

    private View view;
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.button_pass)
    private Button button_pass;
    @ViewInject(R.id.tv_to_information)
    private TextView tv_to_information;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The injected view is reused, so click listeners are attached only once.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            initview();
        }
        return view;
    }

    private void initview() {
        button_pass.setOnClickListener(this);
        tv_to_information.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pass:
                startActivity(new Intent(mActivity, LoginActivity.class));
                // Finishing the host removes the start screens from the back stack.
                mActivity.finish();
                break;
            case R.id.tv_to_information:
                // The profile screen is opened with type 0 in its intent.
                startActivity(new Intent(mActivity, MyProfileBeforeActivity.class).putExtra("type", 0));
                mActivity.finish();
                break;
        }
    }
}
