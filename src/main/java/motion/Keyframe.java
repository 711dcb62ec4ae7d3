package motion;

import java.util.ArrayList;

/**
 * One frame of a motion potion. MotionPotion's text and binary readers fill the series lists and
 * the two timing lines, compile() turns the lists into op rows, and StarActor plays them.
 */
public final class Keyframe
{
	public ArrayList<float[]> paramSeries = new ArrayList<float[]>();
	public ArrayList<float[]> transSeries = new ArrayList<float[]>();
	public ArrayList<float[]> rotateSeries = new ArrayList<float[]>();
	public ArrayList<float[]> alphaSeries = new ArrayList<float[]>();
	public boolean paramDirty, transDirty, rotateDirty, paramDone, transDone, rotateDone;

	/** The compiled param, trans and rotate rows. */
	public float[][] indexOps, valueOps, vectorOps;

	public int paramIndex, transIndex, rotateIndex;
	public int recordIndex, recordType, seriesCount, seriesIndex, dataIndex;
	public float[] dataRow;

	/** nxut: 'F' waits duration, 'R' timeBase plus a random amount below randomRange. */
	public char timeMode;
	public int timeBase, randomRange, duration;

	/**
	 * nxf: 'R' goes to nextBase plus a random amount below nextIndex, 'F' to nextIndex. The text
	 * format has no word for 'N', so a frame without an nxf line steps on to the next frame.
	 */
	public char frameMode = 'N';
	public int nextIndex, nextBase;
}
