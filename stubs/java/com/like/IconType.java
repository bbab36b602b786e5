package com.like;

/** Stand-in for the LikeButton library (not served by the registry): the icon a LikeButton shows. */
public enum IconType {
    Heart(0xFFE53935), Thumb(0xFF1E88E5), Star(0xFFFDD835);

    final int likedColor;

    IconType(int likedColor) {
        this.likedColor = likedColor;
    }
}
