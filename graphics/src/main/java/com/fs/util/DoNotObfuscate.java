package com.fs.util;

/**
 * Marks classes whose names must be kept as they are.
 */
public interface DoNotObfuscate
{
}
