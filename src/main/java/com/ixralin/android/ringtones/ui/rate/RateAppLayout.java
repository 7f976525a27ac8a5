/*
 * Shows the star-rating step of the rate flow. Each rating change from the RatingBar stores the
 * value and sets the status text and color for that level. The first change also hides the intro
 * message, animates the status in and enables the rate button. The rate button reports the result
 * through onAction(2, bundle) and the close button calls onClose(2); both need setCallback first.
 */
package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralin.android.ringtones.R;

public class RateAppLayout extends LinearLayout {
    /**
     * Ordinals map directly to star counts, with NOT_SET as 0 and VERY_LIKE as 5; ratings from the
     * RatingBar are compared against them.
     */
    enum RatingLevel {
        NOT_SET,
        HATE,
        DISLIKE,
        JUST_OK,
        LIKE,
        VERY_LIKE
    }

    /**
     * Moves from PREPARE to RATED on the first rating change and never goes back, so the reveal
     * runs only once.
     */
    enum RateState {
        PREPARE,
        RATED
    }

    private RateCallback callback;
    private RatingBar ratingBar;
    private TextView statusText;
    private TextView rateButton;
    private LinearLayout messageLayout;
    private RateState state = RateState.PREPARE;
    /**
     * Holds the last rating as a raw int; it stays 0 until the bar reports a change.
     */
    private int rating = RatingLevel.NOT_SET.ordinal();

    public RateAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageLayout = (LinearLayout)findViewById(R.id.layout_dialog_rate_msg);
        statusText = (TextView)findViewById(R.id.txt_rate_status);
        rateButton = (TextView)findViewById(R.id.btn_rate);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, int oldRating, int newRating) {
                rating = newRating;
                // Values outside 1 to 5 match no branch and leave the status text as it was.
                if (newRating == RatingLevel.HATE.ordinal()) {
                    statusText.setText(getResources().getText(R.string.rate_hate_status));
                    statusText.setTextColor(Color.parseColor("#e02020"));

                } else if(newRating == RatingLevel.DISLIKE.ordinal()) {
                    statusText.setText(getResources().getText(R.string.rate_dislike_status));
                    statusText.setTextColor(Color.parseColor("#e02020"));

                } else if(newRating == RatingLevel.JUST_OK.ordinal()) {
                    statusText.setText(getResources().getText(R.string.rate_just_ok_status));
                    statusText.setTextColor(Color.parseColor("#18bc97"));

                } else if(newRating == RatingLevel.LIKE.ordinal()) {
                    statusText.setText(getResources().getText(R.string.rate_like_status));
                    statusText.setTextColor(Color.parseColor("#03bb00"));

                } else if(newRating == RatingLevel.VERY_LIKE.ordinal()) {
                    statusText.setText(getResources().getText(R.string.rate_very_like_status));
                    statusText.setTextColor(Color.parseColor("#03bb00"));
                }

                // Runs on the first change whatever its value, so even a rating that matches no
                // branch enables the button.
                if (state == RateState.PREPARE) {
                    state = RateState.RATED;
                    messageLayout.setVisibility(View.INVISIBLE);
                    Animation rateStatus = AnimationUtils.loadAnimation(getContext(), R.anim.show_status_rate_app);
                    statusText.startAnimation(rateStatus);
                    statusText.setVisibility(View.VISIBLE);
                    rateButton.setEnabled(true);
                }
            }
        });

        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Bundle data = new Bundle();
                    // Ratings 1 to 4 add the status text and StarCountKey, which
                    // FeedbackAppLayout.setRateStatus reads; a rating of 5 adds neither. Example:
                    // 3 stars give StarCountKey 3 and RateStarKey false, while 5 stars give only
                    // RateStarKey true.
                    if (rating > RatingLevel.NOT_SET.ordinal() && rating < RatingLevel.VERY_LIKE.ordinal()) {
                        data.putString("RateStatusKey", statusText.getText().toString());
                        data.putInt("StarCountKey", rating);
                    }
                    // Put for every rating, so it is the one key that every Bundle from this
                    // button carries.
                    data.putBoolean("RateStarKey", rating == RatingLevel.VERY_LIKE.ordinal());
                    callback.onAction(2, data);
                }
            }
        });

        findViewById(R.id.btn_close_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose(2);
                }
            }
        });
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
