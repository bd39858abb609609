/*
 * Integer error codes: NONE (1000) means success, and failures use 8001 through 8003.
 */
package com.rentalio.reader.kitaboosdkrenderer;

/*
* <p>
* List of error codes
* </P>
* */
public class Error {

    public static final int NONE = 1000;  // No Error
    public static final int INVALID_ACCESS_TOKEN = 8001;
    public static final int INVALID_STATE = 8002;
    public static final int INVALID_CONTENT = 8003;

}
