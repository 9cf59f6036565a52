/*
 * An empty subclass of JCommonService that adds no behavior of its own.
 */
package com.example.lianpaienglish.service;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {
}
