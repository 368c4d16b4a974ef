/*
 * Shared string keys and constants. The ID through LINK_VIDEO keys name the extras that the parser
 * broadcasts and the service reads back. PATH_VIDEO and ID carry the downloader's result. The
 * BROADCAST_ names are the actions those intents are sent and filtered on.
 */
package com.dorvanex.rapidsave.quick_common;

public class quick_Common {

    public static final String ID = "id";
    public static final String PROFILE_PIC_URL = "profile_pic_url";
    public static final String USER_NAME = "user_name";
    public static final String LINK_SHARE = "link_share";
    public static final String LINK_IMAGE = "link_image";
    public static final String LINK_VIDEO = "link_video";
    public static final String PATH_IMAGE = "path_image";
    public static final String PATH_VIDEO = "path_video";
    public static final String TIME = "time";
    public static final String DELETE_VIDEO = "delete_video";
    public static final String POSITION = "position";
    public static final String IS_FIRST_USE = "is_first_use";
    public static final String IS_SERVICE_ON = "is_service_on";
    public static final String TYPE_VIDEO = "type_video";

    public static final String DELETE_INTENT_FILTER = "delete_intent_filter";
    public static final String BROADCAST_SAVE_PATH_VIDEO = "broadcast_save_path_video";
    public static final String BROADCAST_SEND_ITEM_SAVE = "broadcast_send_item_save";

    /**
     * Clipboard text is acted on only when it contains this post-link prefix, and the parser takes
     * the post id from just after its "/p/" segment.
     */
    public static final String COPY_FROM_INSTAGRAM = "https://www.instagram.com/p/";
    public static final int TYPE_URL = 1;
    public static final int TYPE_PATH = 2;
}
