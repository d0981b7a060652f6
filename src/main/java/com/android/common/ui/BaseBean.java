package com.android.common.ui;

import java.io.Serializable;

/**
 * 实体基类,可序列化(用于Intent传递与本地缓存)
 */
public class BaseBean implements Serializable {
}
