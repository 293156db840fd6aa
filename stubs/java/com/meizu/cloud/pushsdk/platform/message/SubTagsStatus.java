/*
 * Stand-in for the Meizu push SDK's tag subscription result (the receiver takes it as a parameter only).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
