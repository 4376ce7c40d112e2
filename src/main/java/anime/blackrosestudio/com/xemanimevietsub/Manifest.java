/*
 * Exposes the app's cloud-to-device message permission name as one string constant.
 */
package anime.blackrosestudio.com.xemanimevietsub;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.japanApplicationQBM.AnimeVietsubTV.permission.C2D_MESSAGE";
    }
}
