/* Stand-in for the photo editor library's save settings. */
package ja.burhanrashid52.photoeditor;

public class SaveSettings {
    final boolean transparencyEnabled;

    private SaveSettings(Builder builder) {
        transparencyEnabled = builder.transparencyEnabled;
    }

    public static class Builder {
        private boolean transparencyEnabled = true;

        /** The stand-in adds no views over the picture, so there are none to clear. */
        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
