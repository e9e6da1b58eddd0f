package com.TelraLin.home.section;

import com.TelraLin.home.model.io.BaseResponse;

/**
 * Told when a section fetch starts and what it brought: type 1 is a section's items
 * (SectionItemsResponse); the exception is set when the fetch failed.
 */
public interface SectionCallback {

    void onSectionStarted(String sectionId);

    void onSectionLoaded(String sectionId, int type, String heading, BaseResponse response, Exception exception);
}
