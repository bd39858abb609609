/*
 * Callback contract signalling a page's start, end or error.
 */
package app.callbacks;

public interface PageEventListener {

    public void onPageStart();
    public void onPageEnd();
    public void onPageError();

}
