package com.briredor.utils;

/**
 * Marks code that nothing calls any more.
 */
public @interface NotUsed {
}
