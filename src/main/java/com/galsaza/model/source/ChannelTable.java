/*
 * Keeps one process-wide list of SourceInfo entries and an int matrix holding one row {id,
 * enabled, pinned, visible} per source, with flags stored as 1 or 0. buildMatrix snapshots a list
 * into the matrix and updateRow edits it in place; entriesForCountry rebuilds the entries from the
 * matrix and overlays fixed per-country rows, while applyMatrix copies the matrix back onto the
 * current entries. buildMatrix has to run first, because entries are only ever created from matrix
 * rows.
 */
package com.galsaza.model.source;

import java.util.ArrayList;
import java.util.List;

public class ChannelTable {

    private static ChannelTable instance;
    private List<SourceInfo> entries;
    /**
     * Stays null until buildMatrix receives a non-empty list.
     */
    private int[][] matrix = null;

    private ChannelTable() {
        entries = new ArrayList<SourceInfo>();
    }

    public static ChannelTable getInstance() {
        if (instance == null) {
            instance = new ChannelTable();
        }
        return instance;
    }

    /**
     * Returns the live list, which reloadEntries clears and refills, so holders see later
     * rebuilds.
     */
    public List<SourceInfo> getEntries() {
        return entries;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public void buildMatrix(List<SourceInfo> events) {
        // A null or empty list returns early and keeps the previous matrix.
        if (events == null || events.size() <= 0)
            return;
        int rowCount = events.size();
        matrix = new int[rowCount][4];

        for (int i = 0; i < rowCount; i++) {
            SourceInfo entry = events.get(i);
            // Example: a source with id 10, open true, pinned false, visible true becomes row {10,
            // 1, 0, 1}.
            matrix[i][0] = entry.id;
            matrix[i][1] = entry.open ? 1 : 0;
            matrix[i][2] = entry.pinned ? 1 : 0;
            matrix[i][3] = entry.visible ? 1 : 0;
        }
    }

    /**
     * 更新某一行
     */
    public void updateRow(int[] entry) {
        // Only the matrix changes; entries pick up the row on the next entriesForCountry or
        // applyMatrix call. The array needs at least four elements, and an id with no matching row
        // is ignored.
        if (matrix == null || matrix.length == 0)
            return;
        int rowCount = matrix.length;
        for (int i = 0; i < rowCount; i++) {
            if (matrix[i][0] == entry[0]) {
                matrix[i][1] = entry[1];
                matrix[i][2] = entry[2];
                matrix[i][3] = entry[3];
                // Stops at the first row with that id, so for a duplicated id only the first row
                // is updated.
                break;
            }
        }
    }

    /**
     * 将国家区域与source状态联立
     * Each row is {sourceId, enabled, pinned, visible}.
     */
    public List<SourceInfo> entriesForCountry(CountryConfig.CountryCode country) {
        // Rebuilding from the matrix discards any earlier country overlay; with no matrix the list
        // is empty and every applyRow below returns at once.
        reloadEntries();

        // Checked before the switch, so this case returns directly; its rows equal those of the
        // us, europe and default cases.
        if (country == CountryConfig.CountryCode.Country_error) {
            this.applyRow(new int[]{10, 1, 0, 1});
            this.applyRow(new int[]{21, 1, 0, 1});
            this.applyRow(new int[]{16, 1, 1, 1});
            this.applyRow(new int[]{11, 1, 0, 1});
            this.applyRow(new int[]{17, 1, 1, 1});
            this.applyRow(new int[]{15, 1, 0, 1});
            this.applyRow(new int[]{22, 1, 1, 1});
            this.applyRow(new int[]{14, 1, 0, 1});
            this.applyRow(new int[]{3, 1, 0, 1});
            this.applyRow(new int[]{18, 1, 1, 1});
            this.applyRow(new int[]{23, 1, 1, 1});
            this.applyRow(new int[]{27, 1, 1, 1});
            return entries;
        }

        // Rows only update entries whose id is already present, never adding one, and every row
        // sets enabled and visible to 1, so the cases differ only in the pinned column.
        switch (country) {

            case Country_cn:
                // Example: a matrix row {10, 1, 0, 1} rebuilds entry 10 unpinned, and this row
                // then pins it, unlike every other case.
                this.applyRow(new int[]{10, 1, 1, 1});
                this.applyRow(new int[]{21, 1, 0, 1});
                this.applyRow(new int[]{16, 1, 1, 1});
                this.applyRow(new int[]{11, 1, 1, 1});
                this.applyRow(new int[]{17, 1, 1, 1});
                this.applyRow(new int[]{15, 1, 1, 1});
                this.applyRow(new int[]{22, 1, 1, 1});
                this.applyRow(new int[]{14, 1, 1, 1});
                this.applyRow(new int[]{3, 1, 1, 1});
                this.applyRow(new int[]{18, 1, 0, 1});
                this.applyRow(new int[]{23, 1, 1, 1});
                this.applyRow(new int[]{27, 1, 1, 1});

                break;
            case Country_us:
                this.applyRow(new int[]{10, 1, 0, 1});
                this.applyRow(new int[]{21, 1, 0, 1});
                this.applyRow(new int[]{16, 1, 1, 1});
                this.applyRow(new int[]{11, 1, 0, 1});
                this.applyRow(new int[]{17, 1, 1, 1});
                this.applyRow(new int[]{15, 1, 0, 1});
                this.applyRow(new int[]{22, 1, 1, 1});
                this.applyRow(new int[]{14, 1, 0, 1});
                this.applyRow(new int[]{3, 1, 0, 1});
                this.applyRow(new int[]{18, 1, 1, 1});
                this.applyRow(new int[]{23, 1, 1, 1});
                this.applyRow(new int[]{27, 1, 1, 1});

                break;
            case Country_europe:
                this.applyRow(new int[]{10, 1, 0, 1});
                this.applyRow(new int[]{21, 1, 0, 1});
                this.applyRow(new int[]{16, 1, 1, 1});
                this.applyRow(new int[]{11, 1, 0, 1});
                this.applyRow(new int[]{17, 1, 1, 1});
                this.applyRow(new int[]{15, 1, 0, 1});
                this.applyRow(new int[]{22, 1, 1, 1});
                this.applyRow(new int[]{14, 1, 0, 1});
                this.applyRow(new int[]{3, 1, 0, 1});
                this.applyRow(new int[]{18, 1, 1, 1});
                this.applyRow(new int[]{23, 1, 1, 1});
                this.applyRow(new int[]{27, 1, 1, 1});

                break;
            case Country_other:
                // Differs from the us and europe tables only for id 21, pinned here, and id 16,
                // unpinned here.
                this.applyRow(new int[]{10, 1, 0, 1});
                this.applyRow(new int[]{21, 1, 1, 1});
                this.applyRow(new int[]{16, 1, 0, 1});
                this.applyRow(new int[]{11, 1, 0, 1});
                this.applyRow(new int[]{17, 1, 1, 1});
                this.applyRow(new int[]{15, 1, 0, 1});
                this.applyRow(new int[]{22, 1, 1, 1});
                this.applyRow(new int[]{14, 1, 0, 1});
                this.applyRow(new int[]{3, 1, 0, 1});
                this.applyRow(new int[]{18, 1, 1, 1});
                this.applyRow(new int[]{23, 1, 1, 1});
                this.applyRow(new int[]{27, 1, 1, 1});

                break;
            default:
                // Any other country value gets the same rows as us and europe.
                this.applyRow(new int[]{10, 1, 0, 1});
                this.applyRow(new int[]{21, 1, 0, 1});
                this.applyRow(new int[]{16, 1, 1, 1});
                this.applyRow(new int[]{11, 1, 0, 1});
                this.applyRow(new int[]{17, 1, 1, 1});
                this.applyRow(new int[]{15, 1, 0, 1});
                this.applyRow(new int[]{22, 1, 1, 1});
                this.applyRow(new int[]{14, 1, 0, 1});
                this.applyRow(new int[]{3, 1, 0, 1});
                this.applyRow(new int[]{18, 1, 1, 1});
                this.applyRow(new int[]{23, 1, 1, 1});
                this.applyRow(new int[]{27, 1, 1, 1});

                break;
        }

        return entries;
    }

    private void reloadEntries() {
        if (entries == null)
            entries = new ArrayList<SourceInfo>();
        // Clearing before the matrix check means a missing matrix leaves an empty list rather than
        // stale entries.
        entries.clear();

        int[][] entriesArray = getMatrix();

        if (entriesArray == null)
            return;

        for (int i = 0; i < entriesArray.length; i++) {
            // A flag is true only when stored as exactly 1; any other value becomes false.
            entries.add(createEntry(entriesArray[i][0], entriesArray[i][1] == 1, entriesArray[i][2] == 1,
                    entriesArray[i][3] == 1));
        }

    }

    public List<SourceInfo> applyMatrix() {
        // Resets every entry to its matrix row, undoing a country overlay and taking in updateRow
        // edits; the matrix must already be built, and an empty entry list is returned unchanged.
        if (matrix.length == 0)
            return entries;

        if (entries == null || entries.size() <= 0)
            return entries;

        int rowCount = matrix.length;
        int row = 0;

        while (row < rowCount) {
            applyRow(matrix[row]);
            row++;
        }
        return entries;
    }

    /*
     * 应用某一行
     */
    private void applyRow(int[] row) {
        if (entries == null || entries.size() <= 0)
            return;
        if (row.length == 0)
            return;

        int count = entries.size();
        for (int i = 0; i < count; i++) {
            SourceInfo entry = entries.get(i);
            // Matches on id and stops at the first hit; a row whose id has no entry changes
            // nothing.
            if (entry.id == row[0]) {
                entry.open = row[1] == 1;
                entry.pinned = row[2] == 1;
                entry.visible = row[3] == 1;
                break;
            }
        }
    }

    private SourceInfo createEntry(int sourceId, boolean enabled, boolean pinned, boolean visible) {
        SourceInfo eNew = new SourceInfo();
        eNew.id = sourceId;
        eNew.open = enabled;
        eNew.pinned = pinned;
        eNew.visible = visible;

        return eNew;
    }

}
