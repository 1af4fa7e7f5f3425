/*
 * Constants for an image disk cache: its size limit in bytes and its folder name.
 */
package com.pellevia.android.glid.config;

public class GlideCatchConfig {

    public static final int GLIDE_CATCH_SIZE = 150000000;  // 150MB
    public static final String GLIDE_CARCH_DIR = "image_catch";

}
