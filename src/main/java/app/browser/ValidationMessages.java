/*
 * Reports why a descriptor fails a check: the check's description if it is rejected, and null if
 * it passes, so null means accepted.
 */
package app.browser;

import app.descriptors.CheckedDescriptor;
import app.rules.DescriptorCheck;

public abstract class ValidationMessages {
    public static String getDescriptionIfRejected(DescriptorCheck check, CheckedDescriptor descriptor) {
        if (!check.isSatisfiedBy(descriptor)) {
            return check.getDescription();
        }
        return null;
    }
}
