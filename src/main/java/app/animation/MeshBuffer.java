/*
 * Holds one mesh's vertex floats in a direct, native-order buffer and issues the OpenGL ES 2 calls
 * that draw it as triangles. The setters read a row of channelValues and store the result either
 * in an attribute's main index or in its alt index. draw turns the chosen index into a byte offset
 * through positionIndices and then calls glDrawArrays. The channelValues rows and shaderProgram
 * must be set before the setters or draw run.
 */
package app.animation;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class MeshBuffer extends Asset {

	public final FloatBuffer vertices;
	/**
	 * positionIndices maps each stored index to a float offset into the vertex data. vertexCounts,
	 * read only at positionIndex, holds a float count that draw divides by three.
	 */
	public int handle, vertexCounts[], positionIndices[], positionIndex, normalIndex, texCoordIndex, colorIndex, reserved, textureId;
	/**
	 * Holds four rows, which the float[] constructor leaves unfilled. setColorIndex reads row 2
	 * and setTexCoordIndex reads row 3, truncating the value to int, so those rows must be filled
	 * first.
	 */
	public final float[][] channelValues;
	public boolean positionEnabled, colorEnabled, normalEnabled, texCoordEnabled, textureEnabled, visible, indexedVisible, indexed, mirrored, altPositionFlag,
			altNormalFlag, altTexCoordFlag, altColorFlag;
	public int altPositionIndex, altColorIndex, altNormalIndex, altTexCoordIndex;
	
	public final void draw() {
		// Pointers are set when either visibility path is on, but the draw below checks only the
		// path that matches indexed. So an indexed mesh with only visible set binds its pointers
		// and draws nothing.
		if (visible || (indexed && indexedVisible)) { 
			if (textureEnabled) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				GLES20.glUniform1i(shaderProgram.textureLocation, 0);
			}

			if (positionEnabled) {
				if (altPositionFlag) {
					// The int-offset form reads from the array buffer bound when the call is made.
					// Multiplying by four turns a float offset into bytes: an entry of 300 becomes
					// a byte offset of 1200.
					GLES20.glVertexAttribPointer(shaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionIndices[altPositionIndex] * 4);
				} else {
					GLES20.glVertexAttribPointer(shaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionIndices[positionIndex] * 4);
				}
			}
		
			if (colorEnabled) {
				if (altColorFlag) {
					GLES20.glVertexAttribPointer(shaderProgram.colorLocation, 4, GLES20.GL_FLOAT, false, 4 * 4, positionIndices[altColorIndex] * 4);
				} else {
					GLES20.glVertexAttribPointer(shaderProgram.colorLocation, 4, GLES20.GL_FLOAT, false, 4 * 4, positionIndices[colorIndex] * 4);
				}
			}
			
			if (normalEnabled) {
				if (altNormalFlag) {
					GLES20.glVertexAttribPointer(shaderProgram.normalLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionIndices[altNormalIndex] * 4);
				} else {
					GLES20.glVertexAttribPointer(shaderProgram.normalLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionIndices[normalIndex] * 4);
				}
			}
			
			if (texCoordEnabled) {
				if (altTexCoordFlag) {
					GLES20.glVertexAttribPointer(shaderProgram.texCoordLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionIndices[altTexCoordIndex] * 4);
				} else {
					GLES20.glVertexAttribPointer(shaderProgram.texCoordLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionIndices[texCoordIndex] * 4);
				}
			}
		}

		if (indexed) {
			if (indexedVisible) {
				// The count always comes from positionIndex, even when the alt slot supplied the
				// position pointer. For example, 36 floats give 12 vertices, which is four
				// triangles.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCounts[positionIndex] / 3);
			}
		} else {
			if (visible) {
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCounts[positionIndex] / 3);
			}
		}
	}

	public final void setColorIndex(int value) {
		if (altColorFlag && !mirrored) {
			altColorIndex = (int) channelValues[2][value];
		} else {
			colorIndex = (int) channelValues[2][value];
		}
	}

	public final void setIndexed(boolean altColor, boolean value) {
		altPositionFlag = false;
		altColorFlag = altColor;
		altNormalFlag = false;
		altTexCoordFlag = false;
		indexed = value;
	}

	public final void setTexCoordIndex(int value) {
		if (altTexCoordFlag && !mirrored) {
			altTexCoordIndex = (int) channelValues[3][value];
		} else {
			texCoordIndex = (int) channelValues[3][value];
		}
	}

	public final void setVisible(boolean value) {
		if (indexed && !mirrored) {
			indexedVisible = value;
		} else {
			visible = value;
		}
	}

	public MeshBuffer(float[] values) {
		typeName = "MeshBuffer";
		vertices = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(values);
		((Buffer) vertices).position(0);
		positionIndex = 0;
		normalIndex = 0;
		texCoordIndex = 0;
		colorIndex = 0;
		channelValues = new float[4][];
		positionEnabled = colorEnabled = normalEnabled = texCoordEnabled = textureEnabled = visible = altPositionFlag = altColorFlag = altNormalFlag = altTexCoordFlag = indexed = indexedVisible = mirrored = false;
	}
	
	public MeshBuffer(MeshBuffer m) {
		// Shares the vertex buffer and index arrays with the source instead of copying them.
		// indexed, mirrored and the alt flags and indices are not copied, so they keep Java's
		// defaults of false and 0.
		vertices = m.vertices;
		handle = m.handle;
		positionIndices = m.positionIndices;
		vertexCounts = m.vertexCounts;
		channelValues = m.channelValues;
		positionIndex = m.positionIndex;
		normalIndex = m.normalIndex;
		texCoordIndex = m.texCoordIndex;
		colorIndex = m.colorIndex;
		reserved = m.reserved;
		textureId = m.textureId;
		positionEnabled = m.positionEnabled;
		colorEnabled = m.colorEnabled;
		normalEnabled = m.normalEnabled;
		texCoordEnabled = m.texCoordEnabled;
		textureEnabled = m.textureEnabled;
		shaderProgram = m.shaderProgram;
		visible = m.visible;
	}

}
