/*
 * A chapter row of the multi-level chapter list. Its level and child rows come from
 * RecyclerViewItem, and HDKitabooAudioBookController builds these rows from the book's toc
 * entries.
 */
package com.rentalio.bookreader.views.audiobook.MultiAudio;

import com.rentalio.bookreader.views.audiobook.MultiAudio.models.RecyclerViewItem;

/**
 * A chapter row of the audio book's chapter list. url names the media file and, after "#t=", the
 * second the chapter starts at, for example "audio/part1.mp3#t=95".
 */
public class Item extends RecyclerViewItem {

  public String name;
  public String url;

  public Item(int level, String name, String url) {
    super(level);
    this.name = name;
    this.url = url;
  }

  public String getName() {
    return name;
  }
}
