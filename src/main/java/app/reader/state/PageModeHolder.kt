/*
 * Keeps a page mode string in a private field set at construction.
 */
package app.reader.state

class PageModeHolder(private var pageMode: String)
