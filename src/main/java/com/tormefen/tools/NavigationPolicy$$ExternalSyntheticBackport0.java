/*
 * Declares an empty final class with no fields or methods.
 */
package com.tormefen.tools;

public final class NavigationPolicy$$ExternalSyntheticBackport0 {
}
