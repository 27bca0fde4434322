/*
 * The kinds of task a CleanTask is built with; CLEAN is the only one.
 */
package com.bralaro.sdks.clean.type;

public enum TaskType {
	CLEAN, /** 内存加速 */
}
