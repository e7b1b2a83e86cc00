/* Stand-in for the photo editor library's kinds of added views; the stand-in adds none. */
package ja.burhanrashid52.photoeditor;

public enum ViewType {
    TEXT
}
