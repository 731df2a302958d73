/*
 * Event of an asset, pairing one trigger kind with the actions it fires, keyed by action kind.
 * Type.from converts lowercase text keys such as down or call into trigger kinds.
 */
package com.dorvania.model.assets;

import java.util.Map;

public class Event {

    private Type type;
    /**
     * At most one action per Action.Type, so an event cannot hold two draw actions.
     */
    private Map<Action.Type, Action> actions;

    public Event(Type type, Map<Action.Type, Action> actions) {
        this.type = type;
        this.actions = actions;
    }

    public Type getType() {
        return type;
    }

    public Map<Action.Type, Action> getActions() {
        return actions;
    }

    public static enum Type {
        NONE, DEFAULT, DOWN, START, REMOTE, SELECTED, CALL, DISCONNECT, MIDDLE;
        /**
         * Returns null for text outside the nine keys, and a null argument throws
         * NullPointerException in the string switch.
         */
        public static Type from(String type) {
            Type result = null;

            switch (type) {
                case "none":
                    result = NONE;
                    break;
                case "default":
                    result = DEFAULT;
                    break;
                case "down":
                    result = DOWN;
                    break;
                case "start":
                    result = START;
                    break;
                case "remote":
                    result = REMOTE;
                    break;
                case "selected":
                    result = SELECTED;
                    break;
                case "call":
                    result = CALL;
                    break;
                case "disconnect":
                    result = DISCONNECT;
                    break;
                case "middle":
                    result = MIDDLE;
                    break;
            }

            return result;
        }
    }
}
