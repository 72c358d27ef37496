/*
 * Hides a FloatingActionButton while nested scrolling content moves one way and shows it again
 * when the content moves back, working as a CoordinatorLayout behavior. onStartNestedScroll picks
 * which scrolls to follow. CoordinatorLayout then passes each step of those scrolls to
 * onNestedScroll, which checks the sign of the consumed vertical distance against the button's
 * visibility.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FABScrollBehavior extends FloatingActionButton.Behavior {


    /**
     * CoordinatorLayout calls this two-argument constructor when the behavior is named in a layout
     * attribute.
     */
    public FABScrollBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes) {
        // Accepts only a purely vertical scroll; a horizontal scroll, or one reporting both axes,
        // gets false and receives no onNestedScroll calls.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull FloatingActionButton child,
                               @NonNull View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // show only runs when the button is not VISIBLE, so a hidden button, GONE or INVISIBLE, is
        // brought back here.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // INVISIBLE replaces the GONE state that hide leaves, because
                    // CoordinatorLayout skips GONE children when it dispatches nested scrolls, and
                    // the button would then never be shown again.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }


}
