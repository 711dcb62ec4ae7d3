/*
 * Positions, orients and draws a two-mesh star actor with OpenGL ES 2.0, and animates it by
 * running keyframe scripts held in its parts. update(now) moves the actor along y by texCoords.y
 * on each call. For each active part whose due time has passed, it then applies the current
 * frame's ops, which pick mesh channel indices, toggle mesh visibility, and set or add to
 * positions and normals, and then advances to the next frame and schedules it. init() turns
 * positions, normals (rotation angles in degrees) and the outer matrix into model-view and MVP
 * uniforms, then issues the draw calls for both meshes. release() rewinds each part to frame 0
 * with no wait when changed is set.
 */
package app.render;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.glBindBuffer;
import static android.opengl.GLES20.glUniformMatrix4fv;

import android.opengl.Matrix;

import app.animation.MeshBuffer;

/**
 * Works entirely on fields inherited from Renderable; stride and offset are fields rather than
 * locals, so each update call overwrites them as loop counters.
 */
public final class StarActor extends Renderable {

    // Shapes
    private static final int COVER = 0, STAR = 1;

    public StarActor() {
        // Display name for this actor type.
        label = "Star";
        // colors is the source vector that rotation ops with source 2 read; with this default, a
        // vectorOps row {2, 0, 2, …} sets normals.z to 45, which init turns into a 45-degree
        // rotation about z.
        colors.z = 45f;
    }

    /**
     * Does nothing; the matrix uploads and draw calls for this actor are issued from init().
     */
    @Override public final void draw() { }

    @Override
    public final void init() {
        // All matrix and GL work is skipped unless both flags are set; dirty is not cleared here,
        // so while it stays set the transforms are rebuilt and uploaded on every call.
        if (dirty && enabled) {
            // Start from identity so no transform from an earlier call accumulates into the model
            // matrix.
            Matrix.setIdentityM(state.model, 0);
            Matrix.translateM(state.model, 0, positions.x, positions.y, positions.z);
            // rotateM post-multiplies, so the model becomes T·Rx·Ry·Rz: a vertex is turned about
            // z, then y, then x by the normals angles, and then moved by positions. Reordering
            // these calls changes the orientation whenever more than one angle is non-zero.
            Matrix.rotateM(state.model, 0, normals.x, 1f, 0f, 0f);
            Matrix.rotateM(state.model, 0, normals.y, 0f, 1f, 0f);
            Matrix.rotateM(state.model, 0, normals.z, 0f, 0f, 1f);
            // The outer transform in matrix is applied after this actor's own translate and
            // rotations. multiplyMM's result must not overlap its operands, so the product goes
            // through modelViewMatrix, which the next step overwrites.
            Matrix.multiplyMM(state.modelViewMatrix, 0, matrix, 0, state.model, 0);
            // Sixteen floats is one column-major 4x4 matrix; after the copy, state.model holds
            // matrix·T·R, which the view multiply below reads.
            System.arraycopy(state.modelViewMatrix, 0, state.model, 0, 16);

            // model-view = view·model; it is uploaded with transpose false, the only value GLES
            // 2.0 accepts.
            Matrix.multiplyMM(state.modelViewMatrix, 0, state.viewMatrix, 0, state.model, 0);
            glUniformMatrix4fv(state.mvMatrixLocation, 1, false, state.modelViewMatrix, 0);
            // The projection is applied last, reusing the model-view product just computed instead
            // of multiplying view and model again.
            Matrix.multiplyMM(state.mvpMatrix, 0, state.projectionMatrix, 0, state.modelViewMatrix, 0);
            glUniformMatrix4fv(state.mvpMatrixLocation, 1, false, state.mvpMatrix, 0);

            // Bind the vertex attribute buffer
            glBindBuffer(GL_ARRAY_BUFFER, shapes[0].handle);

            // Both draw calls run while the buffer of shapes[0], the COVER slot, is the bound
            // array buffer; the cover is issued before the star.
            shapes[COVER].draw();
            shapes[STAR].draw();

            // Unbind the vertex attribute buffer
            glBindBuffer(GL_ARRAY_BUFFER, 0);
        }
    }

