package app.browser;

public abstract class LabelSource {

    /**
     * Subclasses provide the text; this class adds no other behaviour.
     */
    public abstract String getLabel();
}
