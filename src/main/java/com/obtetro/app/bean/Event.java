package com.obtetro.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One event of EventList ("event" under "events").
 */
@XStreamAlias("event")
public class Event extends Entity {
}
