/*
 * Declares an empty class with no fields or methods.
 */
package com.rallanix.gamatkafff.Activity;

public class DashbordFragment {
}
