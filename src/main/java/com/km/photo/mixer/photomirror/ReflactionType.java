package com.km.photo.mixer.photomirror;

/**
 * NORMAL is the only value; callers pass null to skip the overlay step in MirrorEffects.
 */
public enum ReflactionType {
    NORMAL
}
