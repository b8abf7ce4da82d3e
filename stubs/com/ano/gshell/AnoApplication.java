/* Stand-in for the app shell's Application base class (an outside shell, not in the tree). */
package com.ano.gshell;

import android.app.Application;

public class AnoApplication extends Application {
}
