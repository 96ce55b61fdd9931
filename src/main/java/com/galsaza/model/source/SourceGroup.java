package com.galsaza.model.source;

import java.util.List;

/** A titled group of music sources in the source list. */
public class SourceGroup {
    public int id;
    public boolean expanded;
    public boolean pinned;
    public String title;
    public List<SourceInfo> sources;
}
