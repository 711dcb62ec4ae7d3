/*
 * Reads a keyframe animation from either a line-based text format or a tagged binary stream into
 * Keyframe objects collected in frameList. Each keyframe gathers parameter, alpha, translate and
 * rotate rows as float arrays, plus its timing and next-frame settings. Both readers finish by
 * calling compile, which copies the frames into the frames array and turns their rotate, translate
 * and parameter lists into arrays. Once compiled is true, frameList is null and later reads no
 * longer add frames. Parsing state such as the current line, tokenizer and row lives in fields, so
 * one instance should not be read from two threads at once.
 */
package app.animation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import motion.Keyframe;

public final class MotionPotion extends Asset { 

	/**
	 * Collects frames in file order until compile copies them into frames and sets this to null.
	 */
	public ArrayList<Keyframe> frameList = new ArrayList<Keyframe>();
	public Keyframe[] frames;
	public Keyframe currentFrame;
	public float[] currentValues;
	/**
	 * mode takes one of the MODE_ values. loopCount is set to 1 for once, read from the file for
	 * multi, and left unchanged for loop.
	 */
	public int frameTotal, activeFrame, mode, loopCount, repeatCount, readIndex, compileIndex;
	public boolean hasFrames, compiled; 
	public long timestamp;
	public String currentLine;
	public StringTokenizer tokenizer;
	public int flags;
	/**
	 * The RECORD_ values are the int tags that readBinary reads before each section and each
	 * per-frame record. MAX_PARAMS is the length of every row built from a text parameter line.
	 */
	public static final int MODE_LOOP = 0,	MODE_ONCE = 1,	MODE_MULTIPLE = 2,

	RECORD_RESET = 401,

	RECORD_UPDATETICK = 402,

	RECORD_META = 421,

	RECORD_TRANS = 423,

	RECORD_ROTATE = 424,

	RECORD_PARAM = 422,

	RECORD_ALPHA = 425,
	
	MAX_PARAMS = 5;

	public MotionPotion() {
		typeName = "MotionPotion";
		hasFrames = compiled = false;
		flags = 0;
		timestamp = 0l;
		mode = activeFrame = loopCount = repeatCount = 0;
	}

