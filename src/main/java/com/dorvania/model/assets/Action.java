/*
 * Base for the actions an asset event triggers, each tagged with one of four kinds set by its
 * subclass; Type.from turns lowercase keys into kinds.
 */
package com.dorvania.model.assets;

public class Action {

    private Type type;

    protected Action(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public static enum Type {
        DRAW, ANIMATE, SOUND, VIBRATE;

        /**
         * Returns null for unmatched text; a null argument throws NullPointerException in the
         * string switch.
         */
        public static Type from(String type) {
            Type result = null;

            switch (type) {
                case "draw":
                    result = DRAW;
                    break;
                case "anim":
                    result = ANIMATE;
                    break;
                case "sound":
                    result = SOUND;
                    break;
                case "vibrate":
                    result = VIBRATE;
                    break;
            }

            return result;
        }
    }
}
