/*
 * Looks up this machine's IPv4 address and host name once, during class initialisation, and
 * returns the cached strings afterwards. Changes to the interfaces later in the run are therefore
 * never seen.
 */
package com.dangdang.modules.hestia.helper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local host name and IP, read once from this machine's network interfaces.
 */
public class NetUtils {
	private static final Logger log = LoggerFactory.getLogger(NetUtils.class);

	/**
	 * Declared after log and before LOCAL_HOSTNAME because static initialisers run in textual
	 * order: readLocalIp may log, and readLocalHostname's fallback reads LOCAL_IP, which would
	 * still be null if the two were swapped.
	 */
	private static final String LOCAL_IP = readLocalIp();
	private static final String LOCAL_HOSTNAME = readLocalHostname();

	/**
	 * The first non-loopback IPv4 address of an interface that is up; 127.0.0.1 when there is none.
	 */
	public static String getLocalIp(){
		return LOCAL_IP;
	}

	/**
	 * Falls back to the local IP when the name cannot be resolved.
	 */
	public static String getLocalHostname(){
		return LOCAL_HOSTNAME;
	}

	private static String readLocalIp(){
		try {
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())){
				if(!ni.isUp() || ni.isLoopback()){
					continue;
				}
				for(InetAddress address : Collections.list(ni.getInetAddresses())){
					// IPv6 addresses are skipped, so an interface with only IPv6 yields nothing
					// and the search moves on to the next interface.
					if(address instanceof Inet4Address && !address.isLoopbackAddress()){
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e){
			log.warn("readLocalIp error", e);
		}
		return "127.0.0.1";
	}

	private static String readLocalHostname(){
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e){
			log.warn("readLocalHostname error", e);
			return LOCAL_IP;
		}
	}
}
