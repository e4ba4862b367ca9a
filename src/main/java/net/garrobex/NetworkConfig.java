/*
 * Holds connection settings with fixed defaults; only host and port can be changed, and only host,
 * port and the enabled flag can be read.
 */
package net.garrobex;

/**
 * 网络连接配置（IP / 端口 / 超时等）。
 */
public class NetworkConfig {

	private  String host;
	private  int port;
	private  int bufferSize = 10 * 1024;
	private  String charset = "UTF-8";
	private  boolean enabled = false;
	private  int timeoutMillis = 3000;
	
	public  String getHost() {
		return host;
	}
	
	public  int getPort() {
		return port;
	}
	
	public  boolean isEnabled() {
		return enabled;
	}

	public  void setHost(String host) {
		this.host = host;
	}
	
	public  void setPort(int port) {
		this.port = port;
	}
}
