/*
 * Animation action that always reports the ANIMATE kind and carries its own animation style plus a
 * frame sequence. The style comes from the nested Type, parsed from text keys, and Sequence holds
 * a frame range and template with a mutable current position.
 */
package com.dorvania.model.assets;

public class ActionAnimate extends Action {

    private Type animationType;
    private Sequence sequence;

    public ActionAnimate(Type animationType, Sequence sequence) {
        super(Action.Type.ANIMATE);
        this.animationType = animationType;
        this.sequence = sequence;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public Type getAnimationType() {
        return animationType;
    }

    public static enum Type {
        SEQUENCE, WIGGLE, SPIN;

        /**
         * Maps sequence, spin and wiggle; any other text gives null, and null input throws
         * NullPointerException.
         */
        public static Type from(String type) {
            Type result = null;

            switch (type) {
                case "sequence":
                    result = SEQUENCE;
                    break;
                case "spin":
                    result = SPIN;
                    break;
                case "wiggle":
                    result = WIGGLE;
                    break;
            }

            return result;
        }
    }

    public static class Sequence {
        /**
         * Transient, so Java serialization skips it; it defaults to 0, not to start, until
         * setCurrent is called.
         */
        private transient int current;
        private final int start;
        private final int end;
        private final String template;

        public Sequence(int start, int end, String template) {
            this.start = start;
            this.end = end;
            this.template = template;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getTemplate() {
            return template;
        }
    }
}
