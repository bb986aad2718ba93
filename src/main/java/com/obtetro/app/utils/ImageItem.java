package com.obtetro.app.utils;

/**
 * One picture of an ImageBucket.
 */
public class ImageItem {
}
