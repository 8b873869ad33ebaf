package org.yy.cast.star.bean;

import java.util.ArrayList;
import java.util.List;

import org.yy.cast.base.bean.Link;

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

    public Star() {
    }

    public Star(Link link) {
        this.title = link.title;
        this.url = link.url;
    }

    /**
     * Stars for the favourite links, in the same order.
     */
    public static List<Star> fromLinks(List<Link> links) {
        List<Star> stars = new ArrayList<>();
        for (Link link : links) {
            stars.add(new Star(link));
        }
        return stars;
    }
}
