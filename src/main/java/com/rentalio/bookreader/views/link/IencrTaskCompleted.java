/*
 * Receives a path, a list of files and a LinkVO when an encr task completes.
 */
package com.rentalio.bookreader.views.link;

import com.rentalio.commons.datamodel.LinkVO;

import java.io.File;
import java.util.ArrayList;

public interface IencrTaskCompleted {
	void onEncrTaskCompleted(String path,ArrayList<File> list,LinkVO linkVo);
}
