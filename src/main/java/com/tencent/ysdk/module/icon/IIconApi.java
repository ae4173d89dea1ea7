package com.tencent.ysdk.module.icon;

/**
 * Floating-icon API handed to the game.
 */
public interface IIconApi {
}
