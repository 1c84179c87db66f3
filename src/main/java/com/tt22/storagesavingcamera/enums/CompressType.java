/*
 * Kind of media a compression record describes, photo or video.
 */
package com.tt22.storagesavingcamera.enums;

public enum CompressType {
    photo, video
}
