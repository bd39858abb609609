/*
 * Holds an exit callback, a UI language code and a timeout in public mutable fields, filled by the
 * constructor.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import java.util.concurrent.Callable;

public class Options {
    public Options(Callable<Void> onExit, String uiLang, Integer timeout)
    {
        this.onExit = onExit;
        this.uiLang = uiLang;
        this.timeout = timeout;
    }

    public Callable<Void> onExit;
    public String uiLang;
    public Integer timeout;
}
