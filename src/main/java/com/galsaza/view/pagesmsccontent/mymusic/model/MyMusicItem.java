package com.galsaza.view.pagesmsccontent.mymusic.model;

/**
 * Base of every item of the music lists: the song's own file details, and what the lists sort
 * and group it by (the name it is sorted by, and the initial of the side index).
 */
public class MyMusicItem {

    public String singer = "";

    public String genre = "";

    /** The name the phone's media server offers the file under. */
    public String filePath = "";

    public int bitrate = 0;

    private String sortTitle;

    private String initial;

    public void setSortTitle(String sortTitle) {
        this.sortTitle = sortTitle;
    }

    /** An upper-case letter A-Z, or "#". */
    public void setInitial(String initial) {
        this.initial = initial;
    }

    /** The side-index letter, or null before the list assigned one. */
    public String getInitial() {
        return initial;
    }
}
