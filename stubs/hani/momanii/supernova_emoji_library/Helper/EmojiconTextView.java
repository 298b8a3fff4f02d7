// Stand-in for the supernova emoji library's EmojiconTextView
// (hani.momanii.supernova_emoji_library.Helper.EmojiconTextView), which Maven Central does not serve.
// It is a plain TextView: emoji show as the platform font draws them.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    /**
     * Ignores the emojicon size attributes the library reads from XML.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
