package ir.tapsell.plus;

/**
 * The notification channel and notification id of each summary type: 1 likes, 2 comments,
 * 3 replies, 4 mentions, 5 follows. Any other type goes to the general activities channel.
 */
public abstract class NotificationTypes {

    /**
     * Returns the channel id, name and description, in that order.
     */
    public static String[] getChannelDetails(int type) {
        switch (type) {
            case 1:
                return new String[]{"Likes_Default", "Likes", "Get notification when someone likes your post."};
            case 2:
                return new String[]{"Comments_Default", "Comments", "Get notification when someone comments on your post."};
            case 3:
                return new String[]{"Replies_Default", "Replies", "Get notification when someone replies to your comment."};
            case 4:
                return new String[]{"Mentions_Default", "Mentions", "Get notification when someone mentions you."};
            case 5:
                return new String[]{"Follows_Default", "Follows", "Get notification when someone follows you."};
            default:
                return new String[]{"Activities_Default", "Activities", "Get notification when you have a new activity."};
        }
    }

    /**
     * One id per type, so a newer summary of a type replaces the shown one; 26 is the activities
     * summary id.
     */
    public static int getNotificationId(int type) {
        return type >= 1 && type <= 5 ? 26 + type : 26;
    }
}
