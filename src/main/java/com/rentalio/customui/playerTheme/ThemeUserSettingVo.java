/*
 * Holds two colour strings behind plain getter and setter pairs with no checks, so any value, null
 * included, is kept as given.
 */
package com.rentalio.customui.playerTheme;

/**
 * The colours of the user's reader theme that the panels use: the font colour and the icon
 * colour, as "#RRGGBB" strings.
 */
public class ThemeUserSettingVo {
	private String readerFont;
	private String readerIconColor;

	public String getReaderFont() {
		return readerFont;
	}

	public void setReaderFont(String readerFont) {
		this.readerFont = readerFont;
	}

	/**
	 * The underscore naming matches the icon colour accessors of UserSettingVO.
	 */
	public String get_reader_icon_color() {
		return readerIconColor;
	}

	public void set_reader_icon_color(String readerIconColor) {
		this.readerIconColor = readerIconColor;
	}
}
