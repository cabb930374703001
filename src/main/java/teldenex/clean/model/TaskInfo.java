/*
 * Describes one running process. Only the package name has a getter, which CleanHandler uses to
 * choose which processes to kill; the other fields appear only in toString.
 */
package teldenex.clean.model;

import android.graphics.drawable.Drawable;

public final class TaskInfo {
	private Drawable icon;
	private String name;
	private String packageName;
	private int pid;
	private long memory;
	/**
	 * checked has no setter, so it always reads false in the text from toString.
	 */
	private boolean checked;
	private boolean userTask;

	public final String getPackageName() {
		return packageName;
	}

	public final void setPid(int pid) {
		this.pid = pid;
	}

	public final void setMemory(long memory) {
		this.memory = memory;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public final void setName(String name) {
		this.name = name;
	}

	public final void setUserTask(boolean userTask) {
		this.userTask = userTask;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public final String toString() {
		return "TaskInfo [task_icon=" + icon + ", task_name=" + name + ", packageName=" + packageName + ", pid=" + pid
				+ ", task_memory=" + memory + ", isChecked=" + checked
				+ ", isUserTask=" + userTask + "]";
	}
}
