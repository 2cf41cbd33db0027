/*
 * Shows the pause layout and forwards its button click to the host activity, which must implement
 * OnPauseOnClick.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevik.kcoach.R;

/**
 * The pause screen over the session: its button resumes.
 */
public class NewPauseFragment extends Fragment {

    public interface OnPauseOnClick {
        void onPauseButtonClick();
    }

    private OnPauseOnClick mCallback;

    /**
     * The empty public constructor lets the framework recreate the fragment.
     */
    public NewPauseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement OnPauseOnClick. The
        // callback is set here, before onCreateView, so the click handler always has it.
        mCallback = (OnPauseOnClick) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pause, container, false);
        rootView.findViewById(R.id.ButtonPauseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPauseButtonClick();
            }
        });
        return rootView;
    }
}
