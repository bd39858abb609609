/*
 * Constants for the reader's controls: one-character glyph strings that text views draw in the
 * icon font, ARGB background and font colours, and two sizes. Nothing is computed, and callers
 * read the fields directly. Java copies such static final constants into every class that reads
 * them, so a changed value takes effect only once those classes are built again. BASE_DPI is the
 * usual Android baseline: a size given for 160 dpi spans three times as many pixels on a 480 dpi
 * screen.
 */
package com.rentalio.commons.Constants;

/**
 * Look of the reader's controls. The *_TEXT, *_ICON and RESOURCE_* strings are icon glyphs drawn
 * with the icon font asset (kitabooread.ttf): each is one symbol, distinct from the others, that
 * the bundled font draws. The *_BGC and *_FC values are colours (ARGB), sizes are in sp, and
 * BASE_DPI is the density that icon sizes are given for.
 */
public class PlayerUIConstants {

    /** Density (dpi) that icon sizes in resources are given for: mdpi. */
    public static final int BASE_DPI = 160;

    /** Text size of the bookmark icon, in sp. */
    public static final float BM_IC_FONT_SIZE = 22f;

    /** Icon glyphs of the player's buttons. */
    public static final String AUDIO_BOOK_NEXT_CHAPTER = "\u21e5"; // ⇥
    /**
     * Every glyph here must exist in kitabooread.ttf; a character the font lacks is drawn from a
     * fallback font and no longer matches the other icons.
     */
    public static final String AUDIO_BOOK_PREV_CHAPTER = "\u21e4"; // ⇤
    /**
     * Most BD_RESOURCES_*_IC_TEXT glyphs have a background colour with the same stem among the
     * *_UNSELECTED_BGC values below. The arrow instead takes the font colour
     * BD_RESOURCES_ARROW_IC_FC.
     */
    public static final String BD_RESOURCES_ACTIVITY_IC_TEXT = "\u270d"; // ✍
    public static final String BD_RESOURCES_ARROW_IC_TEXT = "\u279c"; // ➜
    public static final String BD_RESOURCES_AUDIO_IC_TEXT = "\u266a"; // ♪
    public static final String BD_RESOURCES_FIB_DROPDOWN_IC_TEXT = "\u25be"; // ▾
    public static final String BD_RESOURCES_FIB_INPUT_IC_TEXT = "\u2710"; // ✐
    public static final String BD_RESOURCES_IMAGE_IC_TEXT = "\u25a3"; // ▣
    public static final String BD_RESOURCES_INTERACTIVE_IC_TEXT = "\u261d"; // ☝
    public static final String BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT = "\u21b7"; // ↷
    /**
     * The Kaltura, plain and YouTube video glyphs (▷, ►, ▸) are all triangles but distinct
     * characters, so each video source keeps its own icon.
     */
    public static final String BD_RESOURCES_KALTURA_VIDEO_IC_TEXT = "\u25b7"; // ▷
    public static final String BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT = "\u2611"; // ☑
    public static final String BD_RESOURCES_Standalone_Instruction_IC_TEXT = "\u2139"; // ℹ
    public static final String BD_RESOURCES_SURVEY_IC_TEXT = "\u2637"; // ☷
    public static final String BD_RESOURCES_TOC_IC_TEXT = "\u2263"; // ≣
    public static final String BD_RESOURCES_VIDEO_IC_TEXT = "\u25ba"; // ►
    public static final String BD_RESOURCES_WEBLINK_IC_TEXT = "\u260d"; // ☍
    public static final String BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT = "\u25b8"; // ▸
    /**
     * The two bookmark glyphs are the same star, filled and outlined, so swapping one for the
     * other changes only the fill.
     */
    public static final String BM_IC_ADDED_TEXT = "\u2605"; // ★
    public static final String BM_IC_TEXT = "\u2606"; // ☆
    /**
     * Three subtitle glyphs: an outlined split square, a filled square and an empty square.
     */
    public static final String CC_SUBTITLE_VIDEO_IC_TEXT = "\u25eb"; // ◫
    public static final String CC_SUBTITLE_VIDEO_IC_TEXT_FILL = "\u25fc"; // ◼
    public static final String CC_SUBTITLE__1_VIDEO_IC_TEXT = "\u25fb"; // ◻
    public static final String DOWNLOAD_PAUSE_IC_TEXT = "\u2016"; // ‖
    /**
     * Up and down arrows are mirror images; if one is changed, change the other to match.
     */
    public static final String DOWN_ARROW_IC_TEXT = "\u25bc"; // ▼
    public static final String UP_ARROW_IC_TEXT = "\u25b2"; // ▲
    public static final String HC_CLOSE_IC_TEXT = "\u2715"; // ✕
    public static final String HC_DELETE_IC_TEXT = "\u2716"; // ✖
    /**
     * The landscape expand and collapse glyphs are diagonal arrows, while the portrait pair below
     * are double vertical arrows.
     */
    public static final String LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT = "\u21f2"; // ⇲
    public static final String LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT = "\u21f1"; // ⇱
    public static final String PORTRAIT_COLLAPSE_TEXT = "\u21ca"; // ⇊
    public static final String PORTRAIT_EXPAND_TEXT = "\u21c8"; // ⇈
    public static final String LANGUAGE_IC_TEXT = "\u2641"; // ♁
    public static final String NEXT_VIDEO_PLAY_IC_TEXT = "\u21db"; // ⇛
    public static final String PREV_VIDEO_PLAY_IC_TEXT = "\u21da"; // ⇚
    public static final String ONLINE_VIDIEO_PLAY_IC_TEXT = "\u25bb"; // ▻
    public static final String OS_LINK_IC_ACTIVITY_TEXT = "\u270f"; // ✏
    public static final String OS_LINK_IC_SLIDESHOW_TEXT = "\u2750"; // ❐
    public static final String QUALITY_VIDEO_IC_TEXT = "\u2699"; // ⚙
    public static final String SEARCHVIEW_CLOSE_IC_TEXT = "\u2297"; // ⊗
    /**
     * Sound on and off are two different music notes rather than one glyph with a mark, so each
     * must be present in the font.
     */
    public static final String SOUND_ON = "\u266b"; // ♫
    public static final String SOUND_OFF = "\u2669"; // ♩
    public static final String TB_MENU_ICON = "\u2630"; // ☰
    public static final String TEXT_CLEAR_TEXT_ANNOTATION = "\u232b"; // ⌫
    public static final String TG_CLOSE_IC_TEXT = "\u2717"; // ✗
    public static final String VIDEO_PLAY_TEXT = "\u25b6"; // ▶
    /**
     * Subtitles off is an outlined bar and subtitles on is the filled bar of the same shape.
     */
    public static final String VIDEO_SUB_TITLES_OFF = "\u25ad"; // ▭
    public static final String VIDEO_SUB_TITLES_ON = "\u25ac"; // ▬

