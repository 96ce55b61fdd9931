package com.galsaza.view.pagesmsccontent;

/**
 * Base of the content pages (music lists, search, detail pages): the plain page of BaseFragment
 * with the song options popup of SongOptionsFragment. The popup and its options are built, and
 * used, only while the page is attached to an activity, whose resources and window they need.
 */
public class BaseContentFragment extends SongOptionsFragment {

    @Override
    public boolean isFragmentReady() {
        return getActivity() != null;
    }

    /** Whether the page's list can be edited; a page that can says so. */
    public boolean isEditable() {
        return false;
    }
}
