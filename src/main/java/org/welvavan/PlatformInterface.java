/*
 * Calls the game makes into the platform: SDK setup at launch, function requests named in JSON,
 * and teardown.
 */
package org.welvavan;

/**
 * 游戏调用平台的接口，由PlatformFactory创建
 */
public interface PlatformInterface {

	/**
	 * 执行lua传来的请求
	 * 
	 * @param jsonMessage
	 *            json格式，func_name为功能名
	 */
	public void doFunction(String jsonMessage);

	/**
	 * 游戏启动时初始化SDK
	 */
	public void initSDK();

	public void destroy();
}