    /** Icon glyphs of the resource types in the table of resources. */
    public static final String RESOURCE_ABACUS = "\u229e"; // ⊞
    /**
     * One glyph per resource type in the table of resources; two types sharing a character could
     * not be told apart there.
     */
    public static final String RESOURCE_ADDITIONAL_RESOURCES = "\u2295"; // ⊕
    public static final String RESOURCE_ADDITIONAL_RHYMES = "\u266c"; // ♬
    public static final String RESOURCE_ANIMATION = "\u25d0"; // ◐
    public static final String RESOURCE_ANSWER_KEYS = "\u26b7"; // ⚷
    public static final String RESOURCE_APPENDICES = "\u00a7"; // §
    /**
     * The audio types use the flat, sharp and natural signs, close in shape, so they are told
     * apart mainly at larger sizes.
     */
    public static final String RESOURCE_AUDIO_OUP = "\u266d"; // ♭
    public static final String RESOURCE_COMPREHENSIVE_LESSON_PLAN = "\u274f"; // ❏
    public static final String RESOURCE_EMBEDDED_INTERACTIVITY = "\u261b"; // ☛
    public static final String RESOURCE_EXERCISE = "\u2713"; // ✓
    public static final String RESOURCE_GAME = "\u265e"; // ♞
    public static final String RESOURCE_GEOMETRY_BOX = "\u25b3"; // △
    public static final String RESOURCE_GEOME_TOOL = "\u2221"; // ∡
    public static final String RESOURCE_GLOSSARY = "\u00b6"; // ¶
    public static final String RESOURCE_INTERACTIVITY = "\u261e"; // ☞
    public static final String RESOURCE_LEARNING_NUGGETS = "\u25c6"; // ◆
    public static final String RESOURCE_LESSON_PLAN = "\u2610"; // ☐
    public static final String RESOURCE_PDF = "\u2751"; // ❑
    public static final String RESOURCE_POEM_AUDIO = "\u266f"; // ♯
    public static final String RESOURCE_PRONUNCIATION = "\u260a"; // ☊
    public static final String RESOURCE_PROSE_AUDIO = "\u266e"; // ♮
    public static final String RESOURCE_SLIDE_SHOW = "\u2752"; // ❒
    public static final String RESOURCE_STUDENT_ANSWER_KEYS = "\u26b6"; // ⚶
    /**
     * Worksheet, summary plan, test paper and worksheet types use four different trigram signs,
     * and the survey glyph above is a fifth.
     */
    public static final String RESOURCE_STUDENT_WORK_SHEET = "\u2635"; // ☵
    public static final String RESOURCE_SUMMARY_LESSON_PLAN = "\u2632"; // ☲
    public static final String RESOURCE_TEST_GENERATOR = "\u2697"; // ⚗
    public static final String RESOURCE_TEST_PAPER = "\u2633"; // ☳
    public static final String RESOURCE_TOOL = "\u2692"; // ⚒
    public static final String RESOURCE_VIDEO = "\u25c9"; // ◉
    public static final String RESOURCE_WEB_LINK = "\u26af"; // ⚯
    public static final String RESOURCE_WORKSHEET = "\u2634"; // ☴

    /** Background colours of the resource icons and of the bookmark icon. */
    public static final int BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC = 0xFF7E57C2;
    /**
     * The top byte 0xFF makes each colour fully opaque, and the low three bytes are red, green and
     * blue: 0xFF7E57C2 is red 0x7E, green 0x57, blue 0xC2.
     */
    public static final int BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC = 0xFFE53935;
    public static final int BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC = 0xFF43A047;
    public static final int BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC = 0xFFFB8C00;
    public static final int BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC = 0xFF1E88E5;
    public static final int BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC = 0xFF00897B;
    public static final int BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC = 0xFF5E35B1;
    public static final int BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC = 0xFF3949AB;
    public static final int BD_RESOURCES_TOC_IC_UNSELECTED_BGC = 0xFF6D4C41;
    public static final int BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC = 0xFF546E7A;
    public static final int BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC = 0xFF8E24AA;
    public static final int BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC = 0xFFD81B60;
    public static final int OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC = 0xFFF4511E;
    public static final int BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC = 0xFFC62828;
    public static final int BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC = 0xFF0277BD;
    public static final int BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_BGC = 0xFF00838F;
    /**
     * All-zero ARGB has alpha 0, so the bookmark icon gets a fully transparent background.
     */
    public static final int BM_IC_UNSELECTED_BGC = 0x00000000;

    /** Colour of the resource list arrow. */
    public static final int BD_RESOURCES_ARROW_IC_FC = 0xFF757575;
}
