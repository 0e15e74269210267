package org.raldadex.clx.exec;

/**
 * A frame of deep execution. Each formula keeps its state in its frame between passes and runs
 * its operands on the child points; a frame is finished when its formula has nothing left to try.
 */
public class ClxExecutionPoint {

	private ClxExecutionPoint next1 = null;
	private ClxExecutionPoint next2 = null;
	private Object data = null;
	private boolean finished = false;

	public ClxExecutionPoint() {
	}

	/**
	 * The first child point, made on the first call.
	 */
	public ClxExecutionPoint getNext1() {
		if (next1 == null) {
			next1 = new ClxExecutionPoint();
		}
		return next1;
	}

	/**
	 * The second child point, made on the first call.
	 */
	public ClxExecutionPoint getNext2() {
		if (next2 == null) {
			next2 = new ClxExecutionPoint();
		}
		return next2;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finish() {
		finished = true;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Finished when every child point made so far is finished.
	 */
	public void setFinished() {
		finished = (next1 == null || next1.isFinished()) && (next2 == null || next2.isFinished());
	}

	/**
	 * Drops the data, the flag and the children, so the formula starts afresh.
	 */
	public void reset() {
		next1 = null;
		next2 = null;
		data = null;
		finished = false;
	}
}
