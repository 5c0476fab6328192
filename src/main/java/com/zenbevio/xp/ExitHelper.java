/*
 * Provides a static initializer taking an Android Context; its body is empty, so calling it has no
 * effect.
 */
package com.zenbevio.xp;

import android.content.Context;

public class ExitHelper
{
	public static void initialize( Context context ) {}
}
