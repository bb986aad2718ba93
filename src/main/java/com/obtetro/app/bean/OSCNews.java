package com.obtetro.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The "news" element that OSCNewsDetail holds.
 */
@XStreamAlias("news")
public class OSCNews extends Entity {
}
