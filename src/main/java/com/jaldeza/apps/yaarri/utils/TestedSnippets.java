/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaldeza.apps.yaarri.utils;

public class TestedSnippets {

}
