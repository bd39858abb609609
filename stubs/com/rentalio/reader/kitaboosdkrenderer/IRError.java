// Stand-in for IRError of the immersive-reader web service's Android sample client code (not
// served as a library).
package com.rentalio.reader.kitaboosdkrenderer;

/**
 * A failed launch, handed to IRLauncher.IRLaunchListener.onFailure. The stand-in's local page
 * never fails, so none is made.
 */
public class IRError {
}
