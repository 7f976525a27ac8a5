/*
 * Base for overlays laid over an activity's content that animate in, and animate out when
 * dismissed or swiped up. Subclasses build the container once and fill it on every show, and
 * onHide and onHidden bracket the out animation. The showing, dismissing and pendingShows fields
 * coordinate the calls. A show while showing is counted, and a dismiss is ignored unless the
 * overlay is showing and not already dismissing. The end of the out animation clears both flags
 * and replays one counted show. destroy from Overlay is left to subclasses.
 */
package com.tp.inappbilling.ui.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tp.inappbilling.R;
import com.tp.inappbilling.billing.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class SwipeDismissOverlay implements Overlay {
    private final Activity activity;
    private ViewGroup container;
    private boolean dismissing;
    /**
     * Counts show calls received while showing, and each is replayed after one dismissal finishes;
     * two shows during a visible overlay give two later reappearances, one per completed
     * dismissal.
     */
    private int pendingShows;
    private boolean showing;
    private final boolean swipeEnabled = true;
    private float touchStartY;
    private float touchY;

    public abstract ViewGroup createContainer();

    public abstract void fillContent(ViewGroup viewGroup);

    public void onHide() {
    }

    public void onHidden() {
    }

    public SwipeDismissOverlay(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    @Override
    public void show() {
        // Touch positions are reset before the showing check, so even a show that only gets queued
        // clears any swipe in progress.
        this.touchY = 0.0f;
        this.touchStartY = 0.0f;
        // A show requested while already showing is replayed after the current dismiss.
        if (this.showing) {
            this.pendingShows++;
            return;
        }
        this.showing = true;
        // The container is created and added to the window only once; later shows reuse it, since
        // dismissal only hides it.
        if (this.container == null) {
            this.container = createContainer();
            attachContainer();
        }
        ViewGroup viewGroup = this.container;
        Intrinsics.checkNotNull(viewGroup);
        // fillContent runs on every show, including replayed ones, so the content can change
        // between appearances.
        fillContent(viewGroup);
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (!SwipeDismissOverlay.this.swipeEnabled) {
                    return false;
                }
                Intrinsics.checkNotNullExpressionValue(motionEvent, "event");
                int action = motionEvent.getAction();
                // All other actions are consumed without a dismiss check.
                if (action == MotionEvent.ACTION_DOWN) {
                    SwipeDismissOverlay.this.touchStartY = motionEvent.getY();
                    SwipeDismissOverlay.this.touchY = SwipeDismissOverlay.this.touchStartY;
                } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    SwipeDismissOverlay.this.touchY = motionEvent.getY();
                }
                return SwipeDismissOverlay.this.checkSwipeDismiss();
            }
        });
        animateIn(viewGroup);
    }

    @Override
    public void dismiss() {
        if (this.showing && !this.dismissing) {
            onHide();
            ViewGroup viewGroup = this.container;
            if (viewGroup != null) {
                animateOut(viewGroup);
            }
        }
    }

    private final void attachContainer() {
        // Full width and content height, stacked on top of the activity's existing content views.
        this.activity.getWindow().addContentView(this.container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // Dismisses when the touch moved up by more than 50 pixels.
    private final boolean checkSwipeDismiss() {
        // y grows downward, so a positive difference means upward movement; starting at 300 and
        // reaching 240 gives 60 and dismisses, while reaching 260 gives 40 and keeps the overlay.
        if (this.touchStartY - this.touchY > 50) {
            dismiss();
            return true;
        }
        return false;
    }

    private final void animateIn(View view) {
        view.clearAnimation();
        ViewExtensionsKt.makeVisible(view);
        // The listener below has empty callbacks, so showing needs no work at the end of the
        // animation.
        Animation loadAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.overlay_in);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(loadAnimation);
    }

    private final void animateOut(ViewGroup viewGroup) {
        viewGroup.clearAnimation();
        // dismissing is set before the animation starts, so further dismiss calls while it runs
        // are ignored.
        this.dismissing = true;
        Animation loadAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.overlay_out);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden once the out animation has run. Flags are cleared before
                // replaying, so the queued show is not queued again. Each finished dismissal
                // replays one pending show.
                ViewExtensionsKt.makeGone(viewGroup);
                // onHidden runs after the view is gone but before the flags are cleared, so during
                // it the overlay still counts as showing.
                SwipeDismissOverlay.this.onHidden();
                SwipeDismissOverlay.this.dismissing = false;
                SwipeDismissOverlay.this.showing = false;
                if (SwipeDismissOverlay.this.pendingShows > 0) {
                    SwipeDismissOverlay.this.pendingShows--;
                    SwipeDismissOverlay.this.show();
                }
            }
        });
        viewGroup.startAnimation(loadAnimation);
    }
}
