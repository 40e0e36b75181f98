/*
 * Acts on the app in the foreground of a connected Android device through adb, chosen by the first
 * argument: force-stop, clear its data, uninstall it, or only print its package name. main runs
 * `dumpsys activity activities`, and getFocusedPackageName pulls the package out of that output
 * and prints it. The matching adb command is then built with the same prefix.
 * getShellExecuteResult runs it, and main turns the result into a message.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainEntry {
    public static final String KILL = "kill";
    public static final String CLEAR = "clear";
    public static final String UNINSTALL = "uninstall";
    public static final String NAME = "name";

    public static final String KILL_THUMBNAIL = "k";
    public static final String CLEAR_THUMBNAIL = "c";
    public static final String UNINSTALL_THUMBNAIL = "u";
    public static final String NAME_THUMBNAIL = "n";

    public static void printTip() {
        System.out.println("请指定操作：1. " + KILL + "[" + KILL_THUMBNAIL + "]  2. " + CLEAR + "[" + CLEAR_THUMBNAIL + "]  3. " + UNINSTALL + "[" + UNINSTALL_THUMBNAIL + "]  4. " + NAME + "[" + NAME_THUMBNAIL + "]");
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            printTip();
            return;
        }

        // Uses the adb in the directory JarToolUtil.getJarDir returns if that file exists;
        // otherwise the prefix is empty and plain "adb" is found on the system path.
        String CMD_PREFIX = JarToolUtil.getJarDir() + "/";
        File file = new File(CMD_PREFIX + "adb");
        if (!file.exists()) {
            CMD_PREFIX = "";
        }

        String type = args[0];
        String cmd = CMD_PREFIX + "adb shell dumpsys activity activities";

        // Stays "" when the dump has neither keyword, and the later commands then run with an
        // empty package name.
        String packageName = getFocusedPackageName(getShellExecuteResult(cmd));


        //如果是name，只获取位于栈顶的包名就可以了
        if (NAME.equals(type) || NAME_THUMBNAIL.equals(type)) {
            return;
        }

        // Reset to "" so that a type matching no case is caught by the check below.
        cmd = "";
        switch (type) {
            case KILL:
            case KILL_THUMBNAIL:
                cmd = CMD_PREFIX + "adb shell am force-stop " + packageName;
                break;
            case CLEAR:
            case CLEAR_THUMBNAIL:
                cmd = CMD_PREFIX + "adb shell pm clear " + packageName;
                break;
            case UNINSTALL:
            case UNINSTALL_THUMBNAIL:
                cmd = CMD_PREFIX + "adb uninstall " + packageName;
                break;
            default:
                break;
        }

        if ("".equals(cmd)) {
            System.out.println("该操作（" + type + "）不支持！");
            printTip();
            return;
        }

        String result = getShellExecuteResult(cmd);
        // Null means the command succeeded with nothing on stdout; a failed command gives its stderr
        // and an exec failure "", and both fall to the last branch.
        if (result == null) {
            System.out.println(type + " 运行结果为 完成");
        } else if (result.toLowerCase().contains("success")) {
            System.out.println(type + " " + packageName + " 成功");
        } else {
            System.out.println(result);
        }
    }

    /**
     * Runs the command and joins each stdout line with a trailing "\n"; for example, a single
     * "Success" line from pm clear becomes "Success\n".
     */
    public static String getShellExecuteResult(String shell) {
        //创建进程对象
        Process p = null;
        try {
            //创建进程命令行并执行
            p = Runtime.getRuntime().exec(shell);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (p == null) {
            return "";
        }

        //获取shell脚本返回结果
        BufferedInputStream in = new BufferedInputStream(p.getInputStream());
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        String lineStr;
        //成功且没有输出时保持为 null
        String result = null;
        try {
            while ((lineStr = br.readLine()) != null) {
                result = (result == null ? "" : result) + lineStr + "\n";
            }
            // A failed command that printed nothing on stdout gives what it printed on stderr.
            if (result == null && p.waitFor() != 0) {
                result = new String(p.getErrorStream().readAllBytes());
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        //关闭输入流
        try {
            br.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getFocusedPackageName(String dumpInfo) {
        if (dumpInfo == null) {
            return "";
        }
        // The first occurrence wins; "ResumedActivity" also matches inside longer keys such as
        // "mResumedActivity".
        int keywordIndex = dumpInfo.indexOf("mFocusedActivity");
        if (keywordIndex < 0) {
            keywordIndex = dumpInfo.indexOf("ResumedActivity");
        }
        if (keywordIndex < 0) {
            return "";
        }

        String tmp = dumpInfo.substring(keywordIndex);
        // Given "mResumedActivity: ActivityRecord{1a2b u0 com.example.app/.MainActivity t5}",
        // cutting at the first '/' leaves text ending "u0 com.example.app", and the next line
        // keeps what follows the last space: "com.example.app".
        tmp = tmp.substring(0, tmp.indexOf('/')); //第一个 "/" 左边那个就是包名
        tmp = tmp.substring(tmp.lastIndexOf(' ') + 1);
        System.out.println("topapp包名为 " + tmp);
        return tmp;
    }
}
