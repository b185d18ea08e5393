/*
 * Adds nothing to BaseActivity and exists only as a concrete subclass of that abstract class.
 */
package com.bradavan.jingshuiqiszs.activities;

public class BaseFragmentActivity extends BaseActivity {
}
