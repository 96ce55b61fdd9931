package com.galsaza.view.dlg;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a list down to the first page of entries.
 */
public class ListPaginator {

    /**
     * A new list of the first count entries (all of them when there are fewer); null stays null.
     */
    public static <T> List<T> paginate(List<T> items, int count) {
        if (items == null) {
            return null;
        }
        return new ArrayList<T>(items.subList(0, Math.max(0, Math.min(count, items.size()))));
    }
}
