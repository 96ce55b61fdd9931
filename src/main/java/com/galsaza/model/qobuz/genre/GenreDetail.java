package com.galsaza.model.qobuz.genre;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** A Qobuz genre, with the ids of the genres above it, and whether the genre filter has it checked. */
public class GenreDetail extends ListItem {
    public String id = "";
    public String name = "";
    public boolean checked;
    public List<Integer> path = new ArrayList<Integer>();
}
