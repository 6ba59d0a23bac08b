/*
 * Builds a synthetic stack frame whose class is "_COROUTINE." plus str and whose method is "_".
 */
package app.browser;

public abstract class CoroutineStackFrames {
    public static final StackTraceElement createStackFrame(String str, Exception exc) {
        // File and line come from the exception's top frame; an empty stack trace makes this index
        // lookup throw.
        StackTraceElement stackTraceElement = exc.getStackTrace()[0];
        return new StackTraceElement("_COROUTINE.".concat(str), "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }
}
