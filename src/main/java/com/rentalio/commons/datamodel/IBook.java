/*
 * A read-only view of a book made only of getters, so each implementation decides where the values
 * come from and how fresh they are. Limits such as maximum highlights and words, the page count
 * and the collection id come back as plain ints, while the type and state are enums.
 */
package com.rentalio.commons.datamodel;

import com.rentalio.customui.interfaces.IClass;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;

import java.util.ArrayList;

/**
 * A book of the user's shelf as the reader and the book tables see it: its catalogue data, its
 * package (type, asset type, source, mode, path, pages), its collection, its limits, its download
 * state and the classes it is used in.
 */
public interface IBook {

    long getBookID();

    String getBookISBN();

    String getBookTitle();

    String getDescription();

    String getAuthorName();

    String getPreviewUri();

    String getThumbURI();

    String getUpdatedBookVersion();

    BOOK_TYPE getBookType();

    String getDictionaryId();

    String getReadItemId();

    String getBookAssetType();

    String getBookSource();

    String getBookMode();

    String getBookFilePath();

    int getBookPages();

    String getBookCollectionType();

    int getBookCollectionID();

    String getBookCollectionTitle();

    String getBookCollectionThumbnail();

    int getMaxHighlight();

    int getMaxWords();

    String getCopyRightYear();

    String getSeriesTitle();

    String getDirection();

    String getLanguage();

    String getARLevel();

    String getLexileMeasure();

    boolean isShowFolio();

    String getInterestLevel();

    String getPublisherName();

    String getMetaDataPages();

    boolean IsPrepackedBook();

    boolean IsClassAssociated();

    boolean isBookDownloaded();

    /**
     * The classes come both as JSON text here and as a typed list from getClassList. Nothing in
     * the interface ties the two together, so an implementation has to keep them in step.
     */
    String getClassJsonList();

    String getBookChapterAccess();

    ArrayList<IClass> getClassList();

    /**
     * The download state as a BookState enum, separate from the plain isBookDownloaded flag above.
     */
    BookState getCurrentState();
}
