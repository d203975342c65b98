package com.selvevo.mobile.model;

/**
 * One discount message of the promotions lists: the same message as an award (see Award), under
 * the name the discount lists use.
 */
public class Discount extends Award {
}
