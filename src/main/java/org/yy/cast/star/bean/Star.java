package org.yy.cast.star.bean;

/**
 * A saved web page shown in the star list.
 */
public class Star {
    /**
     * the title of the web page
     */
    public String title;
    /**
     * the url of the web page
     */
    public String url;
}
