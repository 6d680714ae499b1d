/*
 * Returns the textual host address of the first non-loopback IPv4 address found, walking the
 * network interfaces and their addresses in enumeration order. It returns an empty string when
 * there is no such address or when enumerating the interfaces throws a SocketException.
 */
package com.draranex.pocketoffice.tools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class LocalIpUtils {

    /**
     * 获取ip地址
     */
    public static String getLocalIp() {
        try {  
        	
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {  
                // 得到每一个网络接口绑定的所有ip  
                NetworkInterface intf = en.nextElement();  
                Enumeration<InetAddress> inetAddresses = intf.getInetAddresses();  
                // 遍历每一个接口绑定的所有ip  
                while (inetAddresses.hasMoreElements()) {  
                    InetAddress inetAddress = inetAddresses.nextElement();  
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address){  
                    	// Any '/' characters are stripped from the address text before it is
                    	// returned.
                    	return inetAddress.getHostAddress().replaceAll("/", "");  
                    }  
                }   
            }  
        }  
        catch (SocketException ex){  
            
        } 

        return "";
    }

}
