/*
 * Plain mutable holder for operator, SIM, network type and connection fields.
 */
package com.xd.sdk.utils;

public class MobileNetworkInfo {
	public String Operator;
	public String OperatorName;
	public String SIMType;
	public String NetwrokType;
	public boolean IsConnected;
}
