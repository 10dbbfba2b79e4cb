/*
 * Declares an empty interface that carries no methods or constants.
 */
package com.velneza.common.feedback;

public interface MVDialog {	
}
