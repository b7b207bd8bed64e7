package ir.tapsell.plus;

/**
 * Told by CommentOptionsDialog's remove actions once the server has removed the comment.
 */
public interface OnCommentActionListener {
    void onSuccess();
}
