package com.tencent.ysdk.module.launchgift;

/**
 * Launch-gift API handed to the game.
 */
public interface ILaunchGiftApi {
}
