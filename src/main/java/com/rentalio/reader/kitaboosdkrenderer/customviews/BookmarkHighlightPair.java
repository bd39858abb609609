/*
 * Pairs one bookmark with a list of highlights; the constructor and setters store the given
 * references as they are.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;

import java.util.List;

public class BookmarkHighlightPair {
	
	private BookMarkVO bookmark;
	private List<HighlightVO> highlights;


	public BookmarkHighlightPair(BookMarkVO bookmark, List<HighlightVO> highlights) {
		super();
		this.bookmark = bookmark;
		this.highlights = highlights;
	}


	public BookMarkVO getBookmark() {
		return bookmark;
	}


	public void setBookmark(BookMarkVO bookmark) {
		this.bookmark = bookmark;
	}


	public List<HighlightVO> getHighlights() {
		return highlights;
	}


	public void setHighlights(List<HighlightVO> highlights) {
		this.highlights = highlights;
	}
	
}
