/*
 * Two constants naming the layout modes the reader tells apart.
 */
package types;

/**
 * Layout of an EPUB book, as its package document declares it.
 */
public enum EpubType {
    FIXEDLAYOUT, REFLOWABLE
}
