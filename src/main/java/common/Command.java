/*
 * Work item whose Run the activity's main-thread handler executes.
 */
package common;

// 发送给GameActivity的Handler执行的命令, Run在UI线程中运行
public abstract class Command {
	public abstract void Run();
}
