/*
 * Input and output of one PingNet.ping call: host, packet count and deadline go in; the caller's
 * output buffer and the parsed average time come out.
 */
package com.pelviza.ping;

/**
 * 一次 ping 的参数与结果
 */
public class PingNetEntity {
    String ip;
    int pingCount;          // 发包次数
    int pingWtime;          // 超时秒数
    StringBuffer resultBuffer;  // ping 的输出
    String pingTime;        // 平均耗时(毫秒),未通时为 null

    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }
}
