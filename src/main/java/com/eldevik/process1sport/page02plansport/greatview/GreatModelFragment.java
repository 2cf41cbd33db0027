/*
 * Inflates a layout of gauges, labels, progress views and curve charts, and exposes one setter per
 * widget so a caller can push new values into them. Every setter does nothing unless the layout is
 * currently inflated, skips any widget its id lookup did not find, and invalidates each view it
 * changes so the new data gets drawn. The setView_1_x setters pair each progress view with a label
 * view and colour the label by whether the value lies within min and max. Two of the chart setters
 * can also play a shared horizontal scale-in animation.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevik.kcoach.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GreatModelFragment extends Fragment {


    /**
     * view_0_0_5 and view_0_0_6 are always shown and hidden together by setView_0_0_5.
     */
    private ProgressBar view_0_0_5;
    private TextView view_0_0_6;

    private GreatLabelView2 maxVelocityView;
    private GreatLabelView2 durationView;

    private GreatLabelView view_2_0;
    private GreatLabelView view_2_1;
    private GreatLabelView view_2_2;

    private GreatProgressView view_1_1;
    private GreatProgressView view_1_3;
    private GreatProgressView view_1_5;

    private GreatLinechartView view_0_1;

    private GreatLinechartView3 view_0_1_1;
    private GreatLinechartView4 view_0_2_1;

    private Animation scaleAnimation;

    /**
     * True only between onCreateView and onDestroyView. Because each setter checks it, calls made
     * before the layout exists or after it is torn down are ignored instead of touching stale
     * views.
     */
    private boolean isAttach = false;

    public GreatModelFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields are bound once here, and the setters null-check each one in case the
        // layout lacks that id.
        View view = inflater.inflate(R.layout.fragment_greatmodel, container, false);
        view_0_0_5 = (ProgressBar) view.findViewById(R.id.view_0_0_5);
        view_0_0_6 = (TextView) view.findViewById(R.id.view_0_0_6);

        maxVelocityView = (GreatLabelView2) view.findViewById(R.id.maxVelocityView);
        durationView = (GreatLabelView2) view.findViewById(R.id.durationView);

        view_2_0 = (GreatLabelView) view.findViewById(R.id.view_2_0);
        view_2_1 = (GreatLabelView) view.findViewById(R.id.view_2_1);
        view_2_2 = (GreatLabelView) view.findViewById(R.id.view_2_2);

        view_1_1 = (GreatProgressView) view.findViewById(R.id.view_1_1);
        view_1_3 = (GreatProgressView) view.findViewById(R.id.view_1_3);
        view_1_5 = (GreatProgressView) view.findViewById(R.id.view_1_5);


        view_0_1 = (GreatLinechartView) view.findViewById(R.id.view_0_1);

        view_0_1_1 = (GreatLinechartView3) view.findViewById(R.id.view_0_1_1);
        view_0_2_1 = (GreatLinechartView4) view.findViewById(R.id.view_0_2_1);
        // The animation scales X from 10% to full width and leaves Y unchanged, over 1000 ms. With
        // the default pivot at the left edge the chart seems to grow rightward, and the one
        // instance is shared by both curve charts.
        scaleAnimation = new ScaleAnimation(0.1f, 1f, 1f, 1f);
        scaleAnimation.setDuration(1000);

        isAttach = true;

        return view;
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before super so that setters stop using the views as soon as
        // teardown begins.
        isAttach = false;
        super.onDestroyView();
    }

    /**
     * A status of 0 shows both widgets. Any other value hides them with INVISIBLE, which keeps
     * their space in the layout.
     */
    public void setView_0_0_5(int status) {
        if (isAttach) {
            if (view_0_0_5 != null && view_0_0_6 != null) {
                if (status == 0) {
                    view_0_0_5.setVisibility(View.VISIBLE);
                    view_0_0_6.setVisibility(View.VISIBLE);
                } else {
                    view_0_0_5.setVisibility(View.INVISIBLE);
                    view_0_0_6.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The Float is unboxed when passed to setTextFloat, so a null maxVelocity throws once the
     * fragment is attached.
     */
    public void setView_0_0_2(Float maxVelocity) {
        if (isAttach) {
            if (maxVelocityView != null) {
                maxVelocityView.setTextFloat(maxVelocity);
                maxVelocityView.invalidate();
            }
        }
    }
    public void setView_0_0_4(Float duration) {
        if (isAttach) {
            if (durationView != null) {
                durationView.setTextFloat(duration);
                durationView.invalidate();
            }
        }
    }

    /**
     * The progress view receives 0 followed by total, min, max and the value. The label view_2_0
     * is updated even if view_1_1 was not found.
     */
    public void setView_1_1(Float value, Float total, Float min, Float max) {
        if (isAttach) {
            if (view_1_1 != null) {
                view_1_1.setData(0f, total, min, max, value);
                view_1_1.invalidate();
            }
            boolean isRight = true;
            // The bounds are inclusive: with min 10 and max 20, a value of 20 shows green and 20.5
            // shows red. All three Floats are unboxed here, so none may be null.
            if (value < min || value > max) {
                isRight = false;
            }
            if (view_2_0 != null) {
                view_2_0.setTextFloat(value);
                view_2_0.setRight(isRight);
                view_2_0.invalidate();
            }
        }
    }

    /**
     * Works like setView_1_1 for the view_1_3 and view_2_1 pair. Calling setRight before
     * setTextFloat makes no difference, because both only store fields before invalidate.
     */
    public void setView_1_3(Float value, Float total, Float min, Float max) {
        if (isAttach) {
            if (view_1_3 != null) {
                view_1_3.setData(0f, total, min, max, value);
                view_1_3.invalidate();
            }
            boolean isRight = true;
            if (value < min || value > max) {
                isRight = false;
            }
            if (view_2_1 != null) {
                view_2_1.setRight(isRight);
                view_2_1.setTextFloat(value);
                view_2_1.invalidate();
            }
        }
    }

    /**
     * Works like setView_1_1 for the view_1_5 and view_2_2 pair, with the same inclusive check
     * against min and max.
     */
    public void setView_1_5(Float value, Float total, Float min, Float max) {
        if (isAttach) {
            if (view_1_5 != null) {
                view_1_5.setData(0f, total, min, max, value);
                view_1_5.invalidate();
            }
            boolean isRight = true;
            if (value < min || value > max) {
                isRight = false;
            }
            if (view_2_2 != null) {
                view_2_2.setRight(isRight);
                view_2_2.setTextFloat(value);
                view_2_2.invalidate();
            }
        }
    }

    /**
     * Hands the list to view_0_1 and requests a redraw. Unlike the two curve setters below, it has
     * no animation option.
     */
    public void setView_0_1(ArrayList<Float> curvePPerfect) {
        if (isAttach) {
            if (view_0_1 != null) {
                view_0_1.setData(curvePPerfect);
                view_0_1.invalidate();
            }
        }
    }

    /**
     * GreatLinechartView3 keeps curveP by reference, so later edits to it appear on its next draw.
     * When isanimate is true, the shared scale animation restarts on this chart.
     */
    public void setView_0_1_1(ArrayList<Float> curveP, boolean isanimate) {
        if (isAttach) {
            if (view_0_1_1 != null) {
                view_0_1_1.setData(curveP);
                view_0_1_1.invalidate();
                if (isanimate) {
                    view_0_1_1.startAnimation(scaleAnimation);
                }
            }
        }
    }

    /**
     * Sends curveAH to the ±12-scale chart, which clamps values beyond 12.2. Animating here
     * restarts the same animation instance used by setView_0_1_1.
     */
    public void setView_0_2_1(ArrayList<Float> curveAH, boolean isanimate) {
        if (isAttach) {
            if (view_0_2_1 != null) {
                view_0_2_1.setData(curveAH);
                view_0_2_1.invalidate();
                if (isanimate) {
                    view_0_2_1.startAnimation(scaleAnimation);
                }
            }
        }
    }


}
