/*
 * Callback pair, one per state change, each given the LikeButton concerned.
 */
package like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
