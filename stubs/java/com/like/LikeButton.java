package com.like;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the LikeButton library (not served by the registry): a tap toggles the liked state
 * and tells the listener; the icon's colour shows the state (grey when not liked).
 */
public class LikeButton extends ImageView implements View.OnClickListener {
    private boolean liked;
    private IconType icon = IconType.Heart;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        liked = !liked;
        show();
        if (listener != null) {
            if (liked) listener.liked(this);
            else listener.unLiked(this);
        }
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        show();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setIcon(IconType icon) {
        this.icon = icon;
        show();
    }

    private void show() {
        setImageDrawable(new ColorDrawable(liked ? icon.likedColor : 0xFF9E9E9E));
        setContentDescription(liked ? "Liked" : "Like");
    }
}
