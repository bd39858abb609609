package com.rentalio.bookreader.views.audiobook.views

/**
 * The inline player that opened a full-screen markup player (CustomMarkupBookPlayerActivity keeps
 * a reference of this type).
 */
interface InlinePlayerClick
