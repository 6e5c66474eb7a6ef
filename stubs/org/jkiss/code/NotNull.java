// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package org.jkiss.code;

import java.lang.annotation.Documented;

/**
 * Marks a value, parameter or result that is never null.
 */
@Documented
public @interface NotNull {
}
