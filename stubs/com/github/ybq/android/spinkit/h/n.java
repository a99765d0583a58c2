/* Stand-in for one of SpinKit's indicator styles (see SpinKitView): each draws the plain indicator of g.f. */
package com.github.ybq.android.spinkit.h;

import com.github.ybq.android.spinkit.g.f;

public class n extends f {
}
