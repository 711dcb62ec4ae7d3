/*
 * Holds one mesh as lists of float arrays, one list per attribute: position, tex coord, normal and
 * color. loadObj reads text lines of vertices, tex coords, normals and faces, then expands every
 * face corner into flat per-vertex arrays and adds one group for each attribute, including an
 * all-white color group. loadBinary reads five tagged blocks, each holding length-prefixed float
 * arrays for one attribute or a section count. The skip flags, when set before loading, make both
 * readers drop the arrays of that attribute, and the matching has flags record whether any group
 * was kept.
 */
package app.animation;

import app.math.Vector3;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ObjMesh extends Asset {
    public int faceVertexCount;
    public int triangleCount;
    /**
     * Becomes true once any face line has been read.
     */
    public boolean hasFaces;

    /**
     * Each entry is one group; loadObj adds one per attribute, while loadBinary adds as many as
     * each block declares.
     */
    public ArrayList<float[]> positionArrays;
    public ArrayList<float[]> texCoordArrays;
    public ArrayList<float[]> normalArrays;
    public ArrayList<float[]> colorArrays;

    public float[] faceData;
    /**
     * Scratch array that each copy step fills and then hands to an attribute list, so it ends up
     * as the last group built.
     */
    public float[] buffer;

    public int groupCount;
    public int groupIndex;
    public int valueIndex;

    /**
     * Set only by block 105 of the binary form; loadObj resets it to zero.
     */
    public int sectionCount;
    public float[][] positionSections;
    public float[][] normalSections;
    public boolean hasPositionArrays;
    /**
     * When set before loading, arrays of this kind are still read from the input but never added
     * to the list.
     */
    public boolean skipPositionArrays;
    public boolean hasNormalArrays;
    public boolean skipNormalArrays;
    public boolean hasColorArrays;
    public boolean skipColorArrays;
    public float[][] texCoordSections;
    public boolean hasTexCoordArrays;
    public boolean skipTexCoordArrays;
    public float[][] colorSections;
    public boolean initialized;

    /**
     * Parsed "v" lines in file order; a face index n refers to element n - 1.
     */
    public final ArrayList<Vector3> vertices;
    public final ArrayList<Vector3> texCoords;
    public final ArrayList<Vector3> normals;
    /**
     * Three raw "v/t/n" references per face, resolved only after the whole file is read, so a face
     * may refer to data that appears later in the file.
     */
    public final ArrayList<String> faceRefs;
    /**
     * Expanded per-corner floats, three per face corner, in face order.
     */
    public final ArrayList<Float> positionTemp;
    public final ArrayList<Float> texCoordTemp;
    public final ArrayList<Float> normalTemp;

    public ArrayList<Float> floatTemp;
    public int vertexIndex;
    public int texIndex;
    public int normalIndex;

    public float[] colorTemp;
    public int positionOffset;
    public int texCoordOffset;
    public int normalOffset;
    public int colorOffset;
    public int colorIndex;
    public Vector3 normal;
    public Vector3 texCoord;
    public Vector3 vertex;
    public String line;
    public StringTokenizer tokenizer;
    public int faceIndex;
    public int[] indices;
    public int positionCount;
    public int texCoordCount;
    public int normalCount;
    public int colorCount;
    public int positionFlag;
    public int texFlag;

    public float[] flatBuffer;
    public float[] faceFloats;
    public boolean bufferBuilt;
    public int copyIndex, blockIndex, texCoordIndex, rowRemaining, columnIndex, faceFloatIndex, flatIndex;
    public int positionSectionIndex, colorSectionIndex, normalSectionIndex, texCoordSectionIndex;

    /**
     * Starts with every attribute list empty and all has and skip flags false; set the skip flags
     * after construction and before loading.
     */
    public ObjMesh() {
        this.texCoordArrays = new ArrayList<>();
        this.positionArrays = new ArrayList<>();
        this.normalArrays = new ArrayList<>();
        this.colorArrays = new ArrayList<>();
        this.floatTemp = new ArrayList<>();

        this.typeName = "Mesh";
        this.sectionCount = 0;
        this.positionFlag = 0;
        this.texFlag = 0;
        this.hasPositionArrays = false;
        this.skipPositionArrays = false;
        this.hasNormalArrays = false;
        this.skipNormalArrays = false;
        this.hasColorArrays = false;
        this.skipColorArrays = false;
        this.hasTexCoordArrays = false;
        this.skipTexCoordArrays = false;
        this.initialized = false;

        this.vertices = new ArrayList<>();
        this.texCoords = new ArrayList<>();
        this.normals = new ArrayList<>();
        this.faceRefs = new ArrayList<>();
        this.positionTemp = new ArrayList<>();
        this.texCoordTemp = new ArrayList<>();
        this.normalTemp = new ArrayList<>();
    }

    /**
     * Reads the stream to its end, then resolves the face references, so the vertex data and face
     * order in the file only matter through their indices.
     */
    public final void loadObj(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        // Closing the reader also closes the stream it wraps; a read error is printed and the data
        // read so far is still expanded below.
        try (bufferedReader) {
            this.line = bufferedReader.readLine();
            while (this.line != null) {
                if (this.line.startsWith("v ")) {
                    this.tokenizer = new StringTokenizer(this.line);
                    this.tokenizer.nextToken();
                    this.vertex = new Vector3();
                    this.vertex.x = Float.parseFloat(this.tokenizer.nextToken());
                    this.vertex.y = Float.parseFloat(this.tokenizer.nextToken());
                    this.vertex.z = Float.parseFloat(this.tokenizer.nextToken());
                    vertices.add(this.vertex);
                }

                // Only u and v are read; z is stored as 0 so that tex coords carry three floats
                // per corner, like positions and normals.
                if (this.line.startsWith("vt ")) {
                    this.tokenizer = new StringTokenizer(this.line);
                    this.tokenizer.nextToken();
                    this.texCoord = new Vector3();
                    this.texCoord.x = Float.parseFloat(this.tokenizer.nextToken());
                    this.texCoord.y = Float.parseFloat(this.tokenizer.nextToken());
                    this.texCoord.z = 0.0f;
                    texCoords.add(this.texCoord);
                }

                if (this.line.startsWith("vn ")) {
                    this.tokenizer = new StringTokenizer(this.line);
                    this.tokenizer.nextToken();
                    this.normal = new Vector3();
                    this.normal.x = Float.parseFloat(this.tokenizer.nextToken());
                    this.normal.y = Float.parseFloat(this.tokenizer.nextToken());
                    this.normal.z = Float.parseFloat(this.tokenizer.nextToken());
                    normals.add(this.normal);
                }

                if (this.line.startsWith("f ")) {
                    if (!this.hasFaces) {
                        this.hasFaces = true;
                    }

                    this.tokenizer = new StringTokenizer(this.line);
                    this.tokenizer.nextToken();
                    // Only the first three corners are taken, so a face with more corners keeps
                    // only its first triangle.
                    faceRefs.add(this.tokenizer.nextToken());
                    faceRefs.add(this.tokenizer.nextToken());
                    faceRefs.add(this.tokenizer.nextToken());
                }
                this.line = bufferedReader.readLine();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // Each face reference is "vertex/texCoord/normal", 1-based
        for (this.faceIndex = 0; this.faceIndex < faceRefs.size(); this.faceIndex++) {
            // Each reference must carry all three indices. For example "2/5/1" adds vertices[1],
            // texCoords[4] and normals[0], three floats each.
            this.tokenizer = new StringTokenizer(faceRefs.get(this.faceIndex), "/");

            this.vertexIndex = Integer.parseInt(this.tokenizer.nextToken());
            this.positionTemp.add(vertices.get(this.vertexIndex - 1).x);
            this.positionTemp.add(vertices.get(this.vertexIndex - 1).y);
            this.positionTemp.add(vertices.get(this.vertexIndex - 1).z);

            this.texIndex = Integer.parseInt(this.tokenizer.nextToken());
            this.texCoordTemp.add(texCoords.get(this.texIndex - 1).x);
            this.texCoordTemp.add(texCoords.get(this.texIndex - 1).y);
            this.texCoordTemp.add(texCoords.get(this.texIndex - 1).z);

            this.normalIndex = Integer.parseInt(this.tokenizer.nextToken());
            this.normalTemp.add(normals.get(this.normalIndex - 1).x);
            this.normalTemp.add(normals.get(this.normalIndex - 1).y);
            this.normalTemp.add(normals.get(this.normalIndex - 1).z);
        }

        // Copies the boxed positions into a plain float array, so the position group has 9 floats
        // for each triangle.
        this.buffer = new float[this.positionTemp.size()];
        for (this.copyIndex = 0; this.copyIndex < this.buffer.length; this.copyIndex++) {
            this.buffer[this.copyIndex] = this.positionTemp.get(this.copyIndex).floatValue();
        }
        // The skip check comes after the copy, so a skipped attribute is still built but not kept.
        if (!this.skipPositionArrays) {
            this.positionArrays.add(this.buffer);
            this.hasPositionArrays = true;
        }

        this.buffer = new float[this.texCoordTemp.size()];
        for (this.copyIndex = 0; this.copyIndex < this.buffer.length; this.copyIndex++) {
            this.buffer[this.copyIndex] = this.texCoordTemp.get(this.copyIndex).floatValue();
        }
        if (!this.skipTexCoordArrays) {
            this.texCoordArrays.add(this.buffer);
            this.hasTexCoordArrays = true;
        }

        this.buffer = new float[this.normalTemp.size()];
        for (this.copyIndex = 0; this.copyIndex < this.buffer.length; this.copyIndex++) {
            this.buffer[this.copyIndex] = this.normalTemp.get(this.copyIndex).floatValue();
        }
        if (!this.skipNormalArrays) {
            this.normalArrays.add(this.buffer);
            this.hasNormalArrays = true;
        }

        // One white RGBA color per vertex
        this.buffer = new float[(this.positionTemp.size() / 3) * 4];
        // One RGBA color per corner: one triangle gives 9 position floats, which means 3 corners
        // and 12 color floats, all 1.0.
        for (this.copyIndex = 0; this.copyIndex < this.buffer.length; this.copyIndex++) {
            this.buffer[this.copyIndex] = 1.0f;
        }
        if (!this.skipColorArrays) {
            this.colorArrays.add(this.buffer);
            this.hasColorArrays = true;
        }

        // A text mesh carries no section count, so any earlier value is cleared.
        this.sectionCount = 0;
    }

    /**
     * Reads exactly five tags, each followed by its body; an unknown tag reads only its own int
     * and still uses up one of the five turns.
     */
    public final void loadBinary(DataInputStream dataStream) throws IOException {
        // Blocks 101-104 hold position, tex coord, normal and color arrays; 105 the section count
        for (this.blockIndex = 0; this.blockIndex < 5; this.blockIndex++) {
            // Each array block is a group count and then, for each group, an int length and that
            // many big-endian floats.
            switch (dataStream.readInt()) {
                case 101:
                    this.groupCount = dataStream.readInt();
                    for (this.groupIndex = 0; this.groupIndex < this.groupCount; this.groupIndex++) {
                        // For example, after tag 101 the values 1, 9 and nine floats give one
                        // position array of length 9.
                        this.buffer = new float[dataStream.readInt()];
                        for (this.valueIndex = 0; this.valueIndex < this.buffer.length; this.valueIndex++) {
                            this.buffer[this.valueIndex] = dataStream.readFloat();
                        }
                        // Skipped arrays are still read in full, so the stream stays aligned for
                        // the next block and for whatever the caller reads after this mesh.
                        if (!this.skipPositionArrays) {
                            this.positionArrays.add(this.buffer);
                            this.hasPositionArrays = true;
                        }
                    }
                    break;
                case 102:
                    this.groupCount = dataStream.readInt();
                    for (this.groupIndex = 0; this.groupIndex < this.groupCount; this.groupIndex++) {
                        this.buffer = new float[dataStream.readInt()];
                        for (this.valueIndex = 0; this.valueIndex < this.buffer.length; this.valueIndex++) {
                            this.buffer[this.valueIndex] = dataStream.readFloat();
                        }
                        if (!this.skipTexCoordArrays) {
                            this.texCoordArrays.add(this.buffer);
                            this.hasTexCoordArrays = true;
                        }
                    }
                    break;
                case 103:
                    this.groupCount = dataStream.readInt();
                    for (this.groupIndex = 0; this.groupIndex < this.groupCount; this.groupIndex++) {
                        this.buffer = new float[dataStream.readInt()];
                        for (this.valueIndex = 0; this.valueIndex < this.buffer.length; this.valueIndex++) {
                            this.buffer[this.valueIndex] = dataStream.readFloat();
                        }
                        if (!this.skipNormalArrays) {
                            this.normalArrays.add(this.buffer);
                            this.hasNormalArrays = true;
                        }
                    }
                    break;
                case 104:
                    this.groupCount = dataStream.readInt();
                    for (this.groupIndex = 0; this.groupIndex < this.groupCount; this.groupIndex++) {
                        this.buffer = new float[dataStream.readInt()];
                        for (this.valueIndex = 0; this.valueIndex < this.buffer.length; this.valueIndex++) {
                            this.buffer[this.valueIndex] = dataStream.readFloat();
                        }
                        if (!this.skipColorArrays) {
                            this.colorArrays.add(this.buffer);
                            this.hasColorArrays = true;
                        }
                    }
                    break;
                // Holds a single int and no arrays.
                case 105:
                    this.sectionCount = dataStream.readInt();
                    break;
            }
        }
    }
}
