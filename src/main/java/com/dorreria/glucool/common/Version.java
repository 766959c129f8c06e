/*
 * Reports whether this build is the lite variant, read from a boolean resource.
 */
package com.dorreria.glucool.common;

import android.content.Context;

import com.dorreria.glucool.lite.R;

public class Version
{
  public static boolean isLite(Context context)
  {
    return context.getResources().getBoolean(R.bool.lite);
  }
}