	/**
	 * The first line must be exactly "motionPotion", or no frames are parsed; an empty stream
	 * parses none either. A read error reaches the caller.
	 */
	public final void parseText(InputStream istream) throws IOException {
		// No charset is given, so the reader decodes the stream with the platform default charset.
		InputStreamReader isr = new InputStreamReader(istream);
		BufferedReader reader = new BufferedReader(isr);
		try {
			currentLine = reader.readLine();
			if (currentLine != null && currentLine.equals("motionPotion")) {
				while ((currentLine = reader.readLine()) != null) {
					// A frame block runs from a line starting with "frame" up to the next line
					// starting with "nxut ". A block that the end of the stream cuts short is
					// logged and dropped.
					if (currentLine.startsWith("frame")) { // Keyframe
						currentFrame = new Keyframe();
						currentLine = reader.readLine();
						while (currentLine != null && !currentLine.startsWith("nxut ")) {
							tokenizer = new StringTokenizer(currentLine);
							if (currentLine.startsWith("mc ") || currentLine.startsWith("mn ") || currentLine.startsWith("mp ")
									|| currentLine.startsWith("mt ") || currentLine.startsWith("vis ")) {
								// A parameter row holds a channel code (mp 0, mn 1, mt 2, mc 3,
								// vis 4), then a number, then a mode code (rand 0, fixed 1, true
								// 2, false 3). Slot 3 is read unless the line is vis, and slot 4
								// only for rand. "vis 1 true" gives {4,1,2,0,0}, and "mp 2 rand 5
								// 10" gives {0,2,0,5,10}. An unknown keyword leaves code 0.
								currentValues = new float[MAX_PARAMS];
								switch (tokenizer.nextToken()) {
								case "mp":
									currentValues[0] = 0f;
									break;
								case "mn":
									currentValues[0] = 1f;
									break;
								case "mt":
									currentValues[0] = 2f;
									break;
								case "mc":
									currentValues[0] = 3f;
									break;
								case "vis":
									currentValues[0] = 4f;
									break;
								}
								currentValues[1] = Float.parseFloat(tokenizer.nextToken());
								switch (tokenizer.nextToken()) {
								case "rand":
									currentValues[2] = 0f;
									break;
								case "fixed":
									currentValues[2] = 1f;
									break;
								case "true":
									currentValues[2] = 2f;
									break;
								case "false":
									currentValues[2] = 3f;
									break;
								}
								if (currentValues[0] != 4f)
									currentValues[3] = Float.parseFloat(tokenizer.nextToken());
								if (currentValues[2] == 0f)
									currentValues[4] = Float.parseFloat(tokenizer.nextToken());
								if (!currentFrame.paramDone) {
									currentFrame.paramSeries.add(currentValues);
									currentFrame.paramDirty = true;
								}
							}
							// An alpha row holds the number, a channel code using the same mapping
							// as parameter lines, and a second number. "vap 0.5 mc 1" gives
							// {0.5,3,1}. Alpha rows are added without a done check.
							if (currentLine.startsWith("vap ")) {
								currentValues = new float[3];
								tokenizer.nextToken();
								currentValues[0] = Float.parseFloat(tokenizer.nextToken());
								switch (tokenizer.nextToken()) {
								case "mp":
									currentValues[1] = 0f;
									break;
								case "mn":
									currentValues[1] = 1f;
									break;
								case "mt":
									currentValues[1] = 2f;
									break;
								case "mc":
									currentValues[1] = 3f;
									break;
								}
								currentValues[2] = Float.parseFloat(tokenizer.nextToken());
								currentFrame.alphaSeries.add(currentValues);
							} else if (currentLine.startsWith("trans ")) {
								// A translate row holds an axis (x 0, y 1, z 2), an operation (set
								// 0, add 1) and a kind (rand 0, fixed 1, move 2). Slot 3 is read
								// unless the kind is move, and slot 4 only for rand. "trans x add
								// fixed 3" gives {0,1,1,3,0}.
								currentValues = new float[5];
								tokenizer.nextToken();
								switch (tokenizer.nextToken()) {
								case "x":
									currentValues[0] = 0f;
									break;
								case "y":
									currentValues[0] = 1f;
									break;
								case "z":
									currentValues[0] = 2f;
									break;
								}
								switch (tokenizer.nextToken()) {
								case "set":
									currentValues[1] = 0f;
									break;
								case "add":
									currentValues[1] = 1f;
									break;
								}
								switch (tokenizer.nextToken()) {
								case "rand":
									currentValues[2] = 0f;
									break;
								case "fixed":
									currentValues[2] = 1f;
									break;
								case "move":
									currentValues[2] = 2f;
									break;
								}
								if (currentValues[2] != 2f)
									currentValues[3] = Float.parseFloat(tokenizer.nextToken());
								if (currentValues[2] == 0f)
									currentValues[4] = Float.parseFloat(tokenizer.nextToken());
								if (!currentFrame.transDone) {
									currentFrame.transSeries.add(currentValues);
									currentFrame.transDirty = true;
								}
							} else if (currentLine.startsWith("rotate ")) {
								// Rotate rows use the translate layout, with turn taking the place
								// of move as kind 2, so "rotate y set turn" gives {1,0,2,0,0}.
								currentValues = new float[5];
								tokenizer.nextToken();
								switch (tokenizer.nextToken()) {
								case "x":
									currentValues[0] = 0f;
									break;
								case "y":
									currentValues[0] = 1f;
									break;
								case "z":
									currentValues[0] = 2f;
									break;
								}
								switch (tokenizer.nextToken()) {
								case "set":
									currentValues[1] = 0f;
									break;
								case "add":
									currentValues[1] = 1f;
									break;
								}
								switch (tokenizer.nextToken()) {
								case "rand":
									currentValues[2] = 0f;
									break;
								case "fixed":
									currentValues[2] = 1f;
									break;
								case "turn":
									currentValues[2] = 2f;
									break;
								}
								if (currentValues[2] != 2f)
									currentValues[3] = Float.parseFloat(tokenizer.nextToken());
								if (currentValues[2] == 0f)
									currentValues[4] = Float.parseFloat(tokenizer.nextToken());
								if (!currentFrame.rotateDone) {
									currentFrame.rotateSeries.add(currentValues);
									currentFrame.rotateDirty = true;
								}
							} else if (currentLine.startsWith("nxf ")) {
								// nxf always sets nextIndex, and sets nextBase only for rand.
								tokenizer.nextToken();
								switch (tokenizer.nextToken()) {
								case "rand":
									currentFrame.frameMode = 'R';
									currentFrame.nextIndex = Integer.parseInt(tokenizer.nextToken());
									currentFrame.nextBase = Integer.parseInt(tokenizer.nextToken());
									break;
								case "fixed":
									currentFrame.frameMode = 'F';
									currentFrame.nextIndex = Integer.parseInt(tokenizer.nextToken());
									break;
								}
							}
							currentLine = reader.readLine();
						}
						// For nxut, fixed fills duration while rand fills timeBase and randomRange.
						if (currentLine != null) {
							tokenizer = new StringTokenizer(currentLine);
							tokenizer.nextToken();
							switch (tokenizer.nextToken()) {
							case "rand":
								currentFrame.timeMode = 'R';
								currentFrame.timeBase = Integer.parseInt(tokenizer.nextToken());
								currentFrame.randomRange = Integer.parseInt(tokenizer.nextToken());
								break;
							case "fixed":
								currentFrame.timeMode = 'F';
								currentFrame.duration = Integer.parseInt(tokenizer.nextToken());
								break;
							}
							// After compile has run, a newly parsed frame is built but never
							// stored.
							if (!compiled) { 
								frameList.add(currentFrame); 
								hasFrames = true; 
							}
						} else {
							Log.d(tag, "MotionPotion Parse Error - No nxut!");
							// The stream has ended, so no line is left to read.
							break;
						}
					}
					// After a frame block, currentLine is that block's nxut line, which starts
					// with neither mode nor active, so the outer loop goes on to the next line.
					// "mode multi 3" sets mode 2 and loopCount 3. An unknown mode is logged and
					// leaves mode unchanged.
					if (currentLine.startsWith("mode")) {
						tokenizer = new StringTokenizer(currentLine);
						tokenizer.nextToken();
						switch (tokenizer.nextToken()) {
						case "loop":
							mode = MODE_LOOP;
							break;
						case "once":
							mode = MODE_ONCE;
							break;
						case "multi":
							mode = MODE_MULTIPLE;
							break;
						default:
							Log.d(tag, "MotionPotion: mode - error!");
						}
						if (mode == MODE_ONCE) {
							loopCount = 1;
						} else if (mode == MODE_MULTIPLE) {
							loopCount = Integer.parseInt(tokenizer.nextToken());
						}
					}
					if (currentLine.startsWith("active")) {
						tokenizer = new StringTokenizer(currentLine);
						tokenizer.nextToken();
						activeFrame = Integer.parseInt(tokenizer.nextToken());
					}
				}
			} else {
				Log.d(tag, "MotionPotion: create - error!");
			}
			// compile runs even when the header check fails, but with no frames it changes
			// nothing.
			compile();
		} finally {
			// Closing the BufferedReader also closes the wrapped reader and the stream passed in.
			reader.close();
		}
	}

