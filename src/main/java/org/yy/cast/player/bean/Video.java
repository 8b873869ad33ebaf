package org.yy.cast.player.bean;

import java.util.List;

/**
 * A video page as the page script reports it: its title and its sources (lines), each with its
 * episodes.
 */
public class Video {
    public String title;
    public List<Source> sources;
}
