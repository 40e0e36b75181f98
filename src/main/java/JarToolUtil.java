import java.io.File;
import java.net.URISyntaxException;

public class JarToolUtil {
    // The folder holding the jar the program was started from (or its classes folder), without a
    // trailing "/".
    public static String getJarDir() {
        try {
            File file = new File(JarToolUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return (file.isFile() ? file.getParentFile() : file).getAbsolutePath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return "";
        }
    }
}