	public final void readBinary(DataInputStream istream) throws IOException {
		// The stream holds two sections, each led by an int tag. A tag matching neither case reads
		// nothing more for that section, and the next int is taken as the next tag.
		for (section = 0; section < 2; ++section) {
			switch (istream.readInt()) {
			case RECORD_UPDATETICK:

				frameTotal = istream.readInt();

				// Each frame is exactly four records, each an int type followed by its payload. An
				// unknown type is printed and its payload is not read, so any bytes that follow
				// are read as the next record type.
				for (readIndex = 0; readIndex < frameTotal; ++readIndex) {
					currentFrame = new Keyframe();
					for (currentFrame.recordIndex = 0; currentFrame.recordIndex < 4; ++currentFrame.recordIndex) {
						switch (currentFrame.recordType = istream.readInt()) {

						case RECORD_META:

							// readChar takes two bytes. A META record is two chars and five ints
							// in this fixed order, 18 bytes in total.
							currentFrame.timeMode = istream.readChar();
							currentFrame.timeBase = istream.readInt();
							currentFrame.randomRange = istream.readInt();
							currentFrame.duration = istream.readInt();

							currentFrame.frameMode = istream.readChar();
							currentFrame.nextIndex = istream.readInt();
							currentFrame.nextBase = istream.readInt();

							break;

						case RECORD_TRANS:

							// A series record is a row count, then for each row a length and that
							// many floats. For example, count 1 with length 5 reads two ints and
							// five floats.
							if ((currentFrame.seriesCount = istream.readInt()) > 0) {
								for (currentFrame.seriesIndex = 0; currentFrame.seriesIndex < currentFrame.seriesCount; ++currentFrame.seriesIndex) {
									currentFrame.dataRow = new float[istream.readInt()];
									for (currentFrame.dataIndex = 0; currentFrame.dataIndex < currentFrame.dataRow.length; ++currentFrame.dataIndex) {
										currentFrame.dataRow[currentFrame.dataIndex] = istream.readFloat();
									}
									if (!currentFrame.transDone) {
										currentFrame.transSeries.add(currentFrame.dataRow);
										currentFrame.transDirty = true;
									}
								}
							}

							break;

						case RECORD_ROTATE:

							if ((currentFrame.seriesCount = istream.readInt()) > 0) {
								for (currentFrame.seriesIndex = 0; currentFrame.seriesIndex < currentFrame.seriesCount; ++currentFrame.seriesIndex) {
									currentFrame.dataRow = new float[istream.readInt()];
									for (currentFrame.dataIndex = 0; currentFrame.dataIndex < currentFrame.dataRow.length; ++currentFrame.dataIndex) {
										currentFrame.dataRow[currentFrame.dataIndex] = istream.readFloat();
									}
									if (!currentFrame.rotateDone) {
										currentFrame.rotateSeries.add(currentFrame.dataRow);
										currentFrame.rotateDirty = true;
									}
								}
							}

							break;

						case RECORD_PARAM:

							if ((currentFrame.seriesCount = istream.readInt()) > 0) {
								for (currentFrame.seriesIndex = 0; currentFrame.seriesIndex < currentFrame.seriesCount; ++currentFrame.seriesIndex) {
									currentFrame.dataRow = new float[istream.readInt()];
									for (currentFrame.dataIndex = 0; currentFrame.dataIndex < currentFrame.dataRow.length; ++currentFrame.dataIndex) {
										currentFrame.dataRow[currentFrame.dataIndex] = istream.readFloat();
									}
									if (!currentFrame.paramDone) {
										currentFrame.paramSeries.add(currentFrame.dataRow);
										currentFrame.paramDirty = true;
									}
								}
							}

							break;

						case RECORD_ALPHA:

							if ((currentFrame.seriesCount = istream.readInt()) > 0) {
								for (currentFrame.seriesIndex = 0; currentFrame.seriesIndex < currentFrame.seriesCount; ++currentFrame.seriesIndex) {
									currentFrame.dataRow = new float[istream.readInt()];
									for (currentFrame.dataIndex = 0; currentFrame.dataIndex < currentFrame.dataRow.length; ++currentFrame.dataIndex) {
										currentFrame.dataRow[currentFrame.dataIndex] = istream.readFloat();
									}
									// Alpha rows are always appended, unlike the other series,
									// which check their done flag.
									currentFrame.alphaSeries.add(currentFrame.dataRow);
								}
							}

							break;

						default:
							System.out.println(currentFrame.recordType + " wrong!");
						}
					}
					if (!compiled) { 
						frameList.add(currentFrame); 
						hasFrames = true; 
					}
				}
				break;

			case RECORD_RESET:

				// The reset section is three ints followed by an eight-byte long timestamp.
				activeFrame = istream.readInt();
				mode = istream.readInt();
				loopCount = istream.readInt();
				timestamp = istream.readLong();

				break;
			}
		}
		compile();
	}

