// Stand-in for IRError of the immersive-reader web service's Android sample client code (not
// served as a library).
package com.rentalio.reader.kitaboosdkrenderer;

/**
 * A failed launch, handed to IRLauncher.IRLaunchListener.onFailure; the stand-in fails a launch
 * that has no access token.
 */
public class IRError {
}
