// Stand-in for the IM UI kit (com.tencent.qcloud.tim.uikit, not served), built on the IM stand-in.
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
