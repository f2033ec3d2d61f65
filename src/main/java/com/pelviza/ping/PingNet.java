/*
 * Runs the system ping command with the entity's packet count, deadline and host, appends every
 * output line to the entity's buffer and keeps the average round-trip time parsed from the summary
 * line. The same entity comes back filled in; the call blocks until ping exits, and any failure is
 * only logged.
 */
package com.pelviza.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用系统 ping 命令测往返时间
 */
public class PingNet {

    // "rtt min/avg/max/mdev = 1.0/2.0/3.0/0.5 ms" 中的 avg
    private static final Pattern AVG = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    public static PingNetEntity ping(PingNetEntity entity) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(entity.pingCount),
                    "-w", String.valueOf(entity.pingWtime), entity.ip});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.resultBuffer.append(line).append("\n");
                Matcher m = AVG.matcher(line);
                // When no summary line matches, for instance because every packet was lost,
                // pingTime keeps its previous value, which is null for a new entity.
                if (m.find()) {
                    entity.pingTime = m.group(1);
                }
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
}