	// Moves the collected frames and their series lists into arrays, once.
	public final void compile() {
		// Rotate rows go to vectorOps, translate rows to valueOps and parameter rows to indexOps,
		// each keeping list order. A kind is converted only if a row was added (dirty) and it has
		// not been done before, and its list is then set to null. Alpha rows stay in their list.
		if (!compiled && hasFrames) {
			frames = new Keyframe[frameList.size()];
			for (compileIndex = 0; compileIndex < frameList.size(); ++compileIndex) {
				{
					frames[compileIndex] = frameList.get(compileIndex);
					if (!frames[compileIndex].rotateDone && frames[compileIndex].rotateDirty) {
						frames[compileIndex].vectorOps = new float[frames[compileIndex].rotateSeries.size()][];
						for (frames[compileIndex].rotateIndex = 0; frames[compileIndex].rotateIndex < frames[compileIndex].rotateSeries.size(); ++frames[compileIndex].rotateIndex) {
							frames[compileIndex].vectorOps[frames[compileIndex].rotateIndex] = frames[compileIndex].rotateSeries
									.get(frames[compileIndex].rotateIndex);
						}
						frames[compileIndex].rotateSeries = null;
						frames[compileIndex].rotateDone = true;
					}
					if (!frames[compileIndex].transDone && frames[compileIndex].transDirty) {
						frames[compileIndex].valueOps = new float[frames[compileIndex].transSeries.size()][];
						for (frames[compileIndex].transIndex = 0; frames[compileIndex].transIndex < frames[compileIndex].transSeries.size(); ++frames[compileIndex].transIndex) {
							frames[compileIndex].valueOps[frames[compileIndex].transIndex] = frames[compileIndex].transSeries
									.get(frames[compileIndex].transIndex);
						}
						frames[compileIndex].transSeries = null;
						frames[compileIndex].transDone = true;
					}
					if (!frames[compileIndex].paramDone && frames[compileIndex].paramDirty) {
						frames[compileIndex].indexOps = new float[frames[compileIndex].paramSeries.size()][];
						for (frames[compileIndex].paramIndex = 0; frames[compileIndex].paramIndex < frames[compileIndex].paramSeries.size(); ++frames[compileIndex].paramIndex) {
							frames[compileIndex].indexOps[frames[compileIndex].paramIndex] = frames[compileIndex].paramSeries
									.get(frames[compileIndex].paramIndex);
						}
						frames[compileIndex].paramSeries = null;
						frames[compileIndex].paramDone = true;
					}
				}
			}
			frameList = null;
			compiled = true;
		}
	}

	// Duplicate
	public MotionPotion(MotionPotion m) {
		// Shares the frames array with the source. frameList starts as a new empty list, and
		// typeName and the parse-time fields are not assigned here.
		frames = m.frames;
		frameTotal = m.frameTotal;
		flags = m.flags;
		hasFrames = m.hasFrames;
		compiled = m.compiled;
		activeFrame = m.activeFrame;
		mode = m.mode;
		loopCount = m.loopCount;
		repeatCount = m.repeatCount;
		timestamp = m.timestamp;
	}

}
