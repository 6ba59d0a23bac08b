/*
 * Abstract base whose subclasses supply a title string through getTitle.
 */
package app.browser;

public abstract class TitleSource {

    public abstract String getTitle();
}
