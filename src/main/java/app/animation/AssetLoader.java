/*
 * Builds a list of animation assets from named inputs and then freezes that list into an array.
 * load picks a parser from the filename suffix. The text formats (.obj, .shdr, .mp, .shdrs) each
 * become one new asset. The binary containers (.suck with one entry, .sux with many) read an
 * eight-character header and then typed, named entries. A .slack text list feeds its entries back
 * into load and loadTexture. Each asset gets the shared tag, is appended to resourceList and
 * usually bumps a per-type counter. Once finish has run, the list is copied into assets and every
 * later load or loadTexture call does nothing.
 */
package app.animation;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class AssetLoader {
    /**
     * Used only to reach the app resources, and only when fromAndroidResources is true.
     */
    public Context context;
    /**
     * Stays null until finish runs; it then holds every collected asset in the order it was added.
     */
    public Asset[] assets;
    /**
     * Set by any load call made before finish, whether or not the suffix matched or the read
     * failed; finish does nothing until it is true.
     */
    public boolean loaded;
    /**
     * Once true, load and loadTexture return without reading anything, and finish cannot run
     * again.
     */
    public boolean finalized;
    /**
     * Every stream that load and loadTexture open comes from this one raw resource id, including
     * the nested loads made from a .slack list, so callers set it before each call.
     */
    public int resourceId;

    /**
     * Assets in the order they were parsed; finish sets it to null, so it must not be used after
     * finalizing.
     */
    public ArrayList<Asset> resourceList = new ArrayList<>();

    /**
     * Per-type totals; a .sux file adds its declared counts to these up front, and the .sux loop
     * uses their sum to know how many entries to read.
     */
    public int meshCount = 0;
    public int textureCount = 0;
    public int shaderCount = 0;
    public int mapCount = 0;
    /**
     * When false, no resource is opened and the parsers are given a null stream.
     */
    public boolean fromAndroidResources = false;

    /**
     * The eight characters read from the start of the last .suck or .sux file; any value other
     * than "YOU_SUCK" stops that file from being read further.
     */
    public String header;
    public StringTokenizer tokenizer;
    public int resourceIndex;
    public StringBuffer textBuffer;
    public String currentLine;
    /**
     * Reused in the binary readers to hold the character length of the entry name that follows.
     */
    public int sectionCount;
    /**
     * Copied into every asset this loader creates and used as the log tag for the lock message.
     */
    public String tag = "Not Set";
    /**
     * When true, a load call made after finish logs a debug line instead of doing nothing
     * silently.
     */
    public boolean lockWarning = false;


    /**
     * Dispatches on the suffix of filename; a name that matches no branch adds nothing, yet still
     * marks the loader as loaded.
     */
    public final void load(String filename) {
        // After finish, the suffix dispatch is skipped entirely and only the lock warning below
        // can run.
        if (!this.finalized) {
            if (filename.endsWith(".obj")) {
                ObjMesh mesh = new ObjMesh();
                mesh.name = filename;
                this.tokenizer = new StringTokenizer(mesh.name, ".");
                this.tokenizer.nextToken();
                mesh.tag = this.tag;

                InputStream inputStream;
                if (this.fromAndroidResources) {
                    inputStream = this.context.getResources().openRawResource(this.resourceId);
                } else {
                    inputStream = null;
                }
                mesh.loadObj(inputStream);

                this.resourceList.add(mesh);
                this.meshCount++;
            } else if (filename.endsWith(".shdr")) {
                ShaderSource shaderAsset = new ShaderSource();
                shaderAsset.name = filename;
                this.tokenizer = new StringTokenizer(shaderAsset.name, ".");
                this.tokenizer.nextToken();
                shaderAsset.tag = this.tag;

                // A parse that throws is printed and swallowed; the asset is still added and
                // counted, holding whatever it had read so far.
                try {
                    InputStream inputStream;
                    if (this.fromAndroidResources) {
                        inputStream = this.context.getResources().openRawResource(this.resourceId);
                    } else {
                        inputStream = null;
                    }
                    shaderAsset.parseText(inputStream);
                } catch (IOException ioExceptionShader) {
                    ioExceptionShader.printStackTrace();
                }

                this.resourceList.add(shaderAsset);
                this.shaderCount++;
            } else if (filename.endsWith(".mp")) {
                MotionPotion motionAsset = new MotionPotion();
                motionAsset.name = filename;
                this.tokenizer = new StringTokenizer(motionAsset.name, ".");
                this.tokenizer.nextToken();
                motionAsset.tag = this.tag;

                try {
                    InputStream inputStream;
                    if (this.fromAndroidResources) {
                        inputStream = this.context.getResources().openRawResource(this.resourceId);
                    } else {
                        inputStream = null;
                    }
                    motionAsset.parseText(inputStream);
                } catch (IOException ioExceptionMotion) {
                    ioExceptionMotion.printStackTrace();
                }

                this.resourceList.add(motionAsset);
                this.mapCount++;
            } else if (filename.endsWith(".shdrs")) {
                ShaderBundle bundleAsset = new ShaderBundle();
                bundleAsset.name = filename;
                this.tokenizer = new StringTokenizer(bundleAsset.name, ".");
                this.tokenizer.nextToken();
                bundleAsset.tag = this.tag;

                try {
                    InputStream inputStream;
                    if (this.fromAndroidResources) {
                        inputStream = this.context.getResources().openRawResource(this.resourceId);
                    } else {
                        inputStream = null;
                    }
                    bundleAsset.parseText(inputStream);
                } catch (IOException ioExceptionBundle) {
                    ioExceptionBundle.printStackTrace();
                }

                this.resourceList.add(bundleAsset);
            } else if (filename.endsWith(".suck")) {
                // A .suck file is the header, then one entry: an int name length, that many chars,
                // an int type code, and the body that the matching asset type reads itself.
                this.textBuffer = new StringBuffer();

                InputStream inputStream = null;
                try {
                    if (this.fromAndroidResources) {
                        inputStream = this.context.getResources().openRawResource(this.resourceId);
                    } else {
                        inputStream = null;
                    }
                    DataInputStream dataStream = new DataInputStream(inputStream);
                    // readChar takes two bytes each time, so the header uses the first 16 bytes of
                    // the stream.
                    for (int i = 0; i < 8; i++) {
                        this.textBuffer.append(dataStream.readChar());
                    }
                    this.header = this.textBuffer.toString();
                    this.textBuffer.setLength(0);

                    // On any other header nothing more is read and no asset is added.
                    if (this.header.equals("YOU_SUCK")) {
                        this.sectionCount = dataStream.readInt();
                        for (int i = 0; i < this.sectionCount; i++) {
                            this.textBuffer.append(dataStream.readChar());
                        }

                        // Type codes: 100 mesh, 200 texture, 300 shader, 400 motion, 500 shader bundle
                        int sectionType = dataStream.readInt();
                        // An unrecognised type code adds nothing; if readBinary throws, the
                        // IOException skips both the add and the counter increment, so a half-read
                        // asset never reaches the list.
                        switch (sectionType) {
                            case 100: {
                                ObjMesh objMesh = new ObjMesh();
                                objMesh.name = this.textBuffer.toString();
                                this.tokenizer = new StringTokenizer(objMesh.name, ".");
                                this.tokenizer.nextToken();
                                this.textBuffer.setLength(0);
                                objMesh.tag = this.tag;
                                objMesh.loadBinary(dataStream);
                                this.resourceList.add(objMesh);
                                this.meshCount++;
                                break;
                            }
                            case 200: {
                                TextureData textureData = new TextureData();
                                textureData.name = this.textBuffer.toString();
                                this.tokenizer = new StringTokenizer(textureData.name, ".");
                                this.tokenizer.nextToken();
                                this.textBuffer.setLength(0);
                                textureData.tag = this.tag;
                                textureData.readBinary(dataStream);
                                this.resourceList.add(textureData);
                                this.textureCount++;
                                break;
                            }
                            case 300: {
                                ShaderSource shaderSource = new ShaderSource();
                                shaderSource.name = this.textBuffer.toString();
                                this.tokenizer = new StringTokenizer(shaderSource.name, ".");
                                this.tokenizer.nextToken();
                                this.textBuffer.setLength(0);
                                shaderSource.tag = this.tag;
                                shaderSource.readBinary(dataStream);
                                this.resourceList.add(shaderSource);
                                this.shaderCount++;
                                break;
                            }
                            case 400: {
                                MotionPotion motionPotion = new MotionPotion();
                                motionPotion.name = this.textBuffer.toString();
                                this.tokenizer = new StringTokenizer(motionPotion.name, ".");
                                this.tokenizer.nextToken();
                                this.textBuffer.setLength(0);
                                motionPotion.tag = this.tag;
                                motionPotion.readBinary(dataStream);
                                this.resourceList.add(motionPotion);
                                this.mapCount++;
                                break;
                            }
                            // Bundles inside a .suck file are counted as shaders.
                            case 500: {
                                ShaderBundle shaderBundle = new ShaderBundle();
                                shaderBundle.name = this.textBuffer.toString();
                                this.tokenizer = new StringTokenizer(shaderBundle.name, ".");
                                this.tokenizer.nextToken();
                                this.textBuffer.setLength(0);
                                shaderBundle.tag = this.tag;
                                shaderBundle.readBinary(dataStream);
                                this.resourceList.add(shaderBundle);
                                this.shaderCount++;
                                break;
                            }
                        }
                    }
                } catch (IOException ioExceptionSuck) {
                    ioExceptionSuck.printStackTrace();
                } finally {
                    // Runs after success or failure, so the resource is closed even when the
                    // header or an entry failed to read.
                    this.close(inputStream);
                }
            } else if (filename.endsWith(".sux")) {
                // A .sux file is the header, four int counts (meshes, textures, shaders, motion
                // maps), then that many entries laid out like the single .suck entry.
                this.textBuffer = new StringBuffer();

                InputStream inputStream = null;
                try {
                    if (this.fromAndroidResources) {
                        inputStream = this.context.getResources().openRawResource(this.resourceId);
                    } else {
                        inputStream = null;
                    }
                    DataInputStream dataStream = new DataInputStream(inputStream);
                    for (int i = 0; i < 8; i++) {
                        this.textBuffer.append(dataStream.readChar());
                    }
                    this.header = this.textBuffer.toString();
                    this.textBuffer.setLength(0);

                    if (this.header.equals("YOU_SUCK")) {
                        // Per-type counts, added to those of assets loaded before, followed by
                        // that many named assets
                        int loadedBefore = this.meshCount + this.textureCount + this.shaderCount + this.mapCount;
                        // The counts are added before any entry is read. For example, with 2
                        // assets already loaded and counts 1, 1, 0, 0, the totals become 4 and the
                        // loop reads entries with i = 2 and 3, two entries.
                        this.meshCount += dataStream.readInt();
                        this.textureCount += dataStream.readInt();
                        this.shaderCount += dataStream.readInt();
                        this.mapCount += dataStream.readInt();

                        // Runs for the sum of this file's four counts; each entry's own type code
                        // decides what it becomes.
                        for (int i = loadedBefore; i < this.meshCount + this.textureCount + this.shaderCount + this.mapCount; i++) {
                            // Each entry starts with its own name length; the chars are appended
                            // to textBuffer, which each recognised case clears once the name is
                            // taken.
                            this.sectionCount = dataStream.readInt();
                            for (int j = 0; j < this.sectionCount; j++) {
                                this.textBuffer.append(dataStream.readChar());
                            }

                            int sectionType = dataStream.readInt();
                            // The counters were raised up front, so the cases do not increment
                            // them; each entry's type code alone chooses the asset type, whatever
                            // the declared split was.
                            switch (sectionType) {
                                case 100: {
                                    ObjMesh objMesh = new ObjMesh();
                                    objMesh.name = this.textBuffer.toString();
                                    this.tokenizer = new StringTokenizer(objMesh.name, ".");
                                    this.tokenizer.nextToken();
                                    this.textBuffer.setLength(0);
                                    objMesh.tag = this.tag;
                                    objMesh.loadBinary(dataStream);
                                    this.resourceList.add(objMesh);
                                    break;
                                }
                                case 200: {
                                    TextureData textureData = new TextureData();
                                    textureData.name = this.textBuffer.toString();
                                    this.tokenizer = new StringTokenizer(textureData.name, ".");
                                    this.tokenizer.nextToken();
                                    this.textBuffer.setLength(0);
                                    textureData.tag = this.tag;
                                    textureData.readBinary(dataStream);
                                    this.resourceList.add(textureData);
                                    break;
                                }
                                case 300: {
                                    ShaderSource shaderSource = new ShaderSource();
                                    shaderSource.name = this.textBuffer.toString();
                                    this.tokenizer = new StringTokenizer(shaderSource.name, ".");
                                    this.tokenizer.nextToken();
                                    this.textBuffer.setLength(0);
                                    shaderSource.tag = this.tag;
                                    shaderSource.readBinary(dataStream);
                                    this.resourceList.add(shaderSource);
                                    break;
                                }
                                case 400: {
                                    MotionPotion motionPotion = new MotionPotion();
                                    motionPotion.name = this.textBuffer.toString();
                                    this.tokenizer = new StringTokenizer(motionPotion.name, ".");
                                    this.tokenizer.nextToken();
                                    this.textBuffer.setLength(0);
                                    motionPotion.tag = this.tag;
                                    motionPotion.readBinary(dataStream);
                                    this.resourceList.add(motionPotion);
                                    break;
                                }
                                case 500: {
                                    ShaderBundle shaderBundle = new ShaderBundle();
                                    shaderBundle.name = this.textBuffer.toString();
                                    this.tokenizer = new StringTokenizer(shaderBundle.name, ".");
                                    this.tokenizer.nextToken();
                                    this.textBuffer.setLength(0);
                                    shaderBundle.tag = this.tag;
                                    shaderBundle.readBinary(dataStream);
                                    this.resourceList.add(shaderBundle);
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException ioExceptionSux) {
                    ioExceptionSux.printStackTrace();
                } finally {
                    // Closes the resource whether the loop finished or an entry threw part way
                    // through.
                    this.close(inputStream);
                }
            } else if (filename.endsWith(".slack")) {
                // A .slack file is a text list read line by line, where each recognised line loads
                // one more item through this same loader.
                InputStream inputStream = null;
                try {
                    if (this.fromAndroidResources) {
                        inputStream = this.context.getResources().openRawResource(this.resourceId);
                    } else {
                        inputStream = null;
                    }
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    while ((this.currentLine = bufferedReader.readLine()) != null) {
                        this.tokenizer = new StringTokenizer(this.currentLine);
                        // For example "suck hero.sux" calls load("hero.sux"), which dispatches on
                        // that name's own suffix; the nested call also sets loaded and shares this
                        // loader's tokenizer and counters.
                        if (this.currentLine.startsWith("suck ")) {
                            this.tokenizer.nextToken();
                            this.load(this.tokenizer.nextToken());
                        }

                        // For example "texture rock.png 256 128" calls loadTexture(256, 128,
                        // "rock.png"); the sizes must be decimal integers, because
                        // NumberFormatException is not caught here. Lines matching neither keyword
                        // are ignored.
                        if (this.currentLine.startsWith("texture ")) {
                            this.tokenizer.nextToken();
                            String textureName = this.tokenizer.nextToken();
                            int width = Integer.parseInt(this.tokenizer.nextToken());
                            int height = Integer.parseInt(this.tokenizer.nextToken());
                            this.loadTexture(width, height, textureName);
                        }
                    }
                } catch (IOException ioExceptionSlack) {
                    ioExceptionSlack.printStackTrace();
                } finally {
                    this.close(inputStream);
                }
            }
            // Set even when the suffix matched nothing or reading failed part way.
            this.loaded = true;
        }

        // Reached by any load call made after finish; nothing is logged unless lockWarning is set.
        if (this.finalized && this.lockWarning) {
            Log.d(this.tag, "ASux is ASuxLocked");
        }
    }

    /** Closes a stream that load opened, even when reading it failed; a failure is printed. */
    private void close(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ioExceptionClose) {
            ioExceptionClose.printStackTrace();
        }
    }

    /**
     * Adds one texture from the resource, but only before finish and only for a name ending in
     * .jpg, .png or .bmp; the check is case-sensitive, and any other name is ignored without a
     * message.
     */
    public final void loadTexture(int width, int height, String filename) {
        if (!this.finalized && (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".bmp"))) {
            TextureData texture = new TextureData();
            texture.name = filename;
            this.tokenizer = new StringTokenizer(texture.name, ".");
            this.tokenizer.nextToken();
            texture.tag = this.tag;
            // Width and height are stored before load runs, so the texture has them while reading
            // its data.
            texture.width = width;
            texture.height = height;

            try {
                InputStream inputStream;
                if (this.fromAndroidResources) {
                    inputStream = this.context.getResources().openRawResource(this.resourceId);
                } else {
                    inputStream = null;
                }
                // A read that throws is printed; the texture is still added and counted.
                texture.load(inputStream);
            } catch (IOException ioExceptionTexture) {
                ioExceptionTexture.printStackTrace();
            }

            this.resourceList.add(texture);
            this.textureCount++;
        }
    }

    /**
     * Needs at least one earlier load call and runs only once; a loadTexture call on its own does
     * not set loaded, so it cannot enable this.
     */
    public final void finish() {
        if (!this.finalized && this.loaded) {
            // The array is sized from the list, so later additions cannot change it; there can be
            // none, because finalized blocks them.
            this.assets = new Asset[this.resourceList.size()];
            for (this.resourceIndex = 0; this.resourceIndex < this.resourceList.size(); this.resourceIndex++) {
                this.assets[this.resourceIndex] = this.resourceList.get(this.resourceIndex);
            }
            // Dropping the list after copying leaves assets as the only collection of the loaded
            // data.
            this.resourceList = null;
            this.finalized = true;
        }
    }
}
