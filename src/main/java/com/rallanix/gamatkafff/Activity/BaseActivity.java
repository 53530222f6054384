package com.rallanix.gamatkafff.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the game screens. ChickenRoadActivity sets its own Toolbar as the action bar, so the
 * app's theme has none.
 */
public class BaseActivity extends AppCompatActivity {
}
