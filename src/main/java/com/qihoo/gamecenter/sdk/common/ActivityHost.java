package com.qihoo.gamecenter.sdk.common;

/**
 * The SDK's activity, or a control that runs inside it.
 */
public interface ActivityHost {
}
