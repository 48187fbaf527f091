/*
 * Demo client that logs connection open, close and failure with its channel id, and prints each
 * received message to standard output.
 */
package cn.selronia.airserver.demo;

import cn.selronia.getty.client.AbstractClient;

public class AirClient extends AbstractClient {

	public AirClient(String uri) {
		super(uri);
	}

	@Override
	public void onOpen() {
		log.info("连接成功 {}", getChannelId());
	}

	@Override
	public void onClose() {
		log.info("连接断开 {}", getChannelId());
	}

	@Override
	public void onError(Throwable throwable) {
		// The throwable goes as the separate last argument, so its stack trace is logged.
		log.error("连接异常 " + getChannelId(), throwable);
	}

	@Override
	public void onMessage(Object message) {
		System.out.println(message);
	}
}
