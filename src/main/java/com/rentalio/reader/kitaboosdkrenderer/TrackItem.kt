/*
 * Holds a track's display name and unique identifier, either of which may be null.
 */
package com.rentalio.reader.kitaboosdkrenderer

class TrackItem (val trackName: String?, val uniqueId: String?) {
}
