package ir.zendatia.papillon.papillonchef.story.create;

/**
 * The emoji offered in the story editor's emoji sheet, in groups; StoryUtils.getAllStaticItems and
 * StoryHelper.getEmojis flatten them in this order.
 */
public class EmojiData {
    public static final String[][] dataColored = {
            // faces
            {"😀", "😃", "😄", "😁", "😆", "😅", "😂", "🤣", "😊", "😇", "🙂", "😉", "😍", "🥰", "😘", "😋", "😛", "😜", "🤪", "😎", "🤩", "🥳", "😏", "😢", "😭", "😤", "😡", "😱", "😴", "🤔"},
            // hands and people
            {"👍", "👎", "👌", "✌️", "🤞", "👏", "🙌", "🙏", "💪", "👋", "👩‍🍳", "👨‍🍳"},
            // hearts
            {"❤️", "🧡", "💛", "💚", "💙", "💜", "🖤", "💕", "💖", "💯", "✨", "🔥"},
            // food
            {"🍏", "🍎", "🍐", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍒", "🍑", "🍍", "🥝", "🍅", "🍆", "🥑", "🥦", "🥕", "🌽", "🌶️", "🥒", "🧄", "🧅", "🥔", "🍞", "🥐", "🧀", "🥚", "🍳", "🥞", "🥓", "🍗", "🍖", "🍕", "🍔", "🍟", "🌭", "🥪", "🌮", "🥗", "🍝", "🍜", "🍲", "🍛", "🍣", "🍚", "🍰", "🎂", "🧁", "🍩", "🍪", "🍫", "🍬", "🍦", "☕", "🍵", "🥤"},
            // kitchen and celebration
            {"🍴", "🥄", "🔪", "🍽️", "🥣", "🧂", "⏰", "🎉", "🎁", "🌸", "🌹", "🌞"}
    };
}
