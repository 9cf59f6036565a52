package com.example.lianpaienglish.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.lianpaienglish.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * First start page: tells what the app does. The user swipes on to StratTwo, which offers login
 * and the profile setup.
 */
@ContentView(R.layout.start_one)
public class StartOne extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is reused on recreation.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
        }
        return view;
    }
}
