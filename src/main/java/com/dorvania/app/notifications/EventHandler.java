/*
 * Base for handlers that EventManager offers remote and local events to. Returning true claims the
 * event and stops later handlers from seeing it.
 */
package com.dorvania.app.notifications;

import com.dorvania.model.LocalEvent;
import com.dorvania.model.RemoteEvent;

public abstract class EventHandler {

    public abstract boolean handleEvent(RemoteEvent event);

    public abstract boolean handleEvent(LocalEvent event);

}
