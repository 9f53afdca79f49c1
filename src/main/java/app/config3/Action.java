/*
 * Holds one text label, empty by default, which the nested builder fills through the static setter
 * and then returns as the same mutable instance.
 */
package app.config3;

public class Action {
    public String label = "";

    public Action() {
    }

    public static class ActionBuilder {
        public final Action action;

        public ActionBuilder() {
            this.action = new Action();
        }

        public ActionBuilder withLabel(String label) {
            setLabel(this.action, label);
            return this;
        }

        /**
         * Returns the builder's single instance, so calling build twice hands back the same
         * object.
         */
        public Action build() {
            return action;
        }
    }

    public String getLabel() {
        return label;
    }

    public static void setLabel(Action instance, String label) {
        instance.label = label;
    }
}
