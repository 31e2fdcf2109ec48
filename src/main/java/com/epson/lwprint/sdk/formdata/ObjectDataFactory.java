package com.epson.lwprint.sdk.formdata;

import java.util.Map;

/** Builds the form object a frame entry describes; null skips the entry. */
public interface ObjectDataFactory {
    ObjectData create(Map<String, Object> frame, Map<String, Object> parameters);
}
