package com.galsaza.model.radio;

/**
 * A row of the grouped category list: a group header (isHeader) or a category under it.
 */
public class QingtingGroup extends QingtingCategory {
    public boolean isHeader;
}
