package com.rentalio.reader.kitaboosdkrenderer.customviews

/**
 * A POJO class for book result strip in the table of contents (toc) activity.
 */
data class BookResultColorName(val colorCode: String, var isSelected: Boolean)
