/*
 * Builds server URLs: setUrl stores a scheme, host and port base in the shared static domain, and
 * getUrl appends one of the endpoint path constants to it. setUrl must run first, or getUrl
 * returns only the bare path.
 */
package com.pelviza.http;

public class HttpApi {
    public static String domain = "";
    public static String Heatbeat = "/Heatbeat.do?";
    public static String Machines = "/RefreshUserVirtualMachines.do?";
    public static String Machines_Open = "/StartVirtualMachines.do";
    public static String Machines_Connect = "/RebootVirtualMachines.do";
    public static String Machines_Restart = "/RebootVirtualMachines.do";
    public static String Machines_Close = "/StopVirtualMachines.do";

    public static String VM_Connect = "/ConnectVM.do?";
    public static String VM_DisConnect = "/DisconnectVM.do?";

    public static void setUrl(String ip, String port) {
        domain = "http://" + ip + ":" + port;
    }

    public static String getUrl(String city) {
        return domain + city;
    }

    public static String getServerApkUrl(String ip, String port) {
        // A null or empty port leaves the ":port" part out of the update URL.
        if (port == null || port.length() <= 0) {
            return "http://" + ip + "/upgrade/client/vernier_update.xml";
        } else {
            return "http://" + ip + ":" + port + "/upgrade/client/vernier_update.xml";
        }
    }
}
