/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvevo.mobile.adapter;

public final class ComposeMessageAdapter$$ExternalSyntheticBackport0 {}
