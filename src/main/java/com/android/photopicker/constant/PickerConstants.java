/*
 * Request codes for launching the picker and preview screens, and the extra keys under which each
 * returns its selected list.
 */
package com.android.photopicker.constant;

public class PickerConstants {

    public static final int REQUEST_CODE_PICK = 101;
    public static final int REQUEST_CODE_SECOND = 102;
    public static final int REQUEST_CODE_PREVIEW = 103;

    public static final String RESULT_PICK_SELECTED_LIST = "photoPickSelectedList";
    public static final String RESULT_PREVIEW_SELECTED_LIST = "photoPreviewSelectedList";

}
