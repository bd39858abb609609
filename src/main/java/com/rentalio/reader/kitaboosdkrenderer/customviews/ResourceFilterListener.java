/*
 * Callback that receives a list of strings through filterResources.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import java.util.ArrayList;

public interface ResourceFilterListener {
    void filterResources(ArrayList<String> resources);
}
