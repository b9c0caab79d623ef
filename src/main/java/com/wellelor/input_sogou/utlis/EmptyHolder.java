/*
 * Declares a final class with no members or behaviour.
 */
package com.wellelor.input_sogou.utlis;

public final class EmptyHolder {
}