    @Override
    public final void release() {
        // Nothing happens unless changed is set. Otherwise each part goes back to frame 0 with
        // timestamp 0, so update's check now >= 0 passes on the next call for any non-negative
        // now, and frame 0 runs at once. activeFrame and repeatCount are left as they are, so a
        // stopped part stays stopped.
        if (changed)
            for (int i = 0; i < parts.length; i++) {
                parts[i].timestamp = 0;
                parts[i].flags = 0;
            }
    }

    @Override
    public final void update(long now) {
        // An inactive or disabled actor neither drifts nor runs its scripts.
        if (active && enabled) {
            // The drift is per call, not per elapsed time: with texCoords.y at 0.01, sixty calls
            // move y by 0.6. Because it runs before the ops, a frame that sets positions.y in this
            // call replaces the drifted value.
            positions.y += texCoords.y;

            // Parts run in array order, so when two due parts write the same field in one call,
            // the later part's value stands.
            if (changed)

                for (stride = 0; stride < parts.length; stride++)

                    if (now >= parts[stride].timestamp)

                        if (parts[stride].activeFrame == 1) {
                            // paramDone gates the indexOps rows. Each row holds [0] a target kind
                            // (0 position, 1 normal, 2 tex coord, 3 color, 4 visibility), [1] a
                            // shapes index, [2] a mode, and [3], [4] operands; the int casts
                            // truncate the floats.
                            if (parts[stride].frames[parts[stride].flags].paramDone)

                                for (offset = 0; offset < parts[stride].frames[parts[stride].flags].indexOps.length; offset++) {
                                    // Mode 0 picks at random: index = row[4] + nextInt(row[3]),
                                    // which lies in [row[4], row[4] + row[3] − 1]. row[3] must be
                                    // at least 1, or nextInt throws IllegalArgumentException. For
                                    // example, row {2, 1, 0, 4, 10} calls
                                    // shapes[1].setTexCoordIndex with a value from 10 to 13.
                                    if (parts[stride].frames[parts[stride].flags].indexOps[offset][2] == 0f) {
                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 0f) {
                                            // For positions, the random index selects an entry of
                                            // channelValues[0], and that entry's value, truncated,
                                            // becomes the shape's position index.
                                            MeshBuffer shape = shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]];
                                            int index = (int) parts[stride].frames[parts[stride].flags].indexOps[offset][4] + random.nextInt((int) parts[stride].frames[parts[stride].flags].indexOps[offset][3]);
                                            // A deferred, unlocked shape takes the new index as pending
                                            if (shape.altPositionFlag && !shape.mirrored) shape.altPositionIndex = (int) shape.channelValues[0][index];
                                            else shape.positionIndex = (int) shape.channelValues[0][index];

                                        } if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 1f) {
                                            MeshBuffer shape = shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]];
                                            int index = (int) parts[stride].frames[parts[stride].flags].indexOps[offset][4] + random.nextInt((int) parts[stride].frames[parts[stride].flags].indexOps[offset][3]);
                                            // Same rule as for positions, using channelValues[1]:
                                            // with altNormalFlag set and the shape not mirrored,
                                            // the value goes to the pending alt index, otherwise
                                            // to the live normal index.
                                            if (shape.altNormalFlag && !shape.mirrored) shape.altNormalIndex = (int) shape.channelValues[1][index];
                                            else shape.normalIndex = (int) shape.channelValues[1][index];

                                        } if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 2f) {
                                            // Texture-coordinate and color targets take the
                                            // computed index directly, with no channelValues
                                            // lookup.
                                            shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]].setTexCoordIndex((int) parts[stride].frames[parts[stride].flags].indexOps[offset][4] + random.nextInt((int) parts[stride].frames[parts[stride].flags].indexOps[offset][3]));

                                        } if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 3f)
                                            shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]].setColorIndex((int) parts[stride].frames[parts[stride].flags].indexOps[offset][4] + random.nextInt((int) parts[stride].frames[parts[stride].flags].indexOps[offset][3]));

                                    } else if (parts[stride].frames[parts[stride].flags].indexOps[offset][2] == 1f) {
                                        // Mode 1 uses row[3] as a fixed index and ignores row[4].
                                        // For example, row {0, 2, 1, 5, x} sets shapes[2]'s
                                        // position index from channelValues[0][5].
                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 0f) {
                                            MeshBuffer shape = shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]];
                                            int index = (int) parts[stride].frames[parts[stride].flags].indexOps[offset][3];
                                            if (shape.altPositionFlag && !shape.mirrored) shape.altPositionIndex = (int) shape.channelValues[0][index];
                                            else shape.positionIndex = (int) shape.channelValues[0][index];
                                        }

                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 1f) {
                                            MeshBuffer shape = shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]];
                                            int index = (int) parts[stride].frames[parts[stride].flags].indexOps[offset][3];
                                            if (shape.altNormalFlag && !shape.mirrored) shape.altNormalIndex = (int) shape.channelValues[1][index];
                                            else shape.normalIndex = (int) shape.channelValues[1][index];
                                        }

                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 2f)
                                            shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]].setTexCoordIndex((int) parts[stride].frames[parts[stride].flags].indexOps[offset][3]);

                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 3f)
                                            shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]].setColorIndex((int) parts[stride].frames[parts[stride].flags].indexOps[offset][3]);

                                    } else if (parts[stride].frames[parts[stride].flags].indexOps[offset][0] == 4f) {
                                        // Reached only when row[2] is neither 0 nor 1, so for kind
                                        // 4 the mode decides visibility: 2 shows the shape, 3
                                        // hides it. A kind-4 row with mode 0 or 1 enters the
                                        // branches above, matches none of their kinds, and changes
                                        // nothing.
                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][2] == 2f)
                                            shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]].setVisible(true);

                                        if (parts[stride].frames[parts[stride].flags].indexOps[offset][2] == 3f)
                                            shapes[(int) parts[stride].frames[parts[stride].flags].indexOps[offset][1]].setVisible(false);
                                    }
                                }
                            // transDone gates the valueOps rows on positions. Each row holds [0]
                            // an axis (0 x, 1 y, 2 z), [1] an operation (0 set, 1 add), [2] a
                            // source (0 random, 1 fixed, 2 texCoords), and [3], [4] operands.
                            if (parts[stride].frames[parts[stride].flags].transDone)

                                for (offset = 0; offset < parts[stride].frames[parts[stride].flags].valueOps.length; offset++) {
                                    if (parts[stride].frames[parts[stride].flags].valueOps[offset][1] == 0f) {
                                        // Source 0 draws uniformly from [row[4], row[3]), since
                                        // nextFloat is in [0, 1). For example, row {0, 0, 0, 5, 1}
                                        // with a draw of 0.5 sets x = 1 + 0.5·4 = 3.
                                        if (parts[stride].frames[parts[stride].flags].valueOps[offset][2] == 0f) {
                                            // In set mode the axis is compared after an int cast,
                                            // so 1.7 counts as axis 1; the add branch below
                                            // compares floats exactly.
                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 0) {
                                                positions.x = parts[stride].frames[parts[stride].flags].valueOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].valueOps[offset][3] - parts[stride].frames[parts[stride].flags].valueOps[offset][4]);

                                            } if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 1) {
                                                positions.y = parts[stride].frames[parts[stride].flags].valueOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].valueOps[offset][3] - parts[stride].frames[parts[stride].flags].valueOps[offset][4]);

                                            } if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 2)
                                                positions.z = parts[stride].frames[parts[stride].flags].valueOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].valueOps[offset][3] - parts[stride].frames[parts[stride].flags].valueOps[offset][4]);
                                        }
                                        // Source 1 writes the fixed value row[3].
                                        if (parts[stride].frames[parts[stride].flags].valueOps[offset][2] == 1f) {
                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 0)
                                                positions.x = parts[stride].frames[parts[stride].flags].valueOps[offset][3];

                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 1)
                                                positions.y = parts[stride].frames[parts[stride].flags].valueOps[offset][3];

                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 2)
                                                positions.z = parts[stride].frames[parts[stride].flags].valueOps[offset][3];
                                        }
                                        // Source 2 copies the matching texCoords component;
                                        // texCoords.y is also the per-call drift amount added at
                                        // the top of update.
                                        if (parts[stride].frames[parts[stride].flags].valueOps[offset][2] == 2f) {
                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 0)
                                                positions.x = texCoords.x;

                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 1)
                                                positions.y = texCoords.y;

                                            if ((int) parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 2)
                                                positions.z = texCoords.z;
                                        }
                                    }
                                    // Add mode uses the same three sources but adds to the current
                                    // value. For example, row {1, 1, 1, 0.5, x} raises y by 0.5
                                    // each time this frame runs.
                                    if (parts[stride].frames[parts[stride].flags].valueOps[offset][1] == 1f) {
                                        if (parts[stride].frames[parts[stride].flags].valueOps[offset][2] == 0f) {
                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 0f)
                                                positions.x += parts[stride].frames[parts[stride].flags].valueOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].valueOps[offset][3] - parts[stride].frames[parts[stride].flags].valueOps[offset][4]);

                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 1f)
                                                positions.y += parts[stride].frames[parts[stride].flags].valueOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].valueOps[offset][3] - parts[stride].frames[parts[stride].flags].valueOps[offset][4]);

                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 2f)
                                                positions.z += parts[stride].frames[parts[stride].flags].valueOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].valueOps[offset][3] - parts[stride].frames[parts[stride].flags].valueOps[offset][4]);
                                        }
                                        if (parts[stride].frames[parts[stride].flags].valueOps[offset][2] == 1f) {
                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 0f)
                                                positions.x += parts[stride].frames[parts[stride].flags].valueOps[offset][3];

                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 1f)
                                                positions.y += parts[stride].frames[parts[stride].flags].valueOps[offset][3];

                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 2f)
                                                positions.z += parts[stride].frames[parts[stride].flags].valueOps[offset][3];
                                        }
                                        if (parts[stride].frames[parts[stride].flags].valueOps[offset][2] == 2f) {
                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 0f)
                                                positions.x += texCoords.x;

                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 1f)
                                                positions.y += texCoords.y;

                                            if (parts[stride].frames[parts[stride].flags].valueOps[offset][0] == 2f)
                                                positions.z += texCoords.z;
                                        }
                                    }
                                }
                            // rotateDone gates vectorOps, which use the valueOps layout but write
                            // normals, the angles in degrees that init rotates by; source 2 reads
                            // colors instead of texCoords.
                            if (parts[stride].frames[parts[stride].flags].rotateDone)

                                for (offset = 0; offset < parts[stride].frames[parts[stride].flags].vectorOps.length; offset++) {
                                    if (parts[stride].frames[parts[stride].flags].vectorOps[offset][1] == 0f) {
                                        if (parts[stride].frames[parts[stride].flags].vectorOps[offset][2] == 0f) {
                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 0f) {
                                                normals.x = parts[stride].frames[parts[stride].flags].vectorOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].vectorOps[offset][3] - parts[stride].frames[parts[stride].flags].vectorOps[offset][4]);

                                            } if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 1f) {
                                                normals.y = parts[stride].frames[parts[stride].flags].vectorOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].vectorOps[offset][3] - parts[stride].frames[parts[stride].flags].vectorOps[offset][4]);

                                            } if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 2f)
                                                normals.z = parts[stride].frames[parts[stride].flags].vectorOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].vectorOps[offset][3] - parts[stride].frames[parts[stride].flags].vectorOps[offset][4]);
                                        }
                                        if (parts[stride].frames[parts[stride].flags].vectorOps[offset][2] == 1f) {
                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 0f)
                                                normals.x = parts[stride].frames[parts[stride].flags].vectorOps[offset][3];

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 1f)
                                                normals.y = parts[stride].frames[parts[stride].flags].vectorOps[offset][3];

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 2f)
                                                normals.z = parts[stride].frames[parts[stride].flags].vectorOps[offset][3];
                                        }
                                        // Copies colors components; with the constructor's
                                        // default, axis 2 here yields a 45-degree z angle.
                                        if (parts[stride].frames[parts[stride].flags].vectorOps[offset][2] == 2f) {
                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 0f)
                                                normals.x = colors.x;

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 1f)
                                                normals.y = colors.y;

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 2f)
                                                normals.z = colors.z;
                                        }
                                    }
                                    // Added angles accumulate and are not wrapped, so a row adding
                                    // 10 to z that runs 36 times leaves normals.z 360 higher than
                                    // before.
                                    if (parts[stride].frames[parts[stride].flags].vectorOps[offset][1] == 1f) {
                                        if (parts[stride].frames[parts[stride].flags].vectorOps[offset][2] == 0f) {
                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 0f)
                                                normals.x += parts[stride].frames[parts[stride].flags].vectorOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].vectorOps[offset][3] - parts[stride].frames[parts[stride].flags].vectorOps[offset][4]);

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 1f)
                                                normals.y += parts[stride].frames[parts[stride].flags].vectorOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].vectorOps[offset][3] - parts[stride].frames[parts[stride].flags].vectorOps[offset][4]);

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 2f)
                                                normals.z += parts[stride].frames[parts[stride].flags].vectorOps[offset][4] + random.nextFloat() * (parts[stride].frames[parts[stride].flags].vectorOps[offset][3] - parts[stride].frames[parts[stride].flags].vectorOps[offset][4]);
                                        }
                                        if (parts[stride].frames[parts[stride].flags].vectorOps[offset][2] == 1f) {
                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 0f)
                                                normals.x += parts[stride].frames[parts[stride].flags].vectorOps[offset][3];

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 1f)
                                                normals.y += parts[stride].frames[parts[stride].flags].vectorOps[offset][3];

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 2f)
                                                normals.z += parts[stride].frames[parts[stride].flags].vectorOps[offset][3];
                                        }
                                        if (parts[stride].frames[parts[stride].flags].vectorOps[offset][2] == 2f) {
                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 0f)
                                                normals.x += colors.x;

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 1f)
                                                normals.y += colors.y;

                                            if (parts[stride].frames[parts[stride].flags].vectorOps[offset][0] == 2f)
                                                normals.z += colors.z;
                                        }
                                    }
                                }
                            // The frame has been applied; now pick the next one. 'N' steps through
                            // frames in order. 'R' jumps to nextBase + nextInt(nextIndex), which
                            // treats nextIndex as a count that must be at least 1. Any other mode
                            // jumps straight to frame nextIndex. Each result must be a valid index
                            // into frames.
                            if (parts[stride].frames[parts[stride].flags].frameMode == 'N') {
                                // Stepping past the last frame wraps to frame 0.
                                if (parts[stride].flags == parts[stride].frames.length - 1) {
                                    parts[stride].flags = 0;
                                    // With mode > 0, the part plays loopCount passes and then
                                    // stops: for loopCount 3, repeatCount goes 0→1 and 1→2, and
                                    // the third pass finds 2 < 2 false and stops. A loopCount of 1
                                    // or less stops after the first pass, and mode ≤ 0 loops
                                    // without end.
                                    if (parts[stride].mode > 0)
                                        if (parts[stride].repeatCount < parts[stride].loopCount - 1)
                                            parts[stride].repeatCount++;
                                        else {
                                            // Stopping resets the pass counter for a later restart
                                            // and sets activeFrame to 0, so the check above skips
                                            // this part until something sets it back to 1.
                                            parts[stride].repeatCount = 0;
                                            parts[stride].timestamp = 0;
                                            parts[stride].activeFrame = 0;
                                        }
                                } else parts[stride].flags++;
                            } else if (parts[stride].frames[parts[stride].flags].frameMode == 'R')
                                parts[stride].flags = parts[stride].frames[parts[stride].flags].nextBase + random.nextInt(parts[stride].frames[parts[stride].flags].nextIndex);
                              else parts[stride].flags = parts[stride].frames[parts[stride].flags].nextIndex;

                            // Runs after the advance, so the timing comes from the frame just
                            // entered: its delay is the wait before that frame applies. 'F' waits
                            // duration; 'R' waits timeBase + nextInt(randomRange), where
                            // randomRange must be at least 1. For example, duration 500 at now
                            // 1000 makes the frame due at 1500, in now's unit. Any other mode
                            // leaves timestamp unchanged, so the frame applies on the next call.
                            // After a stop, frame 0's 'F' or 'R' timing replaces the reset 0,
                            // though activeFrame 0 still keeps the part idle.
                            if (parts[stride].frames[parts[stride].flags].timeMode == 'F')
                                parts[stride].timestamp = now + (long) parts[stride].frames[parts[stride].flags].duration;
                            else if (parts[stride].frames[parts[stride].flags].timeMode == 'R')
                                parts[stride].timestamp = now + (long) (parts[stride].frames[parts[stride].flags].timeBase + random.nextInt(parts[stride].frames[parts[stride].flags].randomRange));
                        }
        }
    }
}
