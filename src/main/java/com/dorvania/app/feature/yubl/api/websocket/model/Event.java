/*
 * Empty abstract root type that ConversationEvent extends; it holds no state.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

public abstract class Event {
}
