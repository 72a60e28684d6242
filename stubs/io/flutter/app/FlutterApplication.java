// Stand-in for the Flutter embedding (the Flutter engine and the Dart side are the host, not in this repo).
package io.flutter.app;

import android.app.Application;

/** The application class Flutter apps extend. */
public class FlutterApplication extends Application {
}
