/*
 * Chooses a random source by Android SDK level: createRandom returns a SecureRandomProvider when
 * the level is at least 34 or cannot be read, and otherwise the base class's Random. The nested
 * holder reads Build.VERSION.SDK_INT once, by reflection, in its static initializer.
 */
package app.random;

import app.platform.BaseRandomProvider;
import app.randomsource.SecureRandomProvider;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;

public class SdkRandomProvider extends BaseRandomProvider {

    // True when the SDK level is unknown or at least the given version.
    private final boolean isSdkAtLeast(int version) {
        Integer num = SdkInfo.SDK_INT;
        return num == null || num.intValue() >= version;
    }

    @Override // app.platform.BaseRandomProvider
    public Random createRandom() {
        return isSdkAtLeast(34) ? new SecureRandomProvider() : super.createRandom();
    }

    private static final class SdkInfo {

        @NotNull
        public static final SdkInfo INSTANCE = new SdkInfo();
        public static final Integer SDK_INT;

        static {
            Integer num = null;
            Integer num2 = null;
            try {
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (obj instanceof Integer) {
                    num2 = (Integer) obj;
                }
            } catch (Throwable th) {
                num2 = null;
            }
            // A zero, negative or unreadable level is stored as null, which isSdkAtLeast treats as
            // new enough.
            if (num2 != null && num2.intValue() > 0) {
                num = num2;
            }
            SDK_INT = num;
        }
    }
}
