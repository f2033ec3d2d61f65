/*
 * Runs a command by starting sh, or su when root is requested, writing the command and then exit
 * to its stdin, reading all of stdout and finally waiting for the exit code.
 */
package com.pelviza.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令
 */
public class ShellUtils {

    public static class CommandResult {
        /**
         * Stays -1 when the shell cannot be started or any step throws; otherwise it holds the
         * shell's exit status.
         */
        public int result = -1;
        public String successMsg;
    }

    public static CommandResult execCmd(String command, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                os.write(command.getBytes());
                // The trailing exit makes the shell quit after the command, so the stdout read
                // reaches end of stream and waitFor can return.
                os.writeBytes("\nexit\n");
            }
            commandResult.successMsg = read(new BufferedReader(new InputStreamReader(process.getInputStream())));
            commandResult.result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commandResult;
    }

    private static String read(BufferedReader reader) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are joined with newlines and no trailing newline; no output gives an empty
            // string.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
