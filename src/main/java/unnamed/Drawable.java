package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts shared by everything that draws.
 */
public interface Drawable {

	Font MAIN_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	Font BIG_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
}
