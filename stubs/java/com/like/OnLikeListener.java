package com.like;

/** Stand-in for the LikeButton library (not served by the registry): told when a tap toggles the button. */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
