/*
 * Stand-in for the payment SDK's game-currency request: the base request's fields only.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
